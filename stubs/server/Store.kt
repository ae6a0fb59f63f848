// Stand-in for the shop backend (stubs/server): its data, seeded from seed.json, grown by the app's calls.
package shopbackend

import com.google.gson.Gson
import com.google.gson.JsonParser
import com.pribenor.weshoplib.model.BannerData
import com.pribenor.weshoplib.model.ApplyCardRecord
import com.pribenor.weshoplib.model.CheckUpdateInfo
import com.pribenor.weshoplib.model.CounterRecords
import com.pribenor.weshoplib.model.MyOrderDetailInfo
import com.pribenor.weshoplib.model.MyTaskData
import com.pribenor.weshoplib.model.OSSTokenInfo
import com.pribenor.weshoplib.model.OpenBankList
import com.pribenor.weshoplib.model.ProductPolicy
import com.pribenor.weshoplib.model.ProductSpecificationData
import com.pribenor.weshoplib.model.ProductTypeInfo
import com.pribenor.weshoplib.model.SigDataSub
import com.pribenor.weshoplib.model.SigDate
import com.pribenor.weshoplib.model.SuperCodeProgressData
import com.pribenor.weshoplib.model.UserInfo
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.Base64
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import javax.imageio.ImageIO

/** The contents of seed.json. */
class Seed(
    val storage: StorageSettings,
    val inviteUrl: String,
    /** The app's current version (a release replaces it). */
    var version: CheckUpdateInfo,
    val categories: List<ProductTypeInfo>,
    val suppliers: List<SeedSupplier>,
    val banners: List<BannerData>,
    val products: List<SeedProduct>,
    val banks: List<OpenBankList>,
    val shareTexts: List<SeedShareText>,
    val information: SeedInformation,
    val counterBanners: List<CounterRecords>,
    /** The price of one super code. */
    val superCodePrice: Float,
    val promotion: SeedPromotion,
    val tasks: List<MyTaskData>,
    /** The rates (percent) of the taxes withheld from a withdrawal. */
    val withdrawalTax: TaxRates,
    val accounts: List<SeedAccount>
)

class TaxRates(val individualIncomeTax: Float, val vat: Float)

/**
 * An account of seed.json: who it is, the products it sells, the superior it signed under for each supplier
 * (supplierId to agentId) and its super codes in stock (productId to count).
 */
class SeedAccount(
    val id: Int, val phone: String, val password: String, val nickName: String, val avatar: String,
    val signature: String, val agentType: String, val extendType: Int, val allowLook: Int,
    val products: List<Int>?, val superiors: Map<Int, Int>?, val stock: Map<Int, Int>?
)

/** My shop's promotion banner, the page of a promoter's data, and a product's policy page and agent's sales chart page. */
class SeedPromotion(val banner: String, val dataUrl: String, val chartUrl: String, val policyUrl: String)

/** The object storage's host name (see stubs/server/hosts) and its one bucket. */
class StorageSettings(val host: String, val bucket: String)

class SeedSupplier(
    val supplierId: Int, val name: String, val icon: String, val img: String, val msg: String,
    val displayImg: String, val link: String
)

class SeedProduct(
    val id: Int, val name: String, val categoryId: Int, val supplierId: Int, val productType: String,
    val imgUrl: String, val smallImgUrl: String, val images: List<String>,
    val price: Float, val salePrice: Float, val signPrice: Float, val titlePrice: String, val titleTag: String,
    val tag: String, val description: String, val introduction: String, val shareUrl: String, val shareBuy: String,
    val signType: String, val agreementLink: String, val preferentialQuantity: Int,
    val createDate: Long, val lastModifiedDate: Long,
    val specification: ProductSpecificationData?,
    /** Its reward and offer (the operator may change them). */
    var policy: ProductPolicy?,
    /** The provinces it is sold to (their codes); without them, everywhere. */
    val regions: List<Int>?
)

