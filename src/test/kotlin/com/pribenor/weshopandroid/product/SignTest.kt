/*
 * Robolectric tests for signing a product from its detail page. They cover choosing a superior
 * from the agent list, the consult and team views of a listed agent, the checks on sign-in,
 * verification and phone before signing, and the agreement and contract routes. Several accounts
 * are used in sequence: each user() or seller() call signs a new account in and replaces
 * GlobalState.userInfo, so later taps act as that account. The agentRow helper taps the sign
 * button, waits for the list and returns the bound row of a given agent.
 */
package com.pribenor.weshopandroid.product

import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import com.pribenor.weshopandroid.Settled
import com.pribenor.weshopandroid.ShopSession.until
import com.pribenor.weshopandroid.im.activity.ChatActivity
import com.pribenor.weshopandroid.login.activity.LoginActivity
import com.pribenor.weshopandroid.product.activity.ProductDetailActivity
import com.pribenor.weshopandroid.product.dialog.BigBossInfoDialog
import com.pribenor.weshopandroid.product.fragment.SignAgentListFragment
import com.pribenor.weshopandroid.product.fragment.SignAgreementFragment
import com.pribenor.weshopandroid.product.fragment.SignContractFragment
import com.pribenor.weshopandroid.product.fragment.SignSuccessFragment
import com.pribenor.weshopandroid.user.profile.activity.AccountInfoActivity
import com.pribenor.weshoplib.activity.WebViewActivity
import com.pribenor.weshoplib.model.ProductAgentInfo
import com.pribenor.weshoplib.repository.CommonRepo
import com.pribenor.weshoplib.state.GlobalState
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import shopbackend.Account

/** Signing a product as an agent from its page: what it needs, the superior, the agreement and the contract. */
@RunWith(RobolectricTestRunner::class)
class SignTest {
    /**
     * Public getter so that JUnit can find the rule.
     */
    @get:Rule
    val settled = Settled()


    /**
     * Unlike the helper of the same name in AgentPagesTest, this one does not exclude hidden
     * fragments.
     */
    private inline fun <reified T : Fragment> ProductDetailActivity.shown(): T? =
        supportFragmentManager.fragments.filterIsInstance<T>().singleOrNull()?.takeIf { it.view != null }

    /** Taps the page's sign button and gives the agent's row in the list of agents to sign under. */
    private fun ProductDetailActivity.agentRow(agent: Account): View {
        page().view!!.tap(R.id.tv_right_btn)
        val list = shown<SignAgentListFragment>()!!
        // The list fills asynchronously, so the test waits until the agent's id appears in the
        // adapter data.
        until { list.adapter.dataList.any { (it as ProductAgentInfo).id == agent.info.id } }
        // Without a layout the RecyclerView binds no rows and findViewHolderForAdapterPosition
        // returns null.
        layOut()
        val position = list.adapter.dataList.indexOfFirst { (it as ProductAgentInfo).id == agent.info.id }
        return list.view!!.findViewById<RecyclerView>(R.id.recycler_view).findViewHolderForAdapterPosition(position)!!.itemView
    }

    /**
     * The text of the TextView with this id, as a String.
     */
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun aVerifiedUserSignsUnderAnAgentChosenFromTheList() {
        // The agent signs supplier 1 first; user() then signs a second account in, who is the one
        // signing.
        val agent = seller("签约甲", 1)
        user("新人乙")
        val activity = openProduct(productIntent(101))
        assertEquals("立即签约", activity.page().view!!.text(R.id.tv_right_btn))
        val row = activity.agentRow(agent)
        // Opening the list also shows the sign explanation dialog.
        assertEquals("签约说明", shownDialog().text(R.id.tv_confirm_title))
        assertEquals("已签约：0人", row.text(R.id.tv_sign_num))
        row.tap(R.id.tv_sign)
        // The confirmation names the brand and the chosen agent as superior.
        assertEquals("您将签约「云帆科技」的产品，上级为签约甲，确认签约吗？", shownDialog().text(R.id.tv_confirm_content))
        shownDialog().tap(R.id.tv_confirm)
        until { activity.shown<SignSuccessFragment>() != null }
        val success = activity.shown<SignSuccessFragment>()!!.view!!
        assertEquals("恭喜您成功签约「智能收款音箱」", success.text(R.id.tv_sign_product))
        assertEquals("您的上级：签约甲", success.text(R.id.tv_sign_agent))
        // After signing, the backend reports agentStatus 3 for this user on product 101.
        assertEquals(3, detailOf(101).agentStatus)
    }

