/*
 * Walks through writing a post in InformationActivity: the editor page with its title and rich
 * text, then the tags-and-covers page, then publishing, previewing or keeping a draft. Pictures
 * are supplied by answering the photo picker's startActivityForResult with a temporary PNG, and
 * their uploads go to LoopbackServer, whose handler one test replaces so that PUTs are refused.
 * write fills the title and first paragraph, moves on and returns the tags-and-covers page's view,
 * and choose picks a tag from the popup an anchor opens. Outcomes are read from the activity's
 * draftData, toasts, started activities, the backend and the draft kept in PrefUtil.
 */
package com.pribenor.weshopandroid.information

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.google.gson.Gson
import com.pribenor.weshopandroid.Settled
import com.pribenor.weshopandroid.ShopSession
import com.pribenor.weshopandroid.ShopSession.until
import com.pribenor.weshopandroid.information.activity.InformationActivity
import com.pribenor.weshopandroid.information.fragment.AddTagAndCoverFragment
import com.pribenor.weshopandroid.information.fragment.AnnouncementDetailFragment
import com.pribenor.weshopandroid.information.fragment.EditNewsFragment
import com.pribenor.weshopandroid.product.shownDialog
import com.pribenor.weshopandroid.product.tap
import com.pribenor.weshopandroid.product.user
import com.pribenor.weshoplib.Tool
import com.pribenor.weshoplib.model.DraftData
import com.pribenor.weshoplib.model.HomeListBean
import com.pribenor.weshoplib.model.UserInfo
import com.pribenor.weshoplib.repository.AnnouncementRepo
import com.pribenor.weshoplib.repository.LoopbackServer
import com.pribenor.weshoplib.state.GlobalState
import com.pribenor.weshoplib.util.PrefUtil
import io.github.sydelor.richeditor.RichTextEditor
import io.github.sydelor.richeditor.html.PElement
import me.iwf.photopicker.PhotoPicker
import me.yokeyword.fragmentation.SupportFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import android.os.Looper
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

/** Writing a post: its rules, the picture uploads, the tags, covers and publishing, and the draft. */
@RunWith(RobolectricTestRunner::class)
class EditNewsTest {
    @get:Rule
    val settled = Settled()

    /** No draft, and none of the screens this test opened (the photo pickers) left for the next test to find. */
    @After
    fun clear() {
        PrefUtil.saveDraft(RuntimeEnvironment.getApplication(), "")
        // Each read removes one intent from the application's queue, so the loop stops once none
        // remain.
        while (shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity != null) continue
    }

    /** The editor as the write buttons open it. */
    private fun editor(): InformationActivity {
        // "edit" in fromSource is the extra the write buttons pass.
        val intent = Intent(RuntimeEnvironment.getApplication(), InformationActivity::class.java).putExtra("fromSource", "edit")
        return Robolectric.buildActivity(InformationActivity::class.java, intent).setup().get()
    }

    private fun InformationActivity.rich() = findViewById<RichTextEditor>(R.id.rich_text_editor)

    /**
     * The last SupportFragment added is the page on top: the editor, the tags-and-covers page or
     * the preview.
     */
    private fun InformationActivity.page() = supportFragmentManager.fragments.filterIsInstance<SupportFragment>().last()

