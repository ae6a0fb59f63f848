/*
 * Robolectric tests of the "my posts" screen, which is InformationActivity opened with no extras
 * and hosting MyNewsFragment. A draft kept in PrefUtil is listed as the first row, ahead of the
 * user's posts, which are shown newest first. The toolbar's right button switches to manage mode,
 * which brings up per-row radio buttons and a delete button. Each test creates posts through
 * AnnouncementRepo as the signed-in user, waits with `until` for the list to fill, and lays out
 * the views so rows have holders. The stored draft is cleared after every test.
 */
package com.pribenor.weshopandroid.information

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.google.gson.Gson
import com.pribenor.weshopandroid.Settled
import com.pribenor.weshopandroid.ShopSession
import com.pribenor.weshopandroid.ShopSession.until
import com.pribenor.weshopandroid.information.activity.InformationActivity
import com.pribenor.weshopandroid.information.fragment.EditNewsFragment
import com.pribenor.weshopandroid.information.fragment.MyNewsFragment
import com.pribenor.weshopandroid.product.layOut
import com.pribenor.weshopandroid.product.tap
import com.pribenor.weshopandroid.product.user
import com.pribenor.weshoplib.model.DraftData
import com.pribenor.weshoplib.model.HomeListBean
import com.pribenor.weshoplib.model.HomeListInfo
import com.pribenor.weshoplib.repository.AnnouncementRepo
import com.pribenor.weshoplib.util.PrefUtil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast
import shopbackend.Account

/** My posts: the kept draft first, then the posts, managed and deleted. */
@RunWith(RobolectricTestRunner::class)
class MyNewsTest {
    @get:Rule
    val settled = Settled()

    /**
     * Stores an empty draft, the same value the screen leaves once the draft is deleted in the
     * second test, so no draft carries over into the next test.
     */
    @After
    fun noDraft() = PrefUtil.saveDraft(RuntimeEnvironment.getApplication(), "")

    /**
     * The draft is tied to the author through agentId, so it is listed for that account.
     */
    private fun keepDraft(author: Account) = PrefUtil.saveDraft(RuntimeEnvironment.getApplication(),
        Gson().toJson(DraftData("草稿标题", "<p>草稿</p>", time = 1704067200000, agentId = author.info.id)))

    /** My posts as the shop tab opens them (no extras), once listed. */
    private fun myPosts(rows: Int): Pair<InformationActivity, MyNewsFragment> {
        val intent = Intent(RuntimeEnvironment.getApplication(), InformationActivity::class.java)
        val activity = Robolectric.buildActivity(InformationActivity::class.java, intent).setup().get()
        val news = activity.supportFragmentManager.fragments.filterIsInstance<MyNewsFragment>().single()
        until { news.dataList.size == rows }
        activity.layOut()
        return activity to news
    }

    /**
     * Draft rows are DraftData and post rows are HomeListInfo. Any other row type makes the cast
     * throw.
     */
    private fun MyNewsFragment.titles() = dataList.map { (it as? DraftData)?.title ?: (it as HomeListInfo).title }

    private fun MyNewsFragment.row(position: Int) =
        view!!.findViewById<android.support.v7.widget.RecyclerView>(R.id.recycler_view).findViewHolderForAdapterPosition(position)!!.itemView

