/*
 * Robolectric tests that drive the information tab of the main screen, the search page and a
 * post's page, then check both the views and what AnnouncementRepo reports back for the signed-in
 * user. Each test signs in with `user`, or stays signed out after the `@Before` sign-out. It then
 * polls with `until` while the asynchronous loads land, and only then asserts. `informationTab`
 * must run before anything reads `main`, and rows can only be read once `layOut` has given them
 * view holders. After each test the started activities are drained, so a later read of the next
 * started activity can't pick up one that an earlier test left behind.
 */
package com.pribenor.weshopandroid.information

import android.app.Activity
import com.google.gson.Gson
import android.content.Intent
import android.support.v4.view.ViewPager
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.pribenor.weshopandroid.Settled
import com.pribenor.weshopandroid.ShopSession
import com.pribenor.weshopandroid.ShopSession.until
import com.pribenor.weshopandroid.activity.MainActivity
import com.pribenor.weshopandroid.activity.shop.OthersShopActivity
import com.pribenor.weshopandroid.information.activity.InformationActivity
import com.pribenor.weshopandroid.information.fragment.AnnouncementDetailFragment
import com.pribenor.weshopandroid.information.fragment.InformationListFragment
import com.pribenor.weshopandroid.information.fragment.InformationSearchFragment
import com.pribenor.weshopandroid.login.activity.LoginActivity
import com.pribenor.weshopandroid.product.layOut
import com.pribenor.weshopandroid.product.openHome
import com.pribenor.weshopandroid.product.opens
import com.pribenor.weshopandroid.product.shownDialog
import com.pribenor.weshopandroid.product.started
import com.pribenor.weshopandroid.product.tap
import com.pribenor.weshopandroid.product.user
import com.pribenor.weshopandroid.product.views
import com.pribenor.weshoplib.activity.SingleFragmentActivity
import com.pribenor.weshoplib.model.AnnouncementBean
import com.pribenor.weshoplib.model.HomeListBean
import com.pribenor.weshoplib.model.HomeListInfo
import com.pribenor.weshoplib.repository.AnnouncementRepo
import io.github.sydelor.richeditor.html.HElement
import io.github.sydelor.richeditor.html.ImgElement
import io.github.sydelor.richeditor.html.PElement
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The information tab: the feed and the collections a page at a time, search, and a post's page. */
@RunWith(RobolectricTestRunner::class)
class InformationFeedTest {
    @get:Rule
    val settled = Settled()

    /**
     * Every test starts signed out, so the signed-out test depends on this and the others sign in
     * themselves with `user`.
     */
    @Before
    fun signOut() = ShopSession.signOut()

    /** None of the screens this test opened left for the next test to find. */
    @After
    fun forgetStarted() {
        // Each read of nextStartedActivity removes one intent from the shadow application's queue,
        // so the loop ends only when the queue is empty.
        while (shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity != null) continue
    }

    /**
     * Set by `informationTab`. Because it is lateinit, reading it before that call throws.
     */
    private lateinit var main: MainActivity

    /** The main screen on its information tab; its two lists: 发现 and 收藏. */
    private fun informationTab(): List<ListContentView> {
        // Assigns `main`, which later steps use for layout, started activities and the write
        // button.
        main = openHome().first
        // The bottom bar's item for this tab is what adds InformationListFragment. `single()`
        // below fails if there is none or more than one.
        main.findViewById<View>(R.id.bottom_bar).tap(R.id.ll_business_opportunity)
        val tab = main.supportFragmentManager.fragments.filterIsInstance<InformationListFragment>().single()
        // The pager has no children until a layout pass has run.
        main.layOut()
        val pager = tab.view!!.findViewById<ViewPager>(R.id.view_pager)
        // The children are read in order, so callers destructure them as discover (index 0) and
        // collections (index 1).
        return (0 until pager.childCount).map { pager.getChildAt(it) as ListContentView }
    }

    /**
     * The cast throws if a loaded row is anything other than a HomeListInfo.
     */
    private fun ListContentView.ids() = dataList.map { (it as HomeListInfo).id }

    /**
     * Only rows that are laid out have a view holder, so the `!!` throws for a row that is off
     * screen or not yet laid out.
     */
    private fun ListContentView.row(position: Int) = rv.findViewHolderForAdapterPosition(position)!!.itemView

