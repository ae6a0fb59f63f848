/*
 * Builds and sends one blocking HTTP call over HttpURLConnection. hGet or hPost starts a Request,
 * addHeader and addParam collect data in order, and exec sends it. exec encodes the params as form
 * data, puts them in the URL or the body, and turns the reply or an I/O failure into a Response.
 * Headers and params stay on the object, so a second exec repeats the same call.
 */
package com.prirovia.common.http

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/**
 * Same as url.hGet(), written as a plain function call.
 */
fun hGet(url: String): Request {
    return url.hGet()
}

fun hPost(url: String): Request {
    return url.hPost()
}

/**
 * One HTTP call: GET sends the params as the query string, POST as a form body. exec() blocks.
 */
class Request(val url: String, val method: String) {

    /**
     * Keeps insertion order; a repeated name replaces the earlier value.
     */
    private val headers = LinkedHashMap<String, String>()
    /**
     * A list, so one name may be sent more than once, for example id=1&id=2.
     */
    private val params = ArrayList<Pair<String, Any>>()
    var downloadPath: String? = null
    var iDownload: IDownload? = null

    fun addHeader(header: Pair<String, String?>): Request {
        // A header whose value is null is skipped rather than sent.
        header.second?.let { headers[header.first] = it }
        return this
    }

    fun addParam(param: Pair<String, Any>): Request {
        params.add(param)
        return this
    }

    fun downloadTo(path: String, download: IDownload? = null): Request {
        downloadPath = path
        iDownload = download
        return this
    }

    fun exec(): Response {
        // Names and values are form-encoded as UTF-8, and values go through toString. For example,
        // ("q", "a b") becomes q=a+b, and 5 becomes "5".
        val query = params.joinToString("&") {
            URLEncoder.encode(it.first, "UTF-8") + "=" + URLEncoder.encode(it.second.toString(), "UTF-8")
        }
        // If the URL already has a query, & is used instead of ?. For example, /list?x=1 with
        // page=2 gives /list?x=1&page=2. With no params, the URL is used unchanged.
        val target = if (method == Method.GET && query.isNotEmpty()) {
            url + (if (url.contains("?")) "&" else "?") + query
        } else url
        val conn = URL(target).openConnection() as HttpURLConnection
        try {
            conn.requestMethod = method
            conn.connectTimeout = 15000
            conn.readTimeout = 30000
            headers.forEach { (key, value) -> conn.setRequestProperty(key, value) }
            // POST sends the same encoded string as the body. Methods other than GET and POST send
            // no params.
            if (method == Method.POST) {
                conn.doOutput = true
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8")
                conn.outputStream.use { it.write(query.toByteArray(Charsets.UTF_8)) }
            }
            // Reads the status first, so that an error reply is read from its error body.
            conn.responseCode
        } catch (e: IOException) {
            conn.disconnect()
            // The failure reply has completed false, code -1 and the exception message as data.
            return Response(false, downloadPath, url, -1, "", null, "", -1, e.message, toString())
        }
        return try {
            // An exception while reading is not caught here, but finally still closes the
            // connection.
            readResponse(conn)
        } finally {
            conn.disconnect()
        }
    }

    override fun toString(): String {
        // Every Response carries this text as its request, failure replies included.
        return "$method $url headers=$headers params=$params"
    }
}
