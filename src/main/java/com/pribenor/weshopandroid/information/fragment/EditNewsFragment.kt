/*
 * Runs the news editing screen: the user types a title, writes rich text and inserts pictures, and
 * each picture is compressed and uploaded in the background as soon as it is inserted. The
 * editor's image loader and upload engine are wired to Glide and to UploadImageTask; the tasks are
 * kept in taskMap so they can be cancelled per picture or all at once in onDestroy. Title and HTML
 * live in the host activity's shared DraftData. That data is filled from a saved draft on start,
 * written back before moving to the next step, and saved or wiped through the leave dialog.
 */
package com.pribenor.weshopandroid.information.fragment

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.animation.GlideAnimation
import com.bumptech.glide.request.target.SimpleTarget
import com.prirovia.common.utils.ZipUtils
import com.prirovia.common.widget.dialog.PriroviaConfirmDialog
import com.pribenor.weshopandroid.information.R
import com.pribenor.weshopandroid.information.activity.InformationActivity
import com.pribenor.weshoplib.ext.toast
import com.pribenor.weshoplib.fragment.BaseSupportFragment
import com.pribenor.weshoplib.model.DraftData
import com.pribenor.weshoplib.state.GlobalState
import com.pribenor.weshoplib.util.LogUtil
import com.pribenor.weshoplib.util.OSSClientHelper
import com.pribenor.weshoplib.util.PrefUtil
import io.github.sydelor.richeditor.IImageLoader
import io.github.sydelor.richeditor.IUploadEngine
import io.github.sydelor.richeditor.YUtils
import kotlinx.android.synthetic.main.info_fragment_edit_news.*
import me.iwf.photopicker.PhotoPicker
import org.json.JSONObject
import java.io.File
import java.net.URI

/**
 *description: 编辑界面
 */
class EditNewsFragment : BaseSupportFragment() {

    /**
     * Upload tasks keyed by the Uri they were started with, so cancelUpload can find the task for
     * one picture and onDestroy can cancel every task still listed.
     */
    private val taskMap = HashMap<Uri, AsyncTask<*, *, *>>()

    /**
     * Resolved on first access by casting the host activity, so this fragment only works inside
     * InformationActivity, and it shares that activity's one DraftData instance.
     */
    private val draftData: DraftData by lazy { (activity as InformationActivity).draftData }