    /** A post's page as a row of the feed opens it. */
    private fun openPost(id: Int): InformationActivity {
        // Uses the same "info_id" extra that a feed row's click puts on its intent, as the first
        // test checks.
        val intent = Intent(RuntimeEnvironment.getApplication(), InformationActivity::class.java).putExtra("info_id", id)
        // `setup()` takes the activity through create, start and resume, so the post's detail
        // request is already sent when this returns.
        return Robolectric.buildActivity(InformationActivity::class.java, intent).setup().get()
    }

    /** The post as the backend shows it to the signed-in user. */
    private fun seen(id: Int) =
        Gson().fromJson(AnnouncementRepo.getAnnouncementDetailInfo(id).data, AnnouncementBean::class.java).data

    /**
     * The detail fragment's rows: the post's header as a HomeListInfo, followed by the body's
     * rich-editor elements.
     */
    private fun InformationActivity.rows(): List<Any> =
        supportFragmentManager.fragments.filterIsInstance<AnnouncementDetailFragment>().single().list

    @Test
    fun theFeedLoadsAPageAtATimeLikesAPostOpensItAndReloadsTheCollectionsAfter() {
        // Signs in the reader, so both the like and the collections can be checked against the
        // backend.
        user("读者")
        val (discover, collections) = informationTab()
        // a first page of ten (the next one may follow at once, as the list's end shows)
        until { discover.ids().size >= 10 }
        // The feed is newest first. Twelve visible posts give ids 12 down to 3 on the first page
        // of ten.
        assertEquals((12 downTo 3).toList(), discover.ids().take(10))
        // the next page once the list's end shows
        until { main.layOut(); discover.ids() == (12 downTo 1).toList() }
        // The reader has collected nothing yet, so the collections list shows its empty view.
        assertEquals(View.VISIBLE, collections.emptyView.visibility)

        // The count is read first because other readers may already have liked the post. If it is
        // 3, the row must then read "4".
        val likes = (discover.dataList[0] as HomeListInfo).likeNum
        discover.row(0).findViewById<View>(R.id.tv_like).performClick()
        until { (discover.dataList[0] as HomeListInfo).islike }
        // Rebinds the row so its label shows the updated model.
        main.layOut()
        assertEquals("${likes + 1}", discover.row(0).findViewById<TextView>(R.id.tv_like).text.toString())
        // The backend agrees, for example 3 likes become the pair 4 to true.
        assertEquals(likes + 1 to true, seen(12).let { it.likeNum to it.islike })

        // The row opens the post for a result, which is why `nextStartedActivityForResult` is read
        // rather than `nextStartedActivity`.
        discover.row(0).performClick()
        val opened = shadowOf(main).nextStartedActivityForResult
        opened.intent.opens(InformationActivity::class.java)
        assertEquals(12, opened.intent.getIntExtra("info_id", -1))
        // collected on the post's page, which answers OK on the way back
        AnnouncementRepo.collectThisInfo(12)
        // A RESULT_OK coming back from the post's page makes the tab reload its collections, which
        // now hold only post 12.
        shadowOf(main).receiveResult(opened.intent, Activity.RESULT_OK, null)
        until { collections.ids() == listOf(12) }
        assertEquals(View.GONE, collections.emptyView.visibility)
    }

