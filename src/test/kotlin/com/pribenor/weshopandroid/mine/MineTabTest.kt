/*
 * Covers the mine tab, the wallet screen and the points screen against accounts held by the
 * loopback backend. Helpers on Account add income rows and a payout profile directly to the
 * backend's data. The tests then open screens and use until to wait for data that loads
 * asynchronously. The app reads both the backend account and GlobalState.userInfo, and the user is
 * cleared after each test.
 */
package com.pribenor.weshopandroid.mine

import android.app.Activity
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.pribenor.weshopandroid.R
import com.pribenor.weshopandroid.Settled
import com.pribenor.weshopandroid.ShopSession
import com.pribenor.weshopandroid.ShopSession.until
import com.pribenor.weshopandroid.activity.mine.MyIntegralActivity
import com.pribenor.weshopandroid.fragment.main.MineFragment
import com.pribenor.weshopandroid.activity.mine.MyPropertyActivity
import com.pribenor.weshopandroid.fragment.mine.mproperty.MyPropertyFragment
import com.pribenor.weshopandroid.fragment.mine.mproperty.WithdrawCashFragment
import com.pribenor.weshopandroid.moduleshoppingcart.ShoppingCartActivity
import com.pribenor.weshopandroid.order.activity.MyOrderActivity
import com.pribenor.weshopandroid.product.layOut
import com.pribenor.weshopandroid.product.openHome
import com.pribenor.weshopandroid.product.opens
import com.pribenor.weshopandroid.product.started
import com.pribenor.weshopandroid.product.tap
import com.pribenor.weshopandroid.product.user
import com.pribenor.weshopandroid.setting.activity.SettingActivity
import com.pribenor.weshopandroid.user.profile.activity.AccountInfoActivity
import com.pribenor.weshopandroid.user.profile.activity.MyInfoActivity
import com.pribenor.weshoplib.activity.WebViewActivity
import com.pribenor.weshoplib.model.IncomeDetailInfo
import com.pribenor.weshoplib.model.ProfileInfo
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Rule
import com.pribenor.weshoplib.state.GlobalState
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import com.pribenor.weshopandroid.moduleshoppingcart.ModuleShoppingCart
import com.quarafen.android.modularization.ModuleManager
import org.robolectric.shadows.ShadowToast
import shopbackend.Account
import shopbackend.points

