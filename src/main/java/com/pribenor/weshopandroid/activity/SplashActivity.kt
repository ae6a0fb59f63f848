/*
 * Runs the startup sequence shown behind a full-screen splash: it asks for storage and then
 * location permission, checks for a newer app version, and decides whether to open the main or
 * login screen. Each step starts the next one, so the order is fixed: permissions lead to
 * checkUpdate, which leads to normalUpdate or initConfig, which may call reqUserInfo before a
 * screen is opened. Network calls run in background threads, and their results are handled back on
 * the UI thread. Results are shared through GlobalState (authToken, userInfo) and the token saved
 * by PrefUtil.
 */
package com.pribenor.weshopandroid.activity

import android.Manifest
import android.app.ProgressDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.support.v4.content.FileProvider
import android.support.v7.app.AlertDialog
import com.google.gson.GsonBuilder
import com.prirovia.common.http.ErrorVo
import com.prirovia.common.http.NullStringToEmptyAdapterFactory
import com.prirovia.common.http.IDownload
import com.prirovia.common.http.hGet
import com.prirovia.common.utils.AppUpdateUtil
import com.prirovia.common.utils.SysStatusBarUtil
import com.prirovia.common.utils.SaveObjectUtil
import com.pribenor.weshopandroid.R
import com.pribenor.weshopandroid.login.activity.LoginActivity
import com.pribenor.weshoplib.activity.BaseSupportActivity
import com.pribenor.weshoplib.ext.toast
import com.pribenor.weshoplib.ext.uiThreadExt
import com.pribenor.weshoplib.model.CheckUpdate
import com.pribenor.weshoplib.model.UserBean
import com.pribenor.weshoplib.model.UserInfo
import com.pribenor.weshoplib.repository.CommonRepo
import com.pribenor.weshoplib.repository.UserInfoRepo
import com.pribenor.weshoplib.state.GlobalState
import com.pribenor.weshoplib.util.ErrorCodeUtil
import com.pribenor.weshoplib.util.LogUtil
import com.pribenor.weshoplib.util.PrefUtil
import com.pribenor.weshoplib.setDomain
import org.jetbrains.anko.doAsync
import permissions.dispatcher.NeedsPermission
import permissions.dispatcher.OnNeverAskAgain
import permissions.dispatcher.OnPermissionDenied
import permissions.dispatcher.RuntimePermissions
import java.io.File

/**
 * The annotation makes PermissionsDispatcher generate the ...WithPermissionCheck helpers and the
 * two-argument onRequestPermissionsResult used below. It then sends each permission result to the
 * annotated methods.
 */
