/*
 * Shows the installed version name and lets the user check for a newer build, then download it and
 * pass it to the system installer. A tap on the version item runs checkUpdate, which queries
 * CommonRepo off the main thread and handles the reply on the UI thread, using AppUpdateUtil to
 * compare versions. When an update is found, normalUpdate asks for confirmation and downloads the
 * package on a plain thread while a progress dialog tracks it. It calls installAPK only once the
 * download has fully succeeded. Progress and dialog changes from the download thread are posted
 * through Tool.mHandler.
 */
package com.pribenor.weshopandroid.setting.fragment

import android.app.ProgressDialog
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.support.v4.content.FileProvider
import android.support.v7.app.AlertDialog
import android.widget.TextView
import com.google.gson.GsonBuilder
import com.prirovia.common.http.ErrorVo
import com.prirovia.common.http.IDownload
import com.prirovia.common.http.NullStringToEmptyAdapterFactory
import com.prirovia.common.http.hGet
import com.prirovia.common.utils.AppUpdateUtil
import com.prirovia.common.widget.toolbar.CustomToolBar
import com.pribenor.weshopandroid.setting.R
import com.pribenor.weshoplib.Tool
import com.pribenor.weshoplib.ext.toast
import com.pribenor.weshoplib.ext.uiThreadExt
import com.pribenor.weshoplib.fragment.BaseSupportFragment
import com.pribenor.weshoplib.model.CheckUpdate
import com.pribenor.weshoplib.repository.CommonRepo
import com.pribenor.weshoplib.util.ErrorCodeUtil
import com.pribenor.weshoplib.util.LogUtil
import com.pribenor.weshoplib.view.ItemCommon
import org.jetbrains.anko.doAsync
import java.io.File

class AboutUsFragment : BaseSupportFragment() {
    override fun getLayoutId(): Int {
        return R.layout.setting_fragment_about_us
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // context and view are force-unwrapped, so this needs the fragment attached with its view
        // created, which holds by the time onActivityCreated runs.
        val versionName = context!!.packageManager.getPackageInfo(context!!.packageName, 0).versionName
        view!!.findViewById<TextView>(R.id.tv_version).text = "Version   $versionName"
        view!!.findViewById<ItemCommon>(R.id.item_version).setTextViewName("版本更新")
        view!!.findViewById<ItemCommon>(R.id.item_version).setOnClickListener {
            checkUpdate()
        }
        view!!.findViewById<CustomToolBar>(R.id.toolbar).setBackListener {
            activity!!.onBackPressed()
        }
    }


    private fun checkUpdate() {
        // The repository call runs on an Anko background thread; uiThreadExt moves the result
        // handling back to the main thread, where toasts and dialogs may be shown.
        doAsync {
            val result = CommonRepo.checkUpdate()
            uiThreadExt {
                result.success {
                    // The response body is parsed into CheckUpdate with Gson; code 200 in the body
                    // means the check succeeded, and any other code is turned into a message by
                    // ErrorCodeUtil.
                    val resp = GsonBuilder()
                        .registerTypeAdapterFactory(NullStringToEmptyAdapterFactory<Any>())
                        .create()
                        .fromJson(data, CheckUpdate::class.java)
                    if (resp.code == 200) {
                        val nowVersion = AppUpdateUtil.getAppVersion(context!!)
                        // The comparison result picks the path: no update shows a toast, while
                        // both update types open the same confirmation dialog; any other value
                        // does nothing.
                        val type = AppUpdateUtil.checkAPPVersionUpdate(nowVersion!!, resp.data.version)
                        if (type == AppUpdateUtil.TYPE_NO_UPDATE) {
                            toast("已经是最新版本")
                        } else if (type == AppUpdateUtil.TYPE_UPDATE) {
                            normalUpdate(resp.data.url)
                        } else if (type == AppUpdateUtil.TYPE_FORCE_UPDATE) {
                            normalUpdate(resp.data.url)
                        }

                    } else {
                        toast(ErrorCodeUtil.getErrorMessage(resp))
                    }
                }
                result.err {
                    // A transport failure wraps the response code and the body, or an empty string
                    // when it is null, in ErrorVo to build the network error message.
                    toast(
                        ErrorCodeUtil.getNewWorkErrorMessage(
                            ErrorVo(
                                responseCode,
                                data ?: ""
                            )
                        )
                    )
                }
            }
        }

    }


