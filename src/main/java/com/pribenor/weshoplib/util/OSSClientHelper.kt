/*
 * Uploads a local file or an in-memory byte array to an OSS bucket and reports the public URL of
 * the uploaded object through a callback. Both upload methods follow the same path: build an STS
 * credential provider, create a new OSSClient, derive an object name, attach a progress relay,
 * start an asynchronous put, then block until the task ends. The shared state is the mutable
 * bucketName, which every credential fetch overwrites and which the success handler reads to build
 * the URL. The uuid is also shared and is fixed for the life of the process.
 */
package com.pribenor.weshoplib.util

import android.util.Log
import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback
import com.alibaba.sdk.android.oss.common.OSSLog
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider
import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult
import com.google.gson.Gson
import com.pribenor.weshoplib.Tool
import com.pribenor.weshoplib.model.OSSTokenBean
import com.pribenor.weshoplib.ossEndpoint
import com.pribenor.weshoplib.repository.CommonRepo
import java.util.UUID

object OSSClientHelper {
    /**
     * Re-read from ossEndpoint on every access, so each new client and each result URL use the
     * current value.
     */
    val endpoint: String get() = ossEndpoint
    /**
     * Shared by both upload methods and overwritten by each credential fetch, so a URL built after
     * a fetch uses the bucket the server returned.
     */
    var bucketName: String = "quarafen-oss"
    /**
     * Generated once when the object is first initialized, so every object name in this process
     * has the same uuid part and differs only by the millisecond timestamp and suffix.
     */
    val uuid = UUID.randomUUID().toString().replace("-", "")

    /**
     * Results arrive as Msg(1) with the URL in obj1 on success and as Msg(2) on failure. The
     * method itself returns only after the upload task has finished.
     */
    fun uploadFile(filePath: String,fileType: String = "image",progressCallback: ProgressCallback? = null, callback: (Msg) -> Unit) {
        // 通过STS临时凭证鉴权，凭证从服务端获取
        val credentialProvider: OSSCredentialProvider =
            object : OSSFederationCredentialProvider()  {
                // Called by the SDK when it needs credentials, and possibly on one of its own
                // threads, which is why the thread name is logged. The key is fetched
                // synchronously from CommonRepo and parsed with Gson.
                override fun getFederationToken(): OSSFederationToken? {
                    LogUtil.e("oss当前线程", Thread.currentThread().name)
                    val aLiOSSKey = CommonRepo.getALiOSSKey()
                    // The !! throws if the parsed bean has no data, so a malformed or empty key
                    // response fails the credential fetch.
                    val token= Gson().fromJson(aLiOSSKey.data,OSSTokenBean::class.java).data!!
                    // This mutates shared state as a side effect of authentication. A concurrent
                    // upload may see this bucket in its URL.
                    bucketName=token.bucket

                    return OSSFederationToken(
                        token.accessKeyId,
                        token.accessKeySecret,
                        token.securityToken,
                        token.expiration
                    )

                }
            }

        OSSLog.enableLog()
        // Each call creates a fresh client, so no client or cached credentials are reused between
        // uploads.
        val oss = OSSClient(Tool.context, endpoint, credentialProvider)

        // 对象名：类型目录/uuid+时间戳+原文件后缀
        val suffix = filePath.substring(filePath.lastIndexOf("."))
        // For example, fileType "image" and "/a/b.png" give "image/<uuid><millis>.png".
        val objectName = "$fileType/$uuid${System.currentTimeMillis()}$suffix"

        val put = PutObjectRequest(
            bucketName,
            objectName,
            filePath
        )

        put.progressCallback=
            OSSProgressCallback<PutObjectRequest?> { request, currentSize, totalSize ->
                LogUtil.e("上传文件进度","currentSize:"+currentSize+":totalSize"+totalSize)
                // Forwards the SDK's byte counts unchanged. With no progressCallback, progress is
                // only logged.
                progressCallback?.progressCallback(currentSize,totalSize)
            }

        val task = oss.asyncPutObject(put,
            object : OSSCompletedCallback<PutObjectRequest?, PutObjectResult?> {
                override fun onSuccess(
                    request: PutObjectRequest?,
                    result: PutObjectResult?
                ) {
                    val url= "http://$bucketName.$endpoint/$objectName"

                    Log.e(
                        "===", "url"+url
                    )
                    callback(Msg(1, obj1 = url))

                }



                override fun onFailure(
                    request: PutObjectRequest?,
                    clientException: ClientException?,
                    serviceException: ServiceException?
                ) {
                    clientException?.printStackTrace()
                    // Either exception may be null. Service details are logged only when the
                    // server answered with an error, but the callback gets Msg(2) in every failure
                    // case.
                    if (serviceException != null) {
                        // 服务异常
                        Log.e("ErrorCode", serviceException.errorCode)
                        Log.e("RequestId", serviceException.requestId)
                        Log.e("HostId", serviceException.hostId)
                        Log.e("RawMessage", serviceException.rawMessage)
                    }
                    callback(Msg(2))

                }
        })


        // Blocks the calling thread for the whole upload, so callers must invoke this off the main
        // thread.
        task.waitUntilFinished() // 等待任务完成
    }

