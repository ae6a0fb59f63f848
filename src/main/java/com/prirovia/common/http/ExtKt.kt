/*
 * Creates GET and POST requests from URL strings and turns an open HttpURLConnection into a
 * Response. The body is either read as UTF-8 text or streamed to a file. readResponse hands off to
 * download when the request has a download path, and download reports bytes written, completion or
 * failure through the request's IDownload listener.
 */
package com.prirovia.common.http

import com.google.gson.Gson
import java.io.ByteArrayInputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection

fun String.hGet(): Request {
    return Request(url = this, method = Method.GET)
}

fun String.hPost(): Request {
    return Request(url = this, method = Method.POST)
}

fun <T> Response.parse(t: Class<T>): T {
    return Gson().fromJson(data, t)
}

fun Request.readResponse(conn: HttpURLConnection): Response {
    var inputStream: InputStream? = null
    var msg: String
    try {
        // Prefers the error stream so failed statuses still return their body; with neither stream
        // present, reading yields an empty message.
        val inputIs = conn.errorStream ?: conn.inputStream ?: ByteArrayInputStream(ByteArray(0))
        inputStream = inputIs
        if (downloadPath == null) {
            msg = inputStream.readBytes().toString(Charsets.UTF_8)
        } else {
            // download catches its own exceptions, so a failed file write still reaches the normal
            // Response below with the message "download".
            download(this, inputStream, conn.contentLength)
            msg = "download"
        }
    } catch (e: IOException) {
        // Status and content length become -1, and the exception message takes the body's place.
        return Response(false, downloadPath, url, -1, "", null, "", -1, e.message, toString())
    } finally {
        inputStream?.apply {
            this.close()
        }
    }
    return Response(true, downloadPath, url, conn.responseCode, conn.responseMessage, conn.headerFields, conn.contentEncoding
            ?: "", conn.contentLength, msg, toString())
}

private fun download(request: Request, dataStream: InputStream, contentLength: Int): ByteArray {
    var os: FileOutputStream? = null
    try {
        try {
            os = FileOutputStream(File(request.downloadPath))
            var curr = 0L
            var ch = ByteArray(1024)
            var len = dataStream.read(ch)
            while (len >= 0) {
                os.write(ch, 0, len)
                curr += len.toLong()
                // Total is Content-Length, or -1 when the server sends none.
                request.iDownload?.onProgress(curr, contentLength.toLong())
                len = dataStream.read(ch)
            }
            dataStream.close()
            os.close()
            request.iDownload?.onFinish()
        } catch (e: Exception) {
            request.iDownload?.onError(e)
        } finally {
            os?.close()
        }
    } catch (e: Throwable) {
    }
    return ByteArray(0)
}
