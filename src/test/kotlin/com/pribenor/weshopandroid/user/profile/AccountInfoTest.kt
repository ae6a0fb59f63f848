/*
 * Checks the account screens of AccountInfoActivity in two ways. One test installs its own
 * LoopbackServer handler, which records each decoded request and answers success. The other tests
 * sign a new user in and fill the verification form through submitForm, which picks a bank by
 * running OpeningBankActivity and passing its result back. After submitting, the tests wait for
 * the status popup, and details() waits for the intent that the popup's right button starts. A
 * last test checks EmojiInputFilter on a bare EditText.
 */
package com.pribenor.weshopandroid.user.profile

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.pribenor.weshopandroid.Settled
import com.pribenor.weshopandroid.idleUntil
import com.pribenor.weshopandroid.ShopSession
import com.pribenor.weshopandroid.ShopSession.until
import com.pribenor.weshopandroid.product.layOut
import com.pribenor.weshopandroid.product.views
import com.pribenor.weshopandroid.user.profile.activity.AccountInfoActivity
import com.pribenor.weshopandroid.user.profile.activity.OpeningBankActivity
import com.pribenor.weshopandroid.user.profile.fragment.accountinfo.CommitPersonalAccountInfoFragment
import org.robolectric.Shadows.shadowOf
import com.pribenor.weshopandroid.user.profile.fragment.accountinfo.ModifyBankCardFragment
import com.pribenor.weshopandroid.user.profile.fragment.accountinfo.ShowAccountInfoFragment
import com.pribenor.weshopandroid.user.profile.util.EmojiInputFilter
import com.pribenor.weshoplib.Tool
import com.pribenor.weshoplib.model.ProfileInfo
import com.pribenor.weshoplib.repository.LoopbackServer
import com.pribenor.weshoplib.state.GlobalState
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.net.URLDecoder

/** Verifying the account (approved or rejected), its details, changing its bank card, and the emoji rule of the profile's fields. */
@RunWith(RobolectricTestRunner::class)
class AccountInfoTest {
    @get:Rule
    val settled = Settled()


    @Before
    fun setUp() {
        // Initialises Tool with the application before any activity of the test is built.
        Tool.init(RuntimeEnvironment.getApplication())
        LoopbackServer.address
    }

    @After
    fun tearDown() {
        // Clears the handler so a later test is not answered by this test's handler.
        LoopbackServer.handler = null
    }

    @Test
    fun theAccountChangesItsBankCardAndThenShowsTheNewOne() {
        GlobalState.authToken = "token-of-8"
        val posted = ArrayList<String>()
        // Records each request's path with its form body URL-decoded, so the Chinese values
        // compare as plain text, and replies with a success body.
        LoopbackServer.handler = {
            posted += it.requestURI.path + "?" + URLDecoder.decode(it.requestBody.readBytes().toString(Charsets.UTF_8), "UTF-8")
            LoopbackServer.reply(it, 200, """{"code":200,"message":"成功"}""".toByteArray())
        }
        // The profile is built positionally: the bank account, bank name and id card fields are
        // the ones checked and posted below.
        val profile = ProfileInfo(
            "13800000008", "", "张三", "private", "110101199001011234", "", "", "", "", "", "6222000011112222", "",
            "工商银行", "13800000008", "", "", "", "", 2, 0, "", 0, "", 0, ""
        )
        val intent = Intent(RuntimeEnvironment.getApplication(), AccountInfoActivity::class.java)
            .putExtra("accountNature", "private").putExtra("profileInfo", profile)
        val activity = Robolectric.buildActivity(AccountInfoActivity::class.java, intent).setup().get()
        // Each info row is an included layout, so the value is read from its own tv_item_value.
        fun value(row: Int) = activity.findViewById<View>(row).findViewById<TextView>(R.id.tv_item_value).text.toString()
        assertEquals("6222000011112222", value(R.id.item_bank_account))

        activity.findViewById<View>(R.id.tv_modify_bank_card).performClick()
        val modify = activity.findFragment(ModifyBankCardFragment::class.java).view!!
        // The change form starts with the name taken from the profile.
        assertEquals("张三", modify.findViewById<EditText>(R.id.edit_name).text.toString())
        modify.findViewById<EditText>(R.id.edit_bank_card_num).setText("6217000033334444")
        modify.findViewById<EditText>(R.id.choose_openbank).setText("建设银行")
        modify.findViewById<EditText>(R.id.edit_phone).setText("13800000009")
        modify.findViewById<View>(R.id.tv_commit).performClick()
        // Waits until the show fragment is on top again, which marks the change as done.
        idleUntil { activity.supportFragmentManager.fragments.last() is ShowAccountInfoFragment }

        // Exactly one request is made. Its name and id card come from the profile, and the card,
        // bank and phone come from the typed fields.
        assertEquals(listOf("/api/v1/profile/changeBankAccount?accountName=张三&idCard=110101199001011234" +
                "&bankAccount=6217000033334444&bankName=建设银行&reservedPhone=13800000009"), posted)
        // The shown details are updated to the new card and bank without another screen.
        assertEquals("6217000033334444", value(R.id.item_bank_account))
        assertEquals("建设银行", value(R.id.item_bank_name))
    }