    /** Answers the photo picker this screen opened last with a picture, under [key]. */
    private fun Activity.pick(key: String) {
        val file = File.createTempFile("photo", ".png")
        ImageIO.write(BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", file)
        val result = Intent()
        // The multi-select key expects a list of paths, any other key a single path.
        if (key == PhotoPicker.KEY_SELECTED_PHOTOS) result.putStringArrayListExtra(key, arrayListOf(file.path)) else result.putExtra(key, file.path)
        // The latest pending request gets the picture back with RESULT_OK.
        val request = shadowOf(this).nextStartedActivityForResult
        shadowOf(this).receiveResult(request.intent, Activity.RESULT_OK, result)
    }

    /** Taps [anchor] and, in the tags it pops up, [name]. */
    private fun View.choose(anchor: Int, name: String) {
        // Remembers the popup shown before the tap, so the wait below needs a new one and cannot
        // settle on an old popup still recorded.
        val before = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
        tap(anchor)
        until { shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.let { it !== before && it.isShowing } }
        // tap(name) on the popup's content view picks the tag with that text.
        shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.tap(name)
    }

    /** The screen this one started last. */
    private fun Activity.lastStarted(): Intent = generateSequence { shadowOf(this).nextStartedActivity }.last()

    /** The title and a paragraph written, on to the tags and covers. */
    private fun InformationActivity.write(title: String, text: String): View {
        findViewById<EditText>(R.id.edit_title).setText(title)
        (rich().getChildAt(0) as EditText).setText(text)
        // The toolbar's right action is the next-step button; it checks the post and, if it
        // passes, shows the tags-and-covers page.
        findViewById<View>(R.id.tv_toolbar_right).performClick()
        ShopSession.idle()
        // A cast error here means the checks kept the editor on top.
        return (page() as AddTagAndCoverFragment).view!!
    }

    @Test
    fun aVerifiedUserWritesAPostWithAPictureTagsAndCoversAndItWaitsForReviewAmongTheirPosts() {
        user("作者")
        val activity = editor()
        activity.findViewById<View>(R.id.ivAddImage).performClick()
        activity.pick(PhotoPicker.KEY_SELECTED_PHOTOS)
        // Right after the pick the upload is still running; it completes asynchronously.
        assertEquals(RichTextEditor.UPLOAD_STATUS_UPLOADING, activity.rich().imageUploadStatus())
        until { activity.rich().imageUploadStatus() == RichTextEditor.UPLOAD_STATUS_SUCCESS }
        val cover = activity.write("新品今天到货", "今天到货")
        val html = activity.draftData.content
        // The HTML holds the paragraph, then the picture at its uploaded address with the image's
        // 40x30 size, then an empty paragraph; the pattern allows any port and file name.
        assertTrue(html, Regex("<p>今天到货</p><img src=\"http://shop-images\\.oss\\.shop\\.test:\\d+/image/\\w+\\.jpg\" width=\"40\" height=\"30\"><p></p>").matches(html))

        cover.choose(R.id.ll_add_label, "产品推荐")
        cover.choose(R.id.ll_add_product_type, "日用百货")
        // Three covers, each added through the dialog's album choice; covers is a comma-separated
        // list, so after the nth pick it has n entries.
        repeat(3) { n ->
            cover.tap(R.id.iv_add_image)
            shownDialog().tap("从相册选择")
            activity.pick(PhotoPicker.KEY_CAMERA_PATH)
            // The isNotEmpty check is needed because splitting an empty string still gives one
            // entry, which would pass the first round's count of 1.
            until { activity.draftData.covers.split(',').size == n + 1 && activity.draftData.covers.isNotEmpty() }
        }
        // With three covers the add button hides.
        assertEquals(View.GONE, cover.findViewById<View>(R.id.iv_add_image).visibility)
        val covers = activity.draftData.covers

        cover.tap(R.id.tv_publish)
        until { ShadowToast.getTextOfLatestToast() == "创建成功等待审核" }
        // on to my posts
        assertEquals(listOf(null, -1), activity.lastStarted().let { listOf(it.getStringExtra("fromSource"), it.getIntExtra("info_id", -1)) })
        assertTrue(activity.isFinishing)
        // The author's first page of posts must hold exactly this one post.
        val mine = Gson().fromJson(AnnouncementRepo.getMyAnnouncementList(1).data, HomeListBean::class.java).data.list.single()
        // The stored post keeps the title, the draft's HTML and the cover list exactly as the
        // activity held them.
        assertEquals(listOf("新品今天到货", html, "2", 3, 0, covers), listOf(mine.title, mine.content, mine.type, mine.productCategoryId, mine.status, mine.img))
    }

    @Test
    fun aPostNeedsABodyAndAFourCharacterTitleAndThenATagBeforeItIsPublished() {
        Tool.init(RuntimeEnvironment.getApplication())
        // The user is set directly in GlobalState here instead of through user().
        GlobalState.userInfo = UserInfo(
            9, "作者", "", 1, "", "", 0, "13800000010", "", 0, 2, agentType = "AGENT", isBindWeixin = 0, weixinNickname = ""
        )
        val intent = Intent(RuntimeEnvironment.getApplication(), InformationActivity::class.java).putExtra("fromSource", "edit")
        val activity = Robolectric.buildActivity(InformationActivity::class.java, intent).setup().get()
        activity.findViewById<EditText>(R.id.edit_title).setText("新品今天")
        // A title with an empty body is refused first.
        activity.findViewById<View>(R.id.tv_toolbar_right).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("请输入编辑内容", ShadowToast.getTextOfLatestToast())

        activity.findViewById<EditText>(R.id.edit_title).setText("新品")
        // The body set directly as HTML; the two-character title is then refused for the
        // four-character minimum.
        activity.findViewById<RichTextEditor>(R.id.rich_text_editor).htmlContent = "<p>今天到货</p>"
        // the title bar's "下一步"
        activity.findViewById<View>(R.id.tv_toolbar_right).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("标题至少为4个字", ShadowToast.getTextOfLatestToast())

        activity.findViewById<EditText>(R.id.edit_title).setText("新品今天到货")
        // A six-character title passes; the page switches to tags and covers at once, with title
        // and HTML copied into the draft.
        activity.findViewById<View>(R.id.tv_toolbar_right).performClick()
        assertEquals(AddTagAndCoverFragment::class.java, activity.supportFragmentManager.fragments.last().javaClass)
        assertEquals("新品今天到货", activity.draftData.title)
        assertEquals("<p>今天到货</p>", activity.draftData.content)

        // Publishing without a tag is refused on the page itself.
        activity.supportFragmentManager.fragments.last().view!!.findViewById<View>(R.id.tv_publish).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("请添加标签", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aPictureStillUploadingHoldsThePostBackAndTheBackendRefusesAnUnverifiedAuthor() {
        // the information tab's write button asks for a sign-in only
        user("新人", verified = false)
        val activity = editor()
        activity.findViewById<EditText>(R.id.edit_title).setText("新品今天到货")
        // the upload answered only after the tap
        ShopSession.inFlight {
            activity.findViewById<View>(R.id.ivAddImage).performClick()
            activity.pick(PhotoPicker.KEY_SELECTED_PHOTOS)
            // The next step is tapped while the picture is still uploading, so the editor refuses
            // to move on.
            activity.findViewById<View>(R.id.tv_toolbar_right).performClick()
            ShopSession.idle()
            assertEquals("有图片未上传成功，请上传成功后再操作", ShadowToast.getTextOfLatestToast())
        }
        // Once the block has ended the upload completes.
        until { activity.rich().imageUploadStatus() == RichTextEditor.UPLOAD_STATUS_SUCCESS }

        val cover = activity.write("新品今天到货", "今天到货")
        cover.choose(R.id.ll_add_label, "经验分享")
        cover.tap(R.id.tv_publish)
        // The post now passes the page's own checks, but the backend refuses the unverified
        // author, and the page stays on tags and covers.
        until { ShadowToast.getTextOfLatestToast() == "没有发帖权限" }
        assertEquals(AddTagAndCoverFragment::class.java, activity.page().javaClass)
    }

    @Test
    fun aPictureTheStorageRefusesIsMarkedFailedAndHoldsThePostBack() {
        user("作者")
        val activity = editor()
        // the storage refuses the upload
        LoopbackServer.handler = { exchange ->
            if (exchange.requestMethod == "PUT") LoopbackServer.reply(exchange, 403, ByteArray(0))
            else LoopbackServer.backend.handle(exchange)
        }
        // The finally puts the default handler back even if the wait fails, so later requests
        // reach the normal backend.
        try {
            activity.findViewById<View>(R.id.ivAddImage).performClick()
            activity.pick(PhotoPicker.KEY_SELECTED_PHOTOS)
            // Waits for any outcome, then checks below that it is the failure.
            until { activity.rich().imageUploadStatus() != RichTextEditor.UPLOAD_STATUS_UPLOADING }
        } finally {
            LoopbackServer.handler = null
        }
        assertEquals(RichTextEditor.UPLOAD_STATUS_FAILED, activity.rich().imageUploadStatus())
        activity.findViewById<EditText>(R.id.edit_title).setText("新品今天到货")
        activity.findViewById<View>(R.id.tv_toolbar_right).performClick()
        ShopSession.idle()
        // A failed picture blocks the next step with the same toast as one still uploading.
        assertEquals("有图片未上传成功，请上传成功后再操作", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aDraftIsKeptOnLeavingPreviewedAndRestoredInTheEditor() {
        user("作者")
        val activity = editor()
        // Writes and tags the post, leaving the activity on the tags-and-covers page.
        activity.write("未写完的帖子", "第一段").choose(R.id.ll_add_label, "经验分享")
        // back from the covers to the editor, and out of it
        activity.onBackPressed()
        // The first back returns to the editor; the second asks whether to keep the draft.
        ShopSession.idle()
        activity.onBackPressed()
        ShopSession.idle()
        shownDialog().tap("保留")
        assertTrue(activity.isFinishing)
        val saved = Gson().fromJson(PrefUtil.getDraft(activity), DraftData::class.java)
        // The saved draft records the author's id from GlobalState along with the title, HTML and
        // tag.
        assertEquals(listOf("未写完的帖子", "<p>第一段</p>", "经验分享", GlobalState.userInfo!!.id), listOf(saved.title, saved.content, saved.labelName, saved.agentId))

        val again = editor()
        // A new editor restores title and body from the saved draft.
        assertEquals("未写完的帖子", again.findViewById<EditText>(R.id.edit_title).text.toString())
        assertEquals("<p>第一段</p>", again.rich().htmlContent)
        val cover = again.write("未写完的帖子", "第一段")
        // The restored tag shows on the tags page as well.
        assertEquals("经验分享", cover.findViewById<TextView>(R.id.tv_tag).text.toString())
        cover.tap(R.id.tv_preview)
        val preview = again.page() as AnnouncementDetailFragment
        // The preview lists the DraftData header, read for its title, and then one element for
        // each paragraph.
        assertEquals(listOf("未写完的帖子", "第一段"), preview.list.map { (it as? DraftData)?.title ?: (it as PElement).text.toString() })

        // back to the editor, and leaving without keeping it drops it
        again.onBackPressed()
        ShopSession.idle()
        // Two backs from the preview: one to the tags page, one to the editor.
        again.onBackPressed()
        ShopSession.idle()
        assertEquals(EditNewsFragment::class.java, again.page().javaClass)
        again.onBackPressed()
        ShopSession.idle()
        shownDialog().tap("不保留")
        // Not keeping it clears the saved draft.
        assertEquals("", PrefUtil.getDraft(again))
    }
}