/** A user; info is what user/info answers. */
class Account(val uuid: String, var passwordHash: String, var info: UserInfo) {
    /** Sign-ins so far (register and login each count one). */
    var signIns = 0

    /** Ids of the products this user sells (filled by the sign endpoints, through [sign]). */
    val products = HashSet<Int>()

    /** When this user signed each product it sells (ms), by product (none for those of the seed). */
    val signedAt = HashMap<Int, Long>()

    /** Signs the product; its time is kept from the first signing. */
    fun sign(productId: Int) {
        if (products.add(productId)) signedAt[productId] = System.currentTimeMillis()
    }

    /** Ids of the products whose contract this user signed, under review. */
    val contracts = HashSet<Int>()

    /** The superior agent's id under each supplier this user signed (supplierId to agentId). */
    val superiors = HashMap<Int, Int>()

    /** Points; at checkout 100 are 1 yuan. */
    var integral = 0

    /** Orders, newest first. */
    val orders = ArrayList<MyOrderDetailInfo>()

    /** Ids of the agents this user follows. */
    val follows = LinkedHashSet<Int>()

    /** When this user last signed in (ms). */
    var lastLogin = 0L

    /** Super codes in stock, by product. */
    val stock = HashMap<Int, Int>()

    /** Credit card applications made through the user's links, newest first. */
    val applyCards = ArrayList<ApplyCardRecord>()

    /** Merchants registering with the user's super codes, newest first. */
    val registrations = ArrayList<SuperCodeProgressData>()

    /** The shares this user reported, oldest first: ET3 an invitation, ET4 a product. */
    val shares = ArrayList<String>()

    /** Income, withdrawals, points records, tasks and the verified profile (MineApi.kt). */
    val wallet = Wallet()
}

class Code(val value: String, val sentAt: Long)

class StoredObject(val bytes: ByteArray, val contentType: String, val etag: String)

class Store(seedText: String, port: Int) {
    val seed: Seed
    val storageHost: String
    val bucket: String

    /** The address of the bucket's objects. */
    val storageUrl: String

    init {
        val storage = JsonParser().parse(seedText).asJsonObject.getAsJsonObject("storage")
        storageHost = storage["host"].asString
        bucket = storage["bucket"].asString
        storageUrl = "http://$bucket.$storageHost:$port"
        seed = Gson().fromJson(seedText.replace("{storage}", storageUrl), Seed::class.java)
    }

    val accounts = LinkedHashMap<Int, Account>()
    private val tokens = HashMap<String, Int>()

    /** The last code sent to each phone; the console shows it too. */
    val codes = HashMap<String, Code>()

    /** When each phone's code was checked by verifyCode (the forgot-password flow's first step). */
    val verified = HashMap<String, Long>()

    val objects = HashMap<String, StoredObject>()

    /** The information feed's posts, newest first (InformationApi.kt): the seed's approved ones, then those written. */
    internal val posts = ArrayList(seed.information.posts.sortedByDescending { it.createDate }.map { Post(it, 2) })

    init {
        // the pictures the seed names: a plain square each, its colour from its name, so that they tell apart
        Regex("\\{storage}/([^\",]+\\.png)").findAll(seedText).forEach { picture ->
            val image = BufferedImage(120, 120, BufferedImage.TYPE_INT_RGB)
            image.setRGB(0, 0, 120, 120, IntArray(120 * 120) { picture.value.hashCode() and 0xBFBFBF }, 0, 120)
            putObject(picture.groupValues[1], ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray(), "image/png")
        }
    }

    /** Storage access key ids handed out, with their expiry in seconds. */
    private val keys = HashMap<String, Long>()
    private val random = SecureRandom()
    private val imSecret = randomHex(32)

    fun accountByPhone(phone: String): Account? = accounts.values.firstOrNull { it.info.phone == phone }

    fun accountByToken(token: String?): Account? = tokens[token]?.let { accounts[it] }