    @Test
    fun anAgentInTheListCanBeConsultedAndShowsTheirTeam() {
        val agent = seller("咨询丙", 3)
        user("跟随丁")
        // The follower signs supplier 3 under the agent's id, which is what makes the row count
        // one signer.
        CommonRepo.signAgreement(agent.info.id.toString(), "3")
        // A third account browses, so the list is seen by someone who signed nothing.
        user("访客戊")
        val activity = openProduct(productIntent(105))
        val row = activity.agentRow(agent)
        assertEquals("已签约：1人", row.text(R.id.tv_sign_num))

        row.tap(R.id.tv_consult)
        val chat = activity.started()
        chat.opens(ChatActivity::class.java)
        // The chat intent carries the agent's id, nickname and uuid as String extras.
        assertEquals(listOf(agent.info.id.toString(), "咨询丙", agent.uuid),
            listOf("agentId", "memberName", "uuid").map { chat.getStringExtra(it) })

        row.tap(R.id.iv_avatar)
        val list = activity.shown<SignAgentListFragment>()!!
        // The avatar opens BigBossInfoDialog in the list fragment's child manager; its view
        // appears after the transaction, hence the wait.
        until { list.childFragmentManager.fragments.any { it is BigBossInfoDialog && it.view != null } }
        val boss = list.childFragmentManager.fragments.filterIsInstance<BigBossInfoDialog>().single().view!!
        assertEquals(listOf("咨询丙", "锦程生活", "1人", "个护与家居好物"),
            listOf(R.id.tv_big_boss_name, R.id.tv_company_info, R.id.tv_salesman_num, R.id.tv_brand_info).map { boss.text(it) })
    }

    @Test
    fun signingNeedsASignInAVerifiedAccountAndABoundPhone() {
        // Clears the token and the user before the page opens, so the sign button asks for a
        // login.
        GlobalState.authToken = ""
        GlobalState.userInfo = null
        val activity = openProduct(productIntent(104))
        val view = activity.page().view!!
        view.tap(R.id.tv_right_btn)
        activity.started().opens(LoginActivity::class.java)

        // An unverified account (authentication status 0) is offered verification through a dialog
        // instead.
        val account = user("未认证", verified = false)
        view.tap(R.id.tv_right_btn)
        shownDialog().tap("去认证")
        val verify = activity.started()
        verify.opens(AccountInfoActivity::class.java)
        // The verification screen is started without an accountNature extra.
        assertEquals(null, verify.getStringExtra("accountNature"))

        // Status 1 is rejected with the under-review toast and starts nothing.
        GlobalState.userInfo = account.info.copy(authenticationStatus = 1)
        view.tap(R.id.tv_right_btn)
        assertEquals("账户信息正在审核中", ShadowToast.getTextOfLatestToast())

        // A verified account with an empty phone is sent to bind a phone, flagged as already
        // authenticated.
        GlobalState.userInfo = account.info.copy(authenticationStatus = 2, phone = "")
        view.tap(R.id.tv_right_btn)
        val bind = activity.started()
        bind.opens(AccountInfoActivity::class.java)
        assertEquals("bindPhone" to true, bind.getStringExtra("accountNature") to bind.getBooleanExtra("isAuthenticated", false))
    }

    @Test
    fun anAgreementIsAcceptedOnItsPageAndAContractGoesToReview() {
        // the agreement, on the product page the agent's invitation opens
        val agent = seller("上级己", 2)
        user("新人庚")
        // The invitation intent carries the agent's id and name, so the sign button goes straight
        // to the confirmation without the agent list.
        val invited = productIntent(102).putExtra("isWithAgentId", true).putExtra("agentId", agent.info.id)
            .putExtra("agentName", "上级己")
        val activity = openProduct(invited)
        activity.page().view!!.tap(R.id.tv_right_btn)
        shownDialog().tap(R.id.tv_confirm)
        val agreement = activity.shown<SignAgreementFragment>()!!.view!!
        // Product 102 signs by agreement, whose page loads the agreement document for that
        // product.
        assertEquals("http://www.docs-site.example/legaldocs/agreement-102.html",
            shadowOf(agreement.findViewById<WebView>(R.id.web_view)).lastLoadedUrl)
        agreement.tap(R.id.tv_agree)
        // Waits for both the success page and the presenter's refreshed detail reporting
        // agentStatus 3.
        until { activity.shown<SignSuccessFragment>() != null && activity.page().mPresenter.productDetail!!.agentStatus == 3 }

        // the contract, under an agent chosen from the list
        val boss = seller("上级辛", 3)
        val me = user("新人壬")
        val contractPage = openProduct(productIntent(108))
        contractPage.agentRow(boss).tap(R.id.tv_sign)
        shownDialog().tap(R.id.tv_confirm)
        until { contractPage.shown<SignContractFragment>() != null }
        val contract = contractPage.shown<SignContractFragment>()!!.view!!
        // The document address embeds the signer's id; the web view loads it with the signer's
        // phone appended as the sign parameter.
        val document = "http://www.docs-site.example/legaldocs/contract-108.html?documentId=${me.info.id}-3"
        assertEquals("$document&sign=${me.info.phone}", shadowOf(contract.findViewById<WebView>(R.id.web_view)).lastLoadedUrl)
        contract.tap("查看合同")
        // Viewing the contract opens WebViewActivity on the document address without the sign
        // parameter.
        assertEquals(document, contractPage.started().apply { opens(WebViewActivity::class.java) }.getStringExtra("url"))

        openProduct(productIntent(108)).page().view!!.tap(R.id.tv_right_btn)
        // A fresh page for 108 now answers the sign button with the contract-under-review toast.
        assertEquals("合同审核中", ShadowToast.getTextOfLatestToast())
    }
}
