/*
 * Receives download progress as bytes written against total, then completion or an error.
 */
package com.prirovia.common.http

interface IDownload {
    fun onProgress(current: Long, total: Long)
    fun onFinish()
    fun onError(e: Exception)
}
