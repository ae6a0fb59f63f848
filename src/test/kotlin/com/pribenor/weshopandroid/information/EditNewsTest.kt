package com.pribenor.weshopandroid.information

import android.content.Intent
import android.view.View
import android.widget.EditText
import com.pribenor.weshopandroid.Settled
import com.pribenor.weshopandroid.information.activity.InformationActivity
import com.pribenor.weshopandroid.information.fragment.AddTagAndCoverFragment
import com.pribenor.weshoplib.Tool
import com.pribenor.weshoplib.model.UserInfo
import com.pribenor.weshoplib.state.GlobalState
import io.github.sydelor.richeditor.RichTextEditor
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import android.os.Looper

/** Writing a post: the title rule before the tags and covers, and the tag rule before publishing. */
@RunWith(RobolectricTestRunner::class)
class EditNewsTest {
    @get:Rule
    val settled = Settled()


    @Test
    fun aPostNeedsAFourCharacterTitleAndThenATagBeforeItIsPublished() {
        Tool.init(RuntimeEnvironment.getApplication())
        GlobalState.userInfo = UserInfo(
            9, "作者", "", 1, "", "", 0, "13800000010", "", 0, 2, agentType = "AGENT", isBindWeixin = 0, weixinNickname = ""
        )
        val intent = Intent(RuntimeEnvironment.getApplication(), InformationActivity::class.java).putExtra("fromSource", "edit")
        val activity = Robolectric.buildActivity(InformationActivity::class.java, intent).setup().get()
        activity.findViewById<EditText>(R.id.edit_title).setText("新品")
        activity.findViewById<RichTextEditor>(R.id.rich_text_editor).htmlContent = "<p>今天到货</p>"
        // the title bar's "下一步"
        activity.findViewById<View>(R.id.tv_toolbar_right).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("标题至少为4个字", ShadowToast.getTextOfLatestToast())

        activity.findViewById<EditText>(R.id.edit_title).setText("新品今天到货")
        activity.findViewById<View>(R.id.tv_toolbar_right).performClick()
        assertEquals(AddTagAndCoverFragment::class.java, activity.supportFragmentManager.fragments.last().javaClass)
        assertEquals("新品今天到货", activity.draftData.title)
        assertEquals("<p>今天到货</p>", activity.draftData.content)

        activity.supportFragmentManager.fragments.last().view!!.findViewById<View>(R.id.tv_publish).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("请添加标签", ShadowToast.getTextOfLatestToast())
    }
}