    /**
     * 正常更新
     */
    internal fun normalUpdate(url :String) {
        val builder = AlertDialog.Builder(context!!)
        builder.setMessage("有新版本，是否更新？")
        builder.setTitle("提示")
        // Not cancelable, so the dialog closes only through one of its two buttons.
        builder.setCancelable(false)
        builder.setPositiveButton("确认") { dialog, which ->
            val pBar = ProgressDialog(context)
            pBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
            pBar.setTitle("下载进度")
            // A maximum of 100 matches the percentage computed in onProgress, e.g. 2,500,000 of
            // 10,000,000 bytes gives 25.
            pBar.max = 100
            pBar.setCancelable(false)
            pBar.show()
            // the app's own cache, where no other app can replace the package before it is installed
            val path = context!!.cacheDir.absolutePath + "/i7wan8"
            val file = File(path)
            if (!file.exists()) {
                file.mkdirs()
            }
            // The file name is fixed, so the same path is used for every update.
            val filePath = path + "/quarafen.apk"
            Thread {
                // Set by the download callbacks and read after exec returns, to decide between
                // installing and reporting failure.
                var finished = false
                var failed = false
                val dowload = hGet(url)
                    .downloadTo(filePath, object : IDownload {
                        override fun onProgress(current: Long, total: Long) {
                            LogUtil.e("percent:", (current * 100 / total).toString())
                            Tool.mHandler.post {
                                pBar.progress = (current * 100 / total).toInt()
                            }
                        }

                        override fun onFinish() {
                            finished = true
                            Tool.mHandler.post {
                                pBar.dismiss()
                            }
                        }

                        override fun onError(exception: Exception) {
                            failed = true
                            Tool.mHandler.post {
                                pBar.dismiss()
                            }
                        }
                    })
                    .exec()

                // All four checks must pass: a successful result, a finish callback, no error
                // callback and the file present on disk. Otherwise the dialog is dismissed and a
                // failure toast is shown on the main thread.
                if (dowload.isSuccessful && finished && !failed && File(dowload.downloadPath).exists()) {
                    installAPK(File(dowload.downloadPath))
                } else {
                    Tool.mHandler.post {
                        pBar.dismiss()
                        toast("下载失败")
                    }
                }
            }.start()
        }

        builder.setNegativeButton("取消"
        ) { dialog, which -> dialog.dismiss() }
        val dialog = builder.create()
        dialog.show()
    }

    /**
     * 安装
     */
    internal fun installAPK(file: File) {
        // Builds a view intent with the package-archive MIME type so the system installer opens
        // the downloaded file.
        val intent = Intent()
        //执行动作
        intent.action = Intent.ACTION_VIEW
        //执行的数据类型
        //兼容7.0
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //参数1 上下文, 参数2 Provider主机地址 和配置文件中保持一致   参数3  共享的文件
            val apkUri = FileProvider.getUriForFile(
                activity!!,
                activity!!.application.packageName + ".my.package.name.provider",
                file
            )
            //添加这一句表示对目标应用临时授权该Uri所代表的文件
            intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive")
        } else {
            // the installer reads the file itself: readable by all, writable by this app alone
            file.setReadable(true, false)
            // The cache directory must also be searchable by other apps, or the installer cannot
            // reach the file inside it.
            file.parentFile.setExecutable(true, false)
            intent.setDataAndType(
                Uri.fromFile(file),
                "application/vnd.android.package-archive"
            )
            // NEW_TASK starts the installer in its own task.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.addCategory(Intent.CATEGORY_DEFAULT)
        }
        startActivity(intent)
    }
}