    @Test
    fun searchFindsThePostsByTitleAndOpensOne() {
        user("读者")
        val tab = informationTab()
        // The search icon sits in the pager child's root view, not in the list itself.
        tab[0].rootView.findViewById<View>(R.id.iv_search).performClick()
        val search = main.started()
        search.opens(SingleFragmentActivity::class.java)
        // Building the activity from the started intent is what hosts InformationSearchFragment.
        val activity = Robolectric.buildActivity(SingleFragmentActivity::class.java, search).setup().get()
        val fragment = activity.supportFragmentManager.fragments.filterIsInstance<InformationSearchFragment>().single()
        val field = fragment.editSearch
        field.setText("产品")
        // Only the ACTION_DOWN of Enter is sent, and that is enough to submit the search.
        field.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER))
        until { fragment.dataList.isNotEmpty() }
        // Of the posts, only id 2 has a title matching "产品".
        assertEquals(listOf(2), fragment.dataList.map { (it as HomeListInfo).id })
        activity.layOut()
        // The row needs a view holder, hence the `layOut` just before.
        fragment.rv.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertEquals(2, activity.started().apply { opens(InformationActivity::class.java) }.getIntExtra("info_id", -1))
    }

    @Test
    fun aPostShowsItsBodyAndIsLikedCollectedSharedAndLeadsToTheAuthorsShop() {
        user("读者")
        // Post 12 is the same post the feed lists first.
        val post = openPost(12)
        // Five rows: the header plus four body elements, in the order the class check below
        // expects.
        until { post.rows().size == 5 }
        assertEquals(listOf(HomeListInfo::class.java, HElement::class.java, PElement::class.java, ImgElement::class.java,
            PElement::class.java), post.rows().map { it.javaClass })
        // The filter keeps only the expected texts, so other labels don't matter, but their order
        // on screen still has to match.
        val texts = post.layOut().views().filterIsInstance<TextView>().map { it.text.toString() }
        assertEquals(listOf("新品到货：扫地机器人", "云帆小店", "好物分享", "新品到货", "云帆扫地机器人今日上架。", "欢迎选购。"),
            texts.filter { it in setOf("新品到货：扫地机器人", "云帆小店", "好物分享", "新品到货", "云帆扫地机器人今日上架。", "欢迎选购。") })

        // other readers may have liked it before
        val likes = seen(12).likeNum
        post.findViewById<View>(R.id.tv_like).performClick()
        // The like label shows the count, so one tap must raise it by exactly one.
        until { post.findViewById<TextView>(R.id.tv_like).text.toString() == "${likes + 1}" }
        post.findViewById<View>(R.id.tv_collect).performClick()
        // Collecting toggles the label. Two taps give "已收藏" and then "收藏" again, leaving the post
        // uncollected.
        until { post.findViewById<TextView>(R.id.tv_collect).text.toString() == "已收藏" }
        post.findViewById<View>(R.id.tv_collect).performClick()
        until { post.findViewById<TextView>(R.id.tv_collect).text.toString() == "收藏" }

        post.findViewById<View>(R.id.tv_toolbar_right).performClick()
        // With no WeChat client installed under Robolectric, choosing it in the share dialog ends
        // in this toast.
        shownDialog().tap("微信")
        until { ShadowToast.getTextOfLatestToast() == "未安装微信客户端" }

        post.findViewById<View>(R.id.stv_go_to_shop).performClick()
        val shop = post.started()
        shop.opens(OthersShopActivity::class.java)
        // The shop page gets the post author's id as the "agentId" extra.
        assertEquals(901, shop.getIntExtra("agentId", -1))

        post.onBackPressed()
        // Leaving the post answers RESULT_OK, and that is the result the feed reacts to in the
        // first test.
        assertEquals(Activity.RESULT_OK, shadowOf(post).resultCode)
    }

    @Test
    fun signedOutLikingWritingAndAPostsActionsAskForLoginAndAPostUnderReviewIsHiddenFromOthers() {
        // No `user` call here, so this whole part runs signed out after the `@Before` sign-out.
        val (discover, collections) = informationTab()
        until { discover.dataList.size >= 10 }
        // Signed out, the collections list is empty.
        assertEquals(View.VISIBLE, collections.emptyView.visibility)
        // Liking a row while signed out opens the login screen instead.
        discover.row(0).findViewById<View>(R.id.tv_like).performClick()
        main.started().opens(LoginActivity::class.java)
        main.findViewById<View>(R.id.iv_write_article).performClick()
        main.started().opens(LoginActivity::class.java)

        val post = openPost(12)
        until { post.rows().size == 5 }
        // Each of the post's four actions, tapped while signed out, must start LoginActivity.
        for (action in listOf(R.id.tv_like, R.id.tv_collect, R.id.tv_toolbar_right, R.id.stv_go_to_shop)) {
            post.findViewById<View>(action).performClick()
            post.started().opens(LoginActivity::class.java)
        }

        user("作者")
        // A newly posted entry is still under review, which MyNewsTest shows as "待审核".
        AnnouncementRepo.postAnnouncement("1", "", "<p>正文</p>", "审核中的帖子", "-1")
        // The author has exactly this one post, so `single()` yields its id.
        val id = Gson().fromJson(AnnouncementRepo.getMyAnnouncementList(1).data, HomeListBean::class.java).data.list.single().id
        user("读者")
        openPost(id)
        // Another user opening the post under review gets this toast instead of the post.
        until { ShadowToast.getTextOfLatestToast() == "无效的帖子" }
    }
}
