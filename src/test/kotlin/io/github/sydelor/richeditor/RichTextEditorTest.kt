/*
 * Builds a RichTextEditor in a new activity with an image loader that does nothing and an upload
 * engine that only records upload requests and cancels. The tests then decide when an upload
 * succeeds or fails by calling the recorded listener. The first test checks how an inserted image
 * splits the text, how htmlContent escapes it and replaces the local address with the uploaded one
 * and its size, and that loading that HTML into another editor starts no upload. The second
 * follows the upload status as uploads fail, succeed and are deleted.
 */
package io.github.sydelor.richeditor

import android.app.Activity
import android.net.Uri
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import com.pribenor.weshopandroid.Settled
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RichTextEditorTest {
    @get:Rule
    val settled = Settled()

    /**
     * Shared by every editor a test builds, so a restored editor adds to the same list, and the
     * count after restoring shows whether a new upload began.
     */
    private val uploads = ArrayList<Pair<Uri, IUploadEngine.UploadProgressListener>>()
    private val cancelled = ArrayList<Uri>()

    private fun editor(): RichTextEditor {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val editor = RichTextEditor(activity)
        activity.setContentView(editor)
        editor.setImageLoader(object : IImageLoader {
            override fun loadIntoImageView(view: ImageView, uri: Uri) {}
        })
        editor.setUploadEngine(object : IUploadEngine {
            override fun uploadImage(imgUri: Uri?, listener: IUploadEngine.UploadProgressListener?) {
                uploads += imgUri!! to listener!!
            }

            override fun cancelUpload(imgUri: Uri?) {
                cancelled += imgUri!!
            }
        })
        return editor
    }

    @Test
    fun anImageSplitsTheParagraphAtTheCursorAndIsWrittenWithItsUploadedAddress() {
        val editor = editor()
        assertEquals("", editor.htmlContent)
        val paragraph = editor.getChildAt(0) as EditText
        paragraph.setText("ab<&>\ncd")
        paragraph.requestFocus()
        // Position 6 is just after the newline, before cd, so the image goes between the two lines
        // and the newline stays in the first paragraph as a br.
        paragraph.setSelection(6)
        val local = Uri.parse("file:///sdcard/a.jpg")
        editor.insertImage(local)
        // Until the upload answers, the image carries its local address and a size of zero.
        assertEquals(
            "<p>ab&lt;&amp;&gt;<br></p><img src=\"file:///sdcard/a.jpg\" width=\"0\" height=\"0\"><p>cd</p>",
            editor.htmlContent
        )
        uploads.single().second.onUploadSuccess(local, "http://oss.shop.test/image/a.jpg", 800, 600)
        val html = "<p>ab&lt;&amp;&gt;<br></p><img src=\"http://oss.shop.test/image/a.jpg\" width=\"800\" height=\"600\"><p>cd</p>"
        assertEquals(html, editor.htmlContent)

        val restored = editor()
        restored.htmlContent = html
        assertEquals(html, restored.htmlContent)
        assertEquals(RichTextEditor.UPLOAD_STATUS_SUCCESS, restored.imageUploadStatus())
        assertEquals(1, uploads.size)
    }

    @Test
    fun uploadStatusIsUploadingWhileAnyUploadsThenFailedIfAnyFailed() {
        val editor = editor()
        // An editor without images gives 3, as it does again once the failed image is deleted and
        // once the last uploading image is deleted.
        assertEquals(3, editor.imageUploadStatus())
        val (a, b) = listOf(Uri.parse("file:///a.jpg"), Uri.parse("file:///b.jpg"))
        editor.insertImage(a)
        editor.insertImage(b)
        uploads[0].second.onUploadFail(a, "upload fail")
        // One failure while b still uploads gives uploading; failed is expected only when no
        // upload is left running.
        assertEquals(RichTextEditor.UPLOAD_STATUS_UPLOADING, editor.imageUploadStatus())
        uploads[1].second.onUploadSuccess(b, "http://oss.shop.test/image/b.jpg", 1, 1)
        assertEquals(RichTextEditor.UPLOAD_STATUS_FAILED, editor.imageUploadStatus())

        // Deleting the failed image leaves only uploaded ones; deleting one that uploads cancels it.
        (editor.getChildAt(1) as ViewGroup).getChildAt(2).performClick()
        // The click above removes the failed image, leaving only b, whose upload succeeded.
        assertEquals(3, editor.imageUploadStatus())
        // Setting htmlContent replaces the content and starts an upload for the local image
        // address, the third one recorded.
        editor.htmlContent = "<p>draft</p><img src=\"file:///c.jpg\">"
        assertEquals(Uri.parse("file:///c.jpg"), uploads[2].first)
        // Status 1 is expected while that upload runs.
        assertEquals(1, editor.imageUploadStatus())
        (editor.getChildAt(1) as ViewGroup).getChildAt(2).performClick()
        // Deleting the image whose upload still runs cancels it, and the HTML keeps only the
        // paragraph.
        assertEquals(listOf(Uri.parse("file:///c.jpg")), cancelled)
        assertEquals(listOf(3, "<p>draft</p>"), listOf(editor.imageUploadStatus(), editor.htmlContent))
    }
}