    @Test
    fun myPostsShowTheDraftFirstDeleteTheChosenPostAndReopenTheDraft() {
        val author = user("作者")
        // Two posts are created in order, so the list shows "第二篇帖子" before "第一篇帖子".
        for (title in listOf("第一篇帖子", "第二篇帖子")) AnnouncementRepo.postAnnouncement("1", "", "<p>正文</p>", title, "-1")
        keepDraft(author)
        val (activity, news) = myPosts(3)
        assertEquals(listOf("草稿标题", "第二篇帖子", "第一篇帖子"), news.titles())
        // The draft row is labelled as a draft, and a fresh post as under review.
        assertEquals(listOf("草稿箱", "待审核"), (0..1).map { news.row(it).findViewById<TextView>(R.id.tv_status).text.toString() })

        // Switches to manage mode so the rows show their radio buttons.
        activity.findViewById<View>(R.id.tv_toolbar_right).performClick()
        activity.layOut()
        // Row 1 is "第二篇帖子", the post to delete.
        news.row(1).findViewById<View>(R.id.iv_radio_button).performClick()
        news.view!!.tap(R.id.tv_delete)
        until { news.titles() == listOf("草稿标题", "第一篇帖子") }
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast())
        // The backend keeps only the post that was not chosen.
        val left = Gson().fromJson(AnnouncementRepo.getMyAnnouncementList(1).data, HomeListBean::class.java).data.list
        assertEquals(listOf("第一篇帖子"), left.map { it.title })

        activity.layOut()
        news.row(0).performClick()
        // Lets the fragment transaction run before the back stack is checked.
        ShopSession.idle()
        // Tapping the draft row opens the editor as the newest fragment.
        assertEquals(EditNewsFragment::class.java, activity.supportFragmentManager.fragments.last().javaClass)
        // The editor is prefilled from the kept draft.
        assertEquals("草稿标题", activity.findViewById<EditText>(R.id.edit_title).text.toString())
    }

    @Test
    fun deletingNeedsAChoiceTheDraftAloneGoesAndWritingNeedsAVerifiedAccount() {
        // An unverified account with only a draft, so the list has exactly one row.
        keepDraft(user("新人", verified = false))
        val (activity, news) = myPosts(1)
        // An unverified account is refused when it tries to write.
        news.view!!.tap(R.id.iv_edit_news)
        assertEquals("账户信息审核通过后才可以发帖", ShadowToast.getTextOfLatestToast())

        activity.findViewById<View>(R.id.tv_toolbar_right).performClick()
        // Deleting with nothing chosen only shows a toast.
        news.view!!.tap(R.id.tv_delete)
        assertEquals("请选择要删除的帖子", ShadowToast.getTextOfLatestToast())
        activity.layOut()
        // Row 0 is the draft, the only row there is.
        news.row(0).findViewById<View>(R.id.iv_radio_button).performClick()
        news.view!!.tap(R.id.tv_delete)
        until { ShadowToast.getTextOfLatestToast() == "删除成功" }
        // With the draft gone the list is empty, so its empty view shows.
        until { news.view!!.findViewById<View>(R.id.ll_my_news_empty).visibility == View.VISIBLE }
        // Deleting the draft also clears the one stored in PrefUtil.
        assertEquals("", PrefUtil.getDraft(activity))
        // after a delete, one tap on 管理 starts managing again
        activity.findViewById<View>(R.id.tv_toolbar_right).performClick()
        assertEquals("完成", activity.findViewById<TextView>(R.id.tv_toolbar_right).text.toString())
        assertEquals(View.VISIBLE, news.view!!.findViewById<View>(R.id.tv_delete).visibility)
    }

    @Test
    fun twentyPostsStayListedWhenTheListAsksForMore() {
        user("二十篇")
        repeat(20) { AnnouncementRepo.postAnnouncement("1", "", "<p>正文</p>", "帖子$it", "-1") }
        val (_, news) = myPosts(20)
        // a shown footer asks for the next page; wait till no footer is left or the empty view shows
        ShopSession.idle()
        val empty = news.view!!.findViewById<View>(R.id.ll_my_news_empty)
        // 20 items means the data with no footer row left. An empty view instead would mean the
        // next page's reply cleared the list.
        until { news.adapter.itemCount == 20 || empty.visibility == View.VISIBLE }
        assertEquals(View.GONE, empty.visibility)
        // The twenty posts already loaded are kept after the list asks for more.
        assertEquals(20, news.dataList.size)
    }
}