    fun addAccount(phone: String, password: String, id: Int = 1000 + accounts.size + 1): Account {
        val uuid = randomHex(16)
        val info = UserInfo(
            id, "", "", 0, "", "", 0, phone, "${seed.inviteUrl}?uuid=$uuid", 0, 0,
            agentType = "AGENT", isBindWeixin = 0, weixinNickname = ""
        )
        return Account(uuid, hash(uuid, password), info).also { accounts[id] = it }
    }

    init {
        // the accounts of seed.json, with their own ids (those made later are numbered from 1000 on)
        for (a in seed.accounts) {
            val account = addAccount(a.phone, a.password, a.id)
            account.info = account.info.copy(nickName = a.nickName, avatar = a.avatar, signature = a.signature,
                agentType = a.agentType, extendType = a.extendType, allowLook = a.allowLook)
            account.products += a.products.orEmpty()
            account.superiors += a.superiors.orEmpty()
            account.stock += a.stock.orEmpty()
        }
    }

    fun passwordIs(account: Account, password: String) = hash(account.uuid, password) == account.passwordHash

    /** A new password; the account's tokens stop working. */
    fun setPassword(account: Account, password: String) {
        account.passwordHash = hash(account.uuid, password)
        tokens.values.removeAll { it == account.info.id }
    }

    /** Issues a token for the account. */
    fun signIn(account: Account): String {
        account.signIns++
        account.lastLogin = System.currentTimeMillis()
        return randomHex(16).also { tokens[it] = account.info.id }
    }

    /** Makes a code for the phone and prints it (the SMS gateway's part). */
    fun sendCode(phone: String) {
        val code = (100000 + random.nextInt(900000)).toString()
        codes[phone] = Code(code, System.currentTimeMillis())
        println("[shop backend] verification code for $phone: $code")
    }

    /** Checks and uses up the phone's code: it must match and be at most 10 minutes old. */
    fun useCode(phone: String, code: String) {
        val sent = codes[phone]
        if (sent == null || sent.value != code || System.currentTimeMillis() - sent.sentAt > CODE_LIFE) {
            fail(WRONG_CODE)
        }
        codes.remove(phone)
    }

    fun issueStorageKey(): OSSTokenInfo {
        val expiration = System.currentTimeMillis() / 1000 + 3600
        val key = OSSTokenInfo(bucket, "STS." + randomHex(8), randomHex(16), randomHex(32), expiration)
        keys[key.accessKeyId] = expiration
        return key
    }

    fun storageKeyValid(accessKeyId: String) = (keys[accessKeyId] ?: 0) > System.currentTimeMillis() / 1000

    fun putObject(key: String, bytes: ByteArray, contentType: String): StoredObject {
        val etag = MessageDigest.getInstance("MD5").digest(bytes).joinToString("") { "%02X".format(it) }
        return StoredObject(bytes, contentType, etag).also { objects[key] = it }
    }

    /** The IM user signature: an HMAC of the user's IM id and its validity. */
    fun imSig(account: Account): SigDate {
        val initTime = (System.currentTimeMillis() / 1000).toInt()
        val expireTime = 180 * 24 * 3600
        val mac = Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec(imSecret.toByteArray(), "HmacSHA256")) }
        val sig = Base64.getUrlEncoder().withoutPadding()
            .encodeToString(mac.doFinal("${account.uuid}:$initTime:$expireTime".toByteArray()))
        return SigDate(account.uuid, SigDataSub("", sig, expireTime, initTime))
    }

    private fun hash(salt: String, password: String) =
        hex(MessageDigest.getInstance("SHA-256").digest((salt + password).toByteArray()))

    private fun randomHex(bytes: Int) = hex(ByteArray(bytes).also { random.nextBytes(it) })

    private fun hex(bytes: ByteArray) = bytes.joinToString("") { "%02x".format(it) }

    private companion object {
        const val CODE_LIFE = 10 * 60 * 1000L
    }
}