    /**
     * Same flow as uploadFile, except the request carries the bytes directly instead of a file
     * path.
     */
    fun uploadByteArray(uploadData: ByteArray,fileType: String = "image",progressCallback: ProgressCallback? = null, callback: (Msg) -> Unit) {
        // 通过STS临时凭证鉴权，凭证从服务端获取
        val credentialProvider: OSSCredentialProvider =
            object : OSSFederationCredentialProvider()  {
                override fun getFederationToken(): OSSFederationToken? {
                    LogUtil.e("oss当前线程", Thread.currentThread().name)
                    val aLiOSSKey = CommonRepo.getALiOSSKey()
                    val token= Gson().fromJson(aLiOSSKey.data,OSSTokenBean::class.java).data!!
                    bucketName=token.bucket
                    return OSSFederationToken(
                        token.accessKeyId,
                        token.accessKeySecret,
                        token.securityToken,
                        token.expiration
                    )

                }
            }

        OSSLog.enableLog()
        val oss = OSSClient(Tool.context, endpoint, credentialProvider)

        // 二进制数据统一按jpg命名
        val objectName = "$fileType/$uuid${System.currentTimeMillis()}.jpg"


        val put = PutObjectRequest(
            bucketName,
            objectName ,
            uploadData
        )

        put.progressCallback=
            OSSProgressCallback<PutObjectRequest?> { request, currentSize, totalSize ->
                LogUtil.e("上传文件进度","currentSize:"+currentSize+":totalSize"+totalSize)
                progressCallback?.progressCallback(currentSize,totalSize)
            }

        val task = oss.asyncPutObject(put,
            object : OSSCompletedCallback<PutObjectRequest?, PutObjectResult?> {
                override fun onSuccess(
                    request: PutObjectRequest?,
                    result: PutObjectResult?
                ) {
                    val url= "http://$bucketName.$endpoint/$objectName"

                    Log.e(
                        "===", "url"+url
                    )
                    callback(Msg(1, obj1 = url))

                }



                override fun onFailure(
                    request: PutObjectRequest?,
                    clientException: ClientException?,
                    serviceException: ServiceException?
                ) {
                    clientException?.printStackTrace()
                    if (serviceException != null) {
                        // 服务异常
                        Log.e("ErrorCode", serviceException.errorCode)
                        Log.e("RequestId", serviceException.requestId)
                        Log.e("HostId", serviceException.hostId)
                        Log.e("RawMessage", serviceException.rawMessage)
                    }
                    callback(Msg(2))

                }

            })


        task.waitUntilFinished() // 等待任务完成
    }
    /**
     * Receives the byte counts that the SDK reports during a put, relayed as they arrive.
     */
    interface ProgressCallback{
        fun progressCallback(curSize: Long, totalSize: Long)
    }
}