@RuntimePermissions
class SplashActivity : BaseSupportActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        SysStatusBarUtil.hideSystemUI(this)

        //初始设置域名
        if (PrefUtil.getDomain(this).isNotEmpty()) {
            // The saved domain is applied before any request is sent, so the update check and the
            // user info call use it. If nothing is saved, the domain is left as it is.
            setDomain(PrefUtil.getDomain(this))
        }

        // This is the only start of the chain. Every later step is reached from the permission
        // callbacks, not from onCreate.
        showStorageAndCameraWithPermissionCheck()



    }


    @NeedsPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    fun showStorageAndCamera() {
        // Location is asked for only after storage has been granted, so the two system prompts
        // never overlap.
        showLocationWithPermissionCheck()
    }

    @OnPermissionDenied(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    fun onStorageAndCameraDenied() {
        // Without storage permission the app goes no further. The dialog either opens the system
        // settings or closes this screen.
        showPermissionSettingDialog()
    }

    @OnNeverAskAgain(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    fun onStorageAndCameraNeverAskAgain() {
        showPermissionSettingDialog()
    }


    @NeedsPermission(Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION)
    fun showLocation() {
        // Location permission is optional. Granted, denied and never-ask-again all continue to the
        // update check.
        checkUpdate()
    }

    @OnPermissionDenied(Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION)
    fun onLocationDenied() {
        checkUpdate()
    }

    @OnNeverAskAgain(Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION)
    fun onLocationNeverAskAgain() {
        checkUpdate()
    }

    private fun checkUpdate() {

        doAsync {

            // Called inside doAsync because it blocks on the network. The result is only read on
            // the UI thread, where dialogs and startActivity may be used.
            val response = CommonRepo.checkUpdate()

            uiThreadExt {

                response.success {

                    val bean = GsonBuilder().registerTypeAdapterFactory(NullStringToEmptyAdapterFactory())
                            .create().fromJson(data, CheckUpdate::class.java)

                    // Only a 200 code compares versions. Any other code still continues startup
                    // through initConfig and shows the server's message.
                    if (bean.code == 200) {
                        val versionName = getVersion()

                        //检查更新类型
                        val updateType = AppUpdateUtil.checkAPPVersionUpdate(versionName!!, bean.data.version)
                        if (updateType == AppUpdateUtil.TYPE_NO_UPDATE) {
                            initConfig()
                        } else if (updateType == AppUpdateUtil.TYPE_UPDATE) {
                            normalUpdate(bean.data.url, false)
                        } else if (updateType == AppUpdateUtil.TYPE_FORCE_UPDATE) {
                            normalUpdate(bean.data.url, true)
                        }

                    } else {
                        initConfig()
                        toast(ErrorCodeUtil.getErrorMessage(bean))
                    }
                }

                response.err {
                    val errorVo = ErrorVo(responseCode, data ?: "")
                    // A network failure during the update check does not block startup. It simply
                    // moves on to the login decision.
                    initConfig()
                }

            }

        }

    }

    /**
     * When isForceUpdate is true, declining or a failed download closes the screen. When it is
     * false, both cases continue to initConfig.
     */
    fun normalUpdate(url: String, isForceUpdate: Boolean = false) {
        val negativeStr = if (isForceUpdate) "退出应用" else "下次再说"
        val builder = AlertDialog.Builder(this)
        builder.setMessage("有新版本，是否更新？")
        builder.setTitle("提示")
        // The dialog cannot be dismissed with back or an outside tap. One of the two buttons must
        // be chosen, so the flow always goes on.
        builder.setCancelable(false)
        builder.setPositiveButton("确认", DialogInterface.OnClickListener { dialog, whinch ->

            //进度条
            val progressDialog = ProgressDialog(this)
            progressDialog.setProgressStyle(0X00000001)
            progressDialog.setTitle("下载进度")
            progressDialog.setMax(100)
            progressDialog.setCancelable(false)
            progressDialog.show()

            // the app's own cache, where no other app can replace the package before it is installed
            val path = cacheDir.absolutePath + "/i7wan8"
            val file = File(path)
            if (!file.exists()) {
                file.mkdirs()
            }
            // The package is saved under a fixed name, so a new download writes over the last one.
            val apkPath = "$path/quarafen.apk"

            //开始下载
            Thread(Runnable {
                var downloadFailed = false
                val resp = hGet(url)
                        .downloadTo(apkPath, object : IDownload {
                            override fun onProgress(current: Long, total: Long) {
                                // The multiplication is done before the division so integer math
                                // keeps the percentage. For example, with current=512 and
                                // total=2048, 100*512/2048 gives 25, but 512/2048 would already be
                                // 0.
                                LogUtil.e("percent:", "${(100 * current / total).toString()}")
                                runOnUiThread {
                                    progressDialog.setProgress(((100 * current) / total).toInt())
                                }
                            }

                            override fun onFinish() {
                                runOnUiThread {
                                    progressDialog.dismiss()
                                }
                            }

                            override fun onError(e: Exception) {
                                // The error callback only sets a flag. The decision about what to
                                // do is made once, after exec returns.
                                downloadFailed = true
                                runOnUiThread {
                                    progressDialog.dismiss()
                                }
                            }
                        })
                        .exec()
                // Success needs three things: no error callback, a successful response, and the
                // downloaded file on disk. If any of these fails, the dialog is dismissed and the
                // user sees the same outcome as pressing the negative button.
                if (downloadFailed || !resp.isSuccessful || !File(resp.downloadPath).exists()) {
                    runOnUiThread {
                        progressDialog.dismiss()
                        toast("下载失败")
                        if (isForceUpdate) finish() else initConfig()
                    }
                } else {
                    installAPK(File(resp.downloadPath))
                }
            }).start()

        }).setNegativeButton(negativeStr, DialogInterface.OnClickListener { dialog, whichButton ->
            dialog.dismiss()
            if (isForceUpdate) {
                finish()
            } else {
                initConfig()
            }
        })
        val dialog = builder.create()
        dialog.show()
    }


    /**
     * The installer is opened, and then this screen finishes, so startup does not go on behind the
     * installer.
     */
    fun installAPK(file: File) {
        val intent = Intent()
        intent.action = Intent.ACTION_VIEW
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
            val contentUri = FileProvider.getUriForFile(this@SplashActivity,
                    application.packageName + ".my.package.name.provider", file)
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive")
        } else {
            // the installer reads the file itself: readable by all, writable by this app alone
            file.setReadable(true, false)
            // The directory must be searchable by other apps, or the installer cannot reach the
            // file even though the file itself is readable.
            file.parentFile.setExecutable(true, false)
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive")
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.addCategory(Intent.CATEGORY_DEFAULT)
        }
        startActivity(intent)
        finish()
    }

    fun initConfig() {

        //是否可以跳过登录进入首页
        val globalStatus = GlobalState.isGoMainEnable

        // Both branches treat a saved token the same way. They differ only when there is no token:
        // with isGoMainEnable the user goes to MainActivity as a guest, and without it the user
        // goes to LoginActivity.
        if (globalStatus) {
            val token = PrefUtil.getToken(this@SplashActivity)
            if (token.isEmpty()) {
                startActivity(Intent(this@SplashActivity, MainActivity::class.java))
                finish()
            } else {

                // The token is put into GlobalState before reqUserInfo, so that request is sent
                // with it.
                GlobalState.authToken = token

                reqUserInfo()

            }

        } else {

            val token = PrefUtil.getToken(this@SplashActivity)

            if (token.isEmpty()) {
                startActivity(Intent(this@SplashActivity, LoginActivity::class.java))
                finish()
            } else {

                GlobalState.authToken = token

                reqUserInfo()

            }
        }


    }

    /**
     * There are four outcomes. Code 200 stores the user and opens main. Code 4000 clears the saved
     * token and opens login. Any other code clears only the in-memory token and opens main. A
     * network error tries the cached user first. Every path finishes this screen.
     */
    private fun reqUserInfo() {


        doAsync {

            val response = UserInfoRepo.getUserInfo()

            uiThreadExt {

                response.success {
                    val bean = GsonBuilder().registerTypeAdapterFactory(NullStringToEmptyAdapterFactory())
                            .create().fromJson(data, UserBean::class.java)
                    if (bean.code == 200) {
                        //TODO 保存用户信息
                        GlobalState.userInfo = bean.data

                        startActivity(Intent(this@SplashActivity, MainActivity::class.java))

                        finish()

                    } else {

                        if (bean.code == 4000) {
                            //todo token 过期,跳登录页面

                            PrefUtil.setToken("", this@SplashActivity)
                            startActivity(Intent(this@SplashActivity, LoginActivity::class.java))
                            finish()

                        } else {
                            toast(ErrorCodeUtil.getErrorMessage(bean))
                            //todo 获取用户信息失败
                            GlobalState.authToken = ""
                            startActivity(Intent(this@SplashActivity, MainActivity::class.java))
                            finish()


                        }
                    }
                }

                response.err {

                    val errorVo = ErrorVo(responseCode, data ?: "")
                    toast(ErrorCodeUtil.getNewWorkErrorMessage(errorVo))
                    //todo 获取用户信息失败 取本地信息
                    val userInfo = SaveObjectUtil.instance.getStoreObject(this@SplashActivity, "userInfo.txt")
                    if (userInfo != null) {
                        GlobalState.userInfo = userInfo as UserInfo
                        startActivity(Intent(this@SplashActivity, MainActivity::class.java))
                        finish()
                    } else {
                        // With no cached user, the app goes on as a guest in memory, but the
                        // stored token is left in place.
                        GlobalState.authToken = ""
                        startActivity(Intent(this@SplashActivity, MainActivity::class.java))
                        finish()
                    }
                }
            }

        }
    }


    /**
     * Returns null if the package info cannot be read. checkUpdate uses the result with !!, so a
     * null value there throws.
     */
    fun getVersion(): String? {
        try {
            // 获取packagemanager的实例
            val packageManager = packageManager
            // 获取当前应用的包信息
            val packInfo = packageManager.getPackageInfo(packageName, 0)
            return packInfo.versionName
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }

    }

    /**
     * 显示权限对话框
     */
    private fun showPermissionSettingDialog() {
        val appName = resources.getString(R.string.app_name)
        AlertDialog.Builder(this)
                .setPositiveButton("设置") { dialog, which ->
                    //启动app详情界面
                    val settingIntent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    settingIntent.data = Uri.fromParts("package", packageName, null)
                    // The request code 100 must match the value checked in onActivityResult, so
                    // that coming back from settings checks the permissions again.
                    startActivityForResult(settingIntent, 100)
                }
                .setNegativeButton("取消") { dialog, which ->
                    //关闭页面
                    finish()
                }
                .setCancelable(false)
                .setMessage("请在“设置”-应用-"+appName+"-权限管理中开启权限,不开启存储权限或手机权限将会关闭"+appName+"，确定不开启吗？")
                .show()

    }


    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>,
                                            grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // This forwards to the method generated by PermissionsDispatcher. Without it, none of the
        // @NeedsPermission or denial methods would ever run.
        onRequestPermissionsResult(requestCode, grantResults)
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        //如果是从应用详情页面回来的，重新检查权限
        when (requestCode) {
            100 -> {
                // Starts the whole permission chain again from storage, because the user may have
                // changed the permissions in settings.
                showStorageAndCameraWithPermissionCheck()
            }
        }
    }
}