    /** A new user's verification, submitted from the form. */
    private fun submit(idCard: String): AccountInfoActivity {
        // A fresh signed-in user, with no profile passed, opens the verification form.
        ShopSession.signIn()
        return Robolectric.buildActivity(AccountInfoActivity::class.java).setup().get().also { it.submitForm(idCard) }
    }

    /** Fills the form (no picture read by the stand-in's OCR: the user types), picks the bank from the list, submits. */
    private fun AccountInfoActivity.submitForm(idCard: String) {
        val activity = this
        val form = activity.findFragment(CommitPersonalAccountInfoFragment::class.java).view!!
        form.findViewById<EditText>(R.id.edit_name).setText("张三")
        form.findViewById<EditText>(R.id.edit_id_card).setText(idCard)
        form.findViewById<EditText>(R.id.edit_bank_card_num).setText("6217000033334448")
        form.findViewById<EditText>(R.id.edit_phone).setText("13800000008")
        // The bank field starts OpeningBankActivity for a result. The test builds that activity
        // itself from the recorded intent.
        form.findViewById<View>(R.id.choose_openbank).performClick()
        val pick = shadowOf(activity).nextStartedActivityForResult
        val banks = Robolectric.buildActivity(OpeningBankActivity::class.java, pick.intent).setup().get()
        // Waits until the bank list has loaded and laid out the wanted name.
        until { banks.layOut().views().any { it is TextView && it.text == "中国建设银行" } }
        (banks.layOut().views().first { it is TextView && it.text == "中国建设银行" }.parent as View).performClick()
        // The picker's result code and intent are handed back to the form as if the picker had
        // finished.
        shadowOf(activity).receiveResult(pick.intent, shadowOf(banks).resultCode, shadowOf(banks).resultIntent)
        form.findViewById<View>(R.id.tv_commit).performClick()
        // Submitting is judged done once the status popup shows.
        until { shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow?.isShowing == true }
    }

    /**
     * The popup is read afresh on each call, because a second submission shows a new one.
     */
    private fun popup() = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow!!.contentView

    /** The account's details, which the popup's right button opens once the profile is fetched again. */
    private fun AccountInfoActivity.details(): Intent {
        var next: Intent? = null
        // Started activities without the accountNature extra are taken off the queue and skipped
        // until the details intent appears.
        until { shadowOf(this).nextStartedActivity?.takeIf { it.hasExtra("accountNature") }?.also { next = it } != null }
        return next!!
    }

    @Test
    fun aVerificationTheChecksPassIsApprovedAndOpensTheAccountsDetails() {
        // This id number is expected to pass the checks.
        val activity = submit("110101199003077774")
        assertEquals("审核通过", popup().findViewById<TextView>(R.id.tv_certification_status).text.toString())
        popup().findViewById<View>(R.id.tv_right_btn).performClick()
        val next = activity.details()
        assertEquals("private", next.getStringExtra("accountNature"))
        val profile = next.getSerializableExtra("profileInfo") as ProfileInfo
        assertEquals(listOf("张三", "6217000033334448", "中国建设银行", 2),
            listOf(profile.realName, profile.settleBankAccount, profile.bankName, profile.authenticationStatus))
        // The activity also reports status 2 in its result intent.
        assertEquals(2, shadowOf(activity).resultIntent.getIntExtra("authenticationStatus", 0))
    }

    @Test
    fun anIdNumberWhoseCheckDigitIsWrongIsRejectedAndTheCorrectedOneIsSubmittedAgain() {
        // This id differs from the approved one only in its last digit.
        val activity = submit("110101199003077775")
        assertEquals("审核未通过", popup().findViewById<TextView>(R.id.tv_certification_status).text.toString())
        // 修改资料: the rejected details, and from them the form again
        popup().findViewById<View>(R.id.tv_right_btn).performClick()
        // The details screen is built from the intent the popup's button started.
        val details = Robolectric.buildActivity(AccountInfoActivity::class.java, activity.details()).setup().get()
        val modify = details.findViewById<TextView>(R.id.tv_modify_bank_card)
        assertEquals("修改资料", modify.text.toString())
        modify.performClick()
        // The form is submitted again from the details screen with the approved id.
        details.submitForm("110101199003077774")
        assertEquals("审核通过", popup().findViewById<TextView>(R.id.tv_certification_status).text.toString())
    }

    @Test
    fun emojiIsKeptOutOfTheTextFieldsAndEveryOtherCharacterStays() {
        val field = EditText(RuntimeEnvironment.getApplication())
        field.filters = arrayOf(EmojiInputFilter())
        // The emoji is dropped and the rest of the text stays.
        field.setText("张三😀")
        assertEquals("张三", field.text.toString())
        // The emoji, including the heart with its variation selector and the thumb with its tone
        // modifier, are removed whole, leaving ok!.
        field.append("ok❤️👍🏻!")
        assertEquals("张三ok!", field.text.toString())
        // Punctuation, spaces, brackets and CJK text all pass through unchanged.
        field.setText("No.1 路-_ (a)")
        assertEquals("No.1 路-_ (a)", field.text.toString())
    }
}
