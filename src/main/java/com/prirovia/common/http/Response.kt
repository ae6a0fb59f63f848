package com.prirovia.common.http

import android.util.Log

/**
 * The result of Request.exec(). completed is false when the call failed on the way (no reply).
 */
class Response(
    val completed: Boolean, val downloadPath: String?, val url: String, val responseCode: Int,
    val message: String, val headers: Map<String, List<String>>?, val contentEncoding: String,
    val contentLength: Int, val data: String?, val request: String
) {

    /** true when a reply came with a 2xx status */
    val isSuccessful: Boolean
        get() = completed && responseCode in 200..299

    infix fun success(block: Response.(Response) -> Unit): Response {
        if (isSuccessful) block(this)
        return this
    }

    infix fun err(block: Response.(Response) -> Unit): Response {
        if (!isSuccessful) block(this)
        return this
    }

    override fun toString(): String {
        return "$request -> $responseCode $message $data"
    }
}

fun Response.log(): Response {
    Log.i("http", toString())
    return this
}