/** The mine tab, the wallet and the points pages against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class MineTabTest {
    @get:Rule
    val settled = Settled()

    @After
    fun signOut() {
        // GlobalState outlives a single test, so it is cleared to keep the next test from starting
        // signed in.
        GlobalState.userInfo = null
    }

    /**
     * The account's lock guards the wallet while it is changed, and each transaction id is T plus
     * the current row count, so the first two rows are T0 and T1.
     */
    private fun Account.earns(income: Float, type: String = "GOODS_RECASH") = synchronized(this) {
        wallet.incomes += IncomeDetailInfo(1, 101, "T${wallet.incomes.size}", info.id, type, "100", 0f, "智能收款音箱", "", "",
            income, "0", System.currentTimeMillis(), "", 0, 0, 0, 0)
    }

    /**
     * Fills the payout profile with a bank account number, which a later withdrawal carries as its
     * account number.
     */
    private fun Account.verified() {
        wallet.profile = ProfileInfo(info.phone, "", "张三", "private", "110101199003077774", "", "", "张三",
            "110101199003077774", "", "6222020200112233446", "", "中国工商银行", info.phone, "", "", "", "", 2, 0, "", 0, "", 0, "")
    }

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun theMineTabShowsTodaysIncomeBalanceAndPointsAndEachEntryOpensItsScreen() {
        val account = user("我的甲")
        // An income of 12.5 today shows as 12.50, both as today's profit and as the balance.
        account.earns(12.5f)
        account.points(30, "签到", 2)
        val (main, _) = openHome()
        main.findViewById<View>(R.id.ll_mine).performClick()
        // Right after the tap the mine fragment's views may not exist yet, hence the safe call
        // while polling.
        until { main.findViewById<TextView>(R.id.tv_balance)?.text.toString() == "12.50" }
        assertEquals(listOf("12.50", "30", "我的甲"), listOf(main.text(R.id.tv_today_profit), main.text(R.id.tv_score), main.text(R.id.tv_user_name)))
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.tv_authenticated).visibility)

        main.layOut()
        val decor = main.supportFragmentManager.fragments.first { it is MineFragment }.view!!
        for ((id, screen) in listOf(
            R.id.item_mine_property to MyPropertyActivity::class.java, R.id.item_my_order to MyOrderActivity::class.java,
            R.id.item_personal_info to MyInfoActivity::class.java,
            R.id.iv_invite_friends to WebViewActivity::class.java, R.id.tv_toolbar_right to SettingActivity::class.java
        )) {
            decor.tap(id)
            main.started().opens(screen)
        }
        // The cart entry opens through the module manager from the application, so the module is
        // registered first and the started intent is read from the application's shadow.
        ModuleManager.registerModule(ModuleShoppingCart())
        decor.tap(R.id.item_my_shopping_cart)
        shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.opens(ShoppingCartActivity::class.java)
        decor.tap(R.id.rl_go_sign_in)
        // The sign-in row passes the current points, 30 here, in the integral extra.
        main.started().let { it.opens(MyIntegralActivity::class.java); assertEquals(30, it.getIntExtra("integral", 0)) }
        // not yet verified: the form opens
        decor.tap(R.id.item_account_info)
        var next: Intent? = null
        // The account info screen is started only after an asynchronous step, so the test polls
        // for the intent and keeps it.
        until { shadowOf(main).nextStartedActivity?.also { next = it } != null }
        next!!.opens(AccountInfoActivity::class.java)
        assertEquals("0", next!!.getStringExtra("accountNature"))
    }

    @Test
    fun aBigBossNoLongerAllowedToLookLosesTheWalletItem() {
        // A FACTORY account with allowLook 1 is shown the big boss wallet item.
        val boss = user("老板己").apply { info = info.copy(agentType = "FACTORY", allowLook = 1) }
        GlobalState.userInfo = boss.info
        val (main, _) = openHome()
        // the backend stops letting the boss look while the tab shows what the app last knew
        boss.info = boss.info.copy(allowLook = 0)
        main.findViewById<View>(R.id.ll_mine).performClick()
        val wallet = main.findViewById<View>(R.id.item_big_boss_property)
        // The tab first renders from the cached user, so the item is still visible at this point.
        assertEquals(View.VISIBLE, wallet.visibility)
        // Once the refreshed user reaches GlobalState, leaving the tab and coming back re-renders
        // it, and the item is then hidden.
        until { GlobalState.userInfo?.allowLook == 0 }
        main.findViewById<View>(R.id.ll_home).performClick()
        main.findViewById<View>(R.id.ll_mine).performClick()
        assertEquals(View.GONE, wallet.visibility)
    }

    @Test
    fun theWalletShowsTheMonthsIncomeAndAWithdrawalLowersTheBalance() {
        val account = user("钱包乙")
        // 60 from goods plus 40 of another type make 100 in total and in sales, while the goods
        // line shows only the 60.
        account.earns(60f)
        account.earns(40f, "SHENKAR_RECASH")
        // Without the payout profile there would be no bank account number to check on the
        // withdrawal.
        account.verified()
        val wallet = Robolectric.buildActivity(MyPropertyActivity::class.java).setup().get()
        until { wallet.text(R.id.tv_total_property) == "100.00" }
        assertEquals(listOf("+100.00", "100.00", "60.00"), listOf(wallet.text(R.id.tv_month_income), wallet.text(R.id.tv_sale_income),
            wallet.text(R.id.tv_goods_income)))
        wallet.findViewById<View>(R.id.tv_withdraw).performClick()
        until { wallet.supportFragmentManager.fragments.last() is WithdrawCashFragment }
        val page = wallet.supportFragmentManager.fragments.last().view!!
        page.findViewById<android.widget.EditText>(R.id.edit_amount).setText("40")
        page.tap(R.id.tv_confirm)
        // Withdrawing 40 of the 100 leaves 60 once the wallet page is back on top and has
        // reloaded.
        until { wallet.supportFragmentManager.fragments.last() is MyPropertyFragment && wallet.text(R.id.tv_total_property) == "60.00" }
        assertEquals("6222020200112233446", account.wallet.withdrawals.single().accountNumber)
    }

    @Test
    fun aDailySignInEarnsThePointsOfTheStreaksDay() {
        val account = user("签到丙")
        account.points(20, "签到", 2)
        // The screen receives the points through the integral extra, just as the mine tab passes
        // them.
        val screen = Robolectric.buildActivity(MyIntegralActivity::class.java, Intent().putExtra("integral", account.integral)).setup()
        val activity = screen.get()
        until { activity.findViewById<View>(R.id.group_sign).visibility == View.VISIBLE }
        activity.findViewById<View>(R.id.tv_sign_text).performClick()
        until { activity.supportFragmentManager.fragments.any { it.javaClass.simpleName == "SignInSuccessDialog" && it.view != null } }
        activity.supportFragmentManager.fragments.first { it.javaClass.simpleName == "SignInSuccessDialog" }.view!!.tap(R.id.tv_confirm)
        // Confirming adds 4 to the 20 already held; the backend account shows 24 at once, while
        // the screen's text has to be polled for.
        assertEquals(24, account.integral)
        until { activity.text(R.id.tv_integral) == "24" }
        // The screen is taken through pause, stop and destroy so that its lifecycle ends inside
        // the test.
        screen.pause().stop().destroy()
    }
}
