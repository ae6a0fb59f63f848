/*
 * Runs LoginRepo, UserInfoRepo, ProductRepo and CommonRepo against the backend served by
 * LoopbackServer. Each Response's body is read as JSON with a Gson that turns null strings into
 * empty ones. Verification codes are never guessed: after a send, code(phone) reads the value the
 * backend stored for that phone. The backend lives in the LoopbackServer object for the whole run,
 * so registrations carry over between tests; each test uses its own phone number and starts with
 * an empty auth token.
 */
package com.pribenor.weshoplib.repository

import com.google.gson.GsonBuilder
import com.pribenor.weshopandroid.Settled
import com.pribenor.weshoplib.Tool
import com.pribenor.weshoplib.model.BaseVo
import com.pribenor.weshoplib.model.HomepageBean
import com.pribenor.weshoplib.model.LoginVo
import com.pribenor.weshoplib.model.ProductDetailBean
import com.pribenor.weshoplib.model.ProductListBean
import com.pribenor.weshoplib.model.ProductTypeListBean
import com.pribenor.weshoplib.model.RegisterVo
import com.pribenor.weshoplib.model.UserBean
import com.pribenor.weshoplib.state.GlobalState
import com.prirovia.common.http.NullStringToEmptyAdapterFactory
import com.prirovia.common.http.Response
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The start, sign-in and home jobs through the app's Repos against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class ShopBackendRepoTest {
    @get:Rule
    val settled = Settled()

    private val gson = GsonBuilder().registerTypeAdapterFactory(NullStringToEmptyAdapterFactory()).create()

    /**
     * The reified T picks the model class; code() parses only the BaseVo envelope, so it works on
     * any reply.
     */
    private inline fun <reified T> Response.read(): T = gson.fromJson(data, T::class.java)

    private fun Response.code() = read<BaseVo>().code

    /** The code the stand-in printed for the phone. */
    private fun code(phone: String) = LoopbackServer.backend.store.codes.getValue(phone).value

    /**
     * Sends a code, registers with it and returns RegisterVo's data, which later tests use as an
     * auth token.
     */
    private fun register(phone: String, password: String): String {
        LoginRepo.sendVerificationCode(phone)
        return LoginRepo.register(phone, code(phone), password).read<RegisterVo>().data
    }

    @Before
    fun setUp() {
        Tool.init(RuntimeEnvironment.getApplication())
        // Starts the server and sets the app's domain to it, once per run.
        LoopbackServer.address
        // GlobalState outlives each test, so any token left by an earlier test is cleared.
        GlobalState.authToken = ""
    }

    @Test
    fun registerWithTheCodeThenLoginThenUserInfo() {
        val phone = "13900000001"
        // A phone that is not registered gets 200 here; the same check gives 500015 once it is
        // registered.
        assertEquals(200, LoginRepo.checkPhone(phone).code())
        LoginRepo.sendVerificationCode(phone)
        // The wrong code "000000" gives 500016, and the real code still works afterwards.
        assertEquals(500016, LoginRepo.register(phone, "000000", "abc123").code())
        val token = LoginRepo.register(phone, code(phone), "abc123").read<RegisterVo>().data
        assertEquals(500015, LoginRepo.checkPhone(phone).code())

        // needImproveProfile stays true until a nickname and avatar are set with the registration
        // token.
        assertTrue(LoginRepo.login(phone, "abc123").read<LoginVo>().data!!.needImproveProfile)
        assertEquals(200, LoginRepo.setNicknameAndAvatar("小明", token).code())
        val login = LoginRepo.login(phone, "abc123").read<LoginVo>().data!!
        assertFalse(login.needImproveProfile)
        // The login token replaces the empty one for the user-info call.
        GlobalState.authToken = login.token
        val user = UserInfoRepo.getUserInfo().read<UserBean>().data
        assertEquals(phone to "小明", user.phone to user.nickName)
    }

    @Test
    fun loginWithAWrongPasswordOrAnUnknownPhoneGetsTheServerError() {
        register("13900000002", "abc123")
        val wrong = LoginRepo.login("13900000002", "abc124").read<LoginVo>()
        assertEquals(500010 to "账号或密码错误", wrong.code to wrong.message)
        assertNull(wrong.data)
        // A phone that was never registered gives 500011, unlike a wrong password, which gives
        // 500010.
        assertEquals(500011, LoginRepo.login("13900000099", "abc123").code())
    }

    @Test
    fun aCallWithAnUnknownTokenGets4000() {
        // A token the backend never issued gives 4000 rather than user data.
        GlobalState.authToken = "no-such-token"
        assertEquals(4000, UserInfoRepo.getUserInfo().code())
    }

    @Test
    fun forgotPasswordChecksTheCodeBeforeTheNewPassword() {
        val phone = "13900000003"
        val token = register(phone, "abc123")
        assertEquals(500011, LoginRepo.sendVerificationCodeForget("13900000098").code())
        LoginRepo.sendVerificationCodeForget(phone)
        // Resetting before the code has been checked gives 500016, so checkVerifyCode has to come
        // first.
        assertEquals(500016, LoginRepo.resetPwd(phone, "xyz789").code())
        assertEquals(500016, LoginRepo.checkVerifyCode(phone, "000000").code())
        assertEquals(200, LoginRepo.checkVerifyCode(phone, code(phone)).code())
        assertEquals(200, LoginRepo.resetPwd(phone, "xyz789").code())

        // After the reset the old password gets 500010 and the new one works.
        assertEquals(500010, LoginRepo.login(phone, "abc123").code())
        assertEquals(200, LoginRepo.login(phone, "xyz789").code())
        GlobalState.authToken = token
        // The token from registration stops working after the password reset and gives 4000.
        assertEquals(4000, UserInfoRepo.getUserInfo().code())
    }

    @Test
    fun changingThePasswordNeedsTheCodeSentToTheUsersPhone() {
        val phone = "13900000004"
        GlobalState.authToken = register(phone, "abc123")
        // With no phone given, the code goes to the signed-in user's phone, which code(phone) then
        // reads.
        LoginRepo.sendVerificationCode()
        assertEquals(500016, LoginRepo.resetPassword("000000", "new456").code())
        assertEquals(200, LoginRepo.resetPassword(code(phone), "new456").code())
        assertEquals(200, LoginRepo.login(phone, "new456").code())
    }

    @Test
    fun theProductListFiltersByCategory() {
        val categories = ProductRepo.getProductTypeList().read<ProductTypeListBean>().data
        // Category "0" lists the products of every category.
        val all = ProductRepo.getProductList("0").read<ProductListBean>().data.products
        // The chosen category holds at least one product but not all of them, so a list that
        // ignores the filter would not match.
        val category = categories.first { c -> all.count { it.categoryId == c.id } in 1 until all.size }
        val filtered = ProductRepo.getProductList(category.id.toString()).read<ProductListBean>().data.products
        assertEquals(all.filter { it.categoryId == category.id }, filtered)
    }

    @Test
    fun theHomePageAndAProductDetailComeFromTheCatalogue() {
        val home = CommonRepo.getHomepageInfo().read<HomepageBean>().data
        val categories = ProductRepo.getProductTypeList().read<ProductTypeListBean>().data
        // The home page's categories must match the type list's ids and names in the same order.
        assertEquals(categories.map { it.id to it.name }, home.category.map { it.categoryId to it.categoryName })
        val product = ProductRepo.getProductList("0").read<ProductListBean>().data.products.first()
        val detail = ProductRepo.getProductDetail(product.id.toString()).read<ProductDetailBean>().data
        assertEquals(product.name to product.categoryId, detail.name to detail.categoryId)
        // An id not in the catalogue gives 500033.
        assertEquals(500033, ProductRepo.getProductDetail("999999").code())
    }
}
