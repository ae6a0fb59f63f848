/*
 * Opens another agent's shop the way module_app does: it calls the open_other_shop action with an
 * agentId, then launches the intent that call starts. It then checks what the page offers a
 * visitor and what it offers the owner. The visitor test moves the owner's account to id 901 in
 * the backend store, so the shop is opened by a known id. Follows and likes are checked through
 * toast text and the counts shown after each answer.
 */
package com.pribenor.weshopandroid.shop

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.pribenor.weshopandroid.R
import com.pribenor.weshopandroid.Settled
import com.pribenor.weshopandroid.ShopSession.until
import com.pribenor.weshopandroid.activity.shop.OthersShopActivity
import com.pribenor.weshopandroid.fragment.shop.othersshop.NewsFragment
import com.pribenor.weshopandroid.fragment.shop.othersshop.OthersShopsFragment
import com.pribenor.weshopandroid.fragment.shop.othersshop.ShopAgentProductListFragment
import com.pribenor.weshopandroid.im.activity.ChatActivity
import com.pribenor.weshopandroid.product.activity.ProductDetailActivity
import com.pribenor.weshopandroid.information.ListContentView
import com.pribenor.weshopandroid.product.opens
import com.pribenor.weshopandroid.product.seller
import com.pribenor.weshopandroid.product.started
import com.pribenor.weshopandroid.product.tap
import com.pribenor.weshopandroid.product.user
import com.pribenor.weshopandroid.product.views
import com.pribenor.weshoplib.model.HomeListInfo
import com.pribenor.weshoplib.repository.LoopbackServer
import com.quarafen.android.modularization.call
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Another agent's shop opened through module_app: its detail, follow and unfollow, chat, products and posts with likes. */
@RunWith(RobolectricTestRunner::class)
class OtherShopTest {
    @get:Rule
    val settled = Settled()

    /** The shop of [agentId] as module_app opens it. */
    private fun openShop(agentId: Int): OthersShopActivity {
        val app = RuntimeEnvironment.getApplication()
        // agentId goes into the module call's bundle. The call starts an activity instead of
        // returning one, so the intent is read from the application's started activities.
        call(app, "module_app", "open_other_shop") { bundle.putInt("agentId", agentId) }
        val intent = shadowOf(app).nextStartedActivity
        intent.opens(OthersShopActivity::class.java)
        // The activity is built from that same intent, so its extras are exactly those module_app
        // set.
        return launch(OthersShopActivity::class.java, intent)
    }

    @Test
    fun anotherShopIsFollowedAndUnfollowedShowsItsProductsAndItsPostsAreLiked() {
        // the author of half the feed's posts, selling supplier 3's goods
        val owner = seller("店主戊", 3)
        val store = LoopbackServer.backend.store
        // The account is moved under the store's monitor: removed under its old id, given id 901,
        // and put back under 901.
        synchronized(store) {
            store.accounts.remove(owner.info.id)
            owner.info = owner.info.copy(id = 901)
            store.accounts[901] = owner
        }
        user("访客戊")
        val activity = openShop(901)
        val shop = activity.shown(OthersShopsFragment::class.java).view!!
        val fans = shop.findViewById<TextView>(R.id.tv_fans_num)
        until { shop.findViewById<TextView>(R.id.tv_nickname).text == "店主戊" }
        // No followers at first. One follow gives 1; unfollowing brings it back to 0 and the
        // button text back to 关注.
        assertEquals("0", fans.text.toString())
        shop.tap(R.id.tv_follow)
        until { ShadowToast.getTextOfLatestToast() == "关注成功" }
        assertEquals("1", fans.text.toString())
        shop.tap(R.id.tv_follow)
        until { ShadowToast.getTextOfLatestToast() == "取消关注成功" }
        assertEquals(listOf("0", "关注"), listOf(fans.text.toString(), shop.findViewById<TextView>(R.id.tv_follow).text.toString()))
        shop.tap(R.id.tv_chat)
        // The chat button starts ChatActivity.
        activity.started().opens(ChatActivity::class.java)

        val products = activity.shown(ShopAgentProductListFragment::class.java)
        // One product in the shop. Clicking it passes productId 105, the shop's agentId 901 and
        // the owner's nickname as agentName.
        until { products.adapter.dataList.size == 1 }
        products.view!!.findViewById<RecyclerView>(R.id.recycler_view).row(0).performClick()
        val product = activity.started()
        product.opens(ProductDetailActivity::class.java)
        assertEquals(listOf(105, 901, "店主戊"), listOf(product.getIntExtra("productId", 0), product.getIntExtra("agentId", 0), product.getStringExtra("agentName")))
        shop.tap(R.id.tv_news)
        val posts = activity.shown(NewsFragment::class.java).view!!.findViewById<ListContentView>(R.id.list_content_view)
        // Six posts in the feed; only the first is liked and unliked.
        until { posts.dataList.size == 6 }
        val first = posts.dataList[0] as HomeListInfo
        // Captured before tapping. The same HomeListInfo object is then polled, so its flag and
        // count must be updated in place.
        val likes = first.likeNum
        // The post rows are the first RecyclerView inside the ListContentView.
        val rows = posts.views().filterIsInstance<RecyclerView>().first()
        rows.row(0).tap(R.id.tv_like)
        until { first.islike && first.likeNum == likes + 1 }
        rows.row(0).tap(R.id.tv_like)
        // The second tap undoes the like: the flag is false and the count is back to where it
        // started.
        until { !first.islike && first.likeNum == likes }
    }

    @Test
    fun myOwnShopOffersNoFollowOrChatAndOpensMyProductsWithoutAnAgentWhileAnUnknownShopIsReported() {
        val me = seller("店主己", 3)
        // Opens the shop by the signed-in seller's own id.
        val own = openShop(me.info.id)
        val shop = own.shown(OthersShopsFragment::class.java).view!!
        until { shop.findViewById<TextView>(R.id.tv_nickname).text == "店主己" }
        // One's own shop hides both the follow block and the chat button.
        assertEquals(listOf(View.GONE, View.GONE), listOf(R.id.ll_add_follow, R.id.tv_chat).map { shop.findViewById<View>(it).visibility })
        val products = own.shown(ShopAgentProductListFragment::class.java)
        until { products.adapter.dataList.size == 1 }
        products.view!!.findViewById<RecyclerView>(R.id.recycler_view).row(0).performClick()
        // The default here is true, so only an explicit false extra passes.
        assertFalse(own.started().getBooleanExtra("isWithAgentId", true))

        // An id with no account ends in the 账号不存在 toast instead of a shop.
        openShop(999999)
        until { ShadowToast.getTextOfLatestToast() == "账号不存在" }
    }
}