    override fun getLayoutId(): Int {
        return R.layout.info_fragment_edit_news
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        toolbar.setBackListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                showBackDialog()
            }
        })
        initRichTextEditor()
        initViewEvent()
    }

    private fun initViewEvent() {
        toolbar.setRightText("下一步")
        toolbar.setRightOptionListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Checks run in this order and stop at the first failure, so a short title is
                // reported before empty content. The 3000 limit counts HTML characters including
                // markup, so "<p>ab</p>" counts as 9.
                if (edit_title.text.toString().length < 4) {
                    "标题至少为4个字".toast()
                    return
                }
                if (rich_text_editor.htmlContent.length == 0) {
                    "请输入编辑内容".toast()
                    return
                }
                if (rich_text_editor.htmlContent.length > 3000) {
                    Snackbar.make(coordinator, "超出最大限制字数3000字，请酌情删减", Snackbar.LENGTH_SHORT).show()
                    return
                }
                // 3：所有图片均已上传成功
                if (rich_text_editor.imageUploadStatus() != 3) {
                    "有图片未上传成功，请上传成功后再操作".toast()
                    return
                }
                // DraftData is filled only after every check passes, so the next fragment sees
                // validated title and content.
                draftData.title = edit_title.text.toString()
                draftData.content = rich_text_editor.htmlContent
                start(AddTagAndCoverFragment())
            }

        })
        ivAddImage.setOnClickListener {
            startSelectImage()
        }
    }

    private fun initRichTextEditor() {
        //设置图片加载器，在图片插入前绘制预览图。
        rich_text_editor.setImageLoader(object : IImageLoader {
            override fun loadIntoImageView(view: ImageView, uri: Uri) {
                Glide.with(this@EditNewsFragment).load(uri)
                    .asBitmap()
                    .into(object : SimpleTarget<Bitmap>() {
                        override fun onResourceReady(resource: Bitmap?, glideAnimation: GlideAnimation<in Bitmap>?) {
                            val width = resource!!.width
                            val height = resource!!.height
                            // Keeps the bitmap's aspect ratio at the view's width: an 800x600
                            // bitmap in a 400-pixel-wide view gets a height of 400*600/800 = 300.
                            val imgHeight = view!!.getWidth() * height / width
                            view!!.layoutParams.height = imgHeight
                            view!!.setImageBitmap(resource)
                        }
                    })

            }

        })
        //设置图片上传引擎，在图片插入时进行上传操作。
        rich_text_editor.setUploadEngine(object : IUploadEngine {
            override fun uploadImage(imgUri: Uri?, listener: IUploadEngine.UploadProgressListener?) {
                // The task is recorded before it starts, so a cancel that comes at once still
                // finds it.
                val uploadTask = UploadImageTask(imgUri!!, listener!!)
                taskMap[imgUri] = uploadTask
                uploadTask.execute()
            }

            override fun cancelUpload(imgUrl: Uri?) {
                val uploadTask = taskMap[imgUrl]
                if (uploadTask != null && !uploadTask!!.isCancelled()) {
                    uploadTask.cancel(true)
                }
            }
        })
        // A stored draft is restored only when it belongs to the signed-in user. Content and title
        // are checked separately, so either can be restored on its own.
        if(draftData.content.length > 0 && draftData.agentId == GlobalState.userInfo?.id) {
            LogUtil.e("htmlContent:", draftData.content)
            rich_text_editor.htmlContent = draftData.content
        }
        if(draftData.title.length > 0 && draftData.agentId == GlobalState.userInfo?.id) {
            edit_title.setText(draftData.title)
        }
    }

    override fun onBackPressedSupport(): Boolean {
        // Nested child fragments are popped one at a time, and only the last level reaches the
        // save prompt. Returning true always consumes the back press.
        if (childFragmentManager.backStackEntryCount > 1) {
            popChild()
        } else {
            showBackDialog()
        }
        return true
    }

    private fun showBackDialog() {
        // An empty editor gives "" (a bare "<p></p>" counts as empty too), so leaving skips the save prompt.
        if(rich_text_editor.getHtmlContent().length > 0 && rich_text_editor.htmlContent.equals("<p></p>") == false) {
            val instance = PriroviaConfirmDialog.getInstance("将此次编辑保留？", null, "保留", "不保留")
            instance.show(childFragmentManager, EditNewsFragment::class.java.name)
            instance.setCallback(object : PriroviaConfirmDialog.Callback {

                // "Don't keep" wipes both the saved draft in preferences and the in-memory
                // DraftData before leaving.
                override fun cancel() {
                    PrefUtil.saveDraft(context!!, "")
                    clearDraftData()
                    if (activity!!.supportFragmentManager.backStackEntryCount > 1) {
                        pop()
                    } else {
                        activity!!.finish()
                    }
                }

                override fun confirm() {
                    // A blank title is saved under a fixed placeholder title, so a saved draft
                    // never has an empty title.
                    if (edit_title.text.toString().length > 0) {
                        draftData.title = edit_title.text.toString()
                    } else {
                        draftData.title = "标题"
                    }
                    draftData.content = rich_text_editor.htmlContent
                    draftData.agentId = GlobalState.userInfo?.id!!
                    //保存草稿
                    saveDraftDataJson()
                    // Pops this fragment when the activity has more behind it, otherwise closes
                    // the whole activity. The cancel branch and the empty-editor branch use the
                    // same rule.
                    if (activity!!.supportFragmentManager.backStackEntryCount > 1) {
                        pop()
                    } else {
                        activity!!.finish()
                    }
                }

            })
        } else {
            if (activity!!.supportFragmentManager.backStackEntryCount > 1) {
                pop()
            } else {
                activity!!.finish()
            }
        }
    }

    private fun clearDraftData() {
        // Resets to the same empty values as a fresh draft: empty strings, -1 for the type fields
        // and 0 for time.
        draftData.title = ""
        draftData.labelName = ""
        draftData.content = ""
        draftData.covers = ""
        draftData.labelType = -1
        draftData.productType = -1
        draftData.time = 0
    }

    /**
     * Saves all draft fields to preferences as one JSON string. time is stamped with the current
     * clock rather than draftData.time, and agentId comes from the signed-in user.
     */
    private fun saveDraftDataJson() {
        val dataJson = JSONObject()
        dataJson.put("title", draftData.title)
        dataJson.put("content", draftData.content)
        dataJson.put("labelType", draftData.labelType)
        dataJson.put("labelName", draftData.labelName)
        dataJson.put("productType", draftData.productType)
        dataJson.put("covers", draftData.covers)
        dataJson.put("time", System.currentTimeMillis())
        dataJson.put("agentId", GlobalState.userInfo?.id)
        PrefUtil.saveDraft(context!!, dataJson.toString())
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // 233 is the request code passed to PhotoPicker in startSelectImage.
            233 -> {
                if (resultCode == Activity.RESULT_OK) {
                    val photoList = data!!.getStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS)
                    if (photoList != null && photoList.size > 0) {
                        // The picker allows one photo, so only the first path is used.
                        val f = File(photoList[0])
                        // The limit is 5*1024*1024 = 5,242,880 bytes. A 6,000,000-byte file is
                        // rejected with a snackbar and never inserted.
                        if (f.length() > 5 * 1024 * 1024) {
                            Snackbar.make(coordinator, "上传图片大小不能超过5M", Snackbar.LENGTH_SHORT).show()
                            return
                        }
                        rich_text_editor.insertImage(Uri.fromFile(f))
                    }
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        for (task in taskMap.values) {
            task!!.cancel(true)
        }
    }

    private fun startSelectImage() {
        PhotoPicker.builder()
            .setPhotoCount(1)
            .setPreviewEnabled(true)
            .setShowCamera(false)
            .setCropColors(R.color.colorPrimary, R.color.colorPrimaryDark)
            .start(context!!, this, 233);
    }

    /**
     * Runs one picture's upload off the main thread and reports its progress, success or failure
     * back to the editor's listener for that same Uri.
     */
    inner class UploadImageTask(private val uploadUri: Uri, private val listener: IUploadEngine.UploadProgressListener) : AsyncTask<Any, Int, String>() {

        override fun doInBackground(vararg params: Any?): String {
            // This stays empty unless the upload callback reports what == 1, and onPostExecute
            // reports an empty one as a failure.
            var url = ""
            try {
                val imgFile = File(URI(uploadUri.toString()));
                val byteData = compZip(imgFile.path);
                OSSClientHelper.uploadByteArray(byteData,
                        "image",
                        object : OSSClientHelper.ProgressCallback {
                            override fun progressCallback(curSize: Long, totalSize: Long) {
                                // Turns the uploaded bytes into a whole percent: 512 of 2048 bytes
                                // gives 25.
                                val progress = (curSize * 100 / totalSize).toInt()
                                LogUtil.e("editor_upload_oss_url_progress:", progress.toString())
                                publishProgress(progress)
                            }
                        }, { msg ->
                    if (msg.what == 1) {
                        // Only the value set by the time uploadByteArray returns is seen by the
                        // return below.
                        url = msg.obj1.toString()
                        LogUtil.e("editor_upload_oss_url", url)
                    }
                })
            } catch (e: InterruptedException) {
                // Marking the task cancelled makes AsyncTask call onCancelled instead of
                // onPostExecute, so the listener still gets a failure.
                cancel(true)
            }
            return url
        }

        override fun onPostExecute(url: String) {
            if (url.isEmpty()) {
                listener.onUploadFail(uploadUri, "upload fail")
                return
            }
            // The picture's measured size is passed along with the remote url so the editor can
            // size the inserted image.
            val imgSize = YUtils.getImageSize(context, uploadUri)
            listener.onUploadSuccess(uploadUri, url, imgSize[0], imgSize[1])
        }

        /**
         * Covers both a user cancel through cancelUpload or onDestroy and an interrupted upload,
         * and reports each as the same failure.
         */
        override fun onCancelled() {
            listener.onUploadFail(uploadUri, "upload fail")
        }

        override fun onProgressUpdate(vararg values: Int?) {
            // Each publishProgress call sends a single value, so only the first entry is
            // forwarded.
            listener.onUploadProgress(uploadUri, values[0]!!)
        }
    }

    private fun compZip(fromFile: String): ByteArray {
        // Delegates to ZipUtils. A null result throws here, which the InterruptedException catch
        // in doInBackground does not handle.
        return ZipUtils.compFile(fromFile)!!
    }

}
