// Stand-in for the shop backend (stubs/server): the HTTP front, its router and the reply envelope.
package shopbackend

import com.google.gson.GsonBuilder
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.Executors

// Reply codes the app knows (ErrorCodeUtil; 4000 = not signed in), with their messages.
const val OK = 200
const val NOT_SIGNED_IN = 4000
const val WRONG_PASSWORD = 500010
const val NO_ACCOUNT = 500011
const val PHONE_NOT_BOUND = 500012
const val NICKNAME_TAKEN = 500013
const val PHONE_TAKEN = 500015
const val WRONG_CODE = 500016
const val BAD_NICKNAME = 500023
const val NO_PRODUCT = 500033
const val MISSING_PARAM = 400
const val NOT_AGENT = 500025
const val INVALID = 500030
const val NO_POINTS = 500034
const val NO_ORDER = 500301
const val BAD_INVITE = 50210
const val WECHAT_TAKEN = 500001
const val NOT_READ = 500020
const val NOT_VERIFIED = 500024
const val OVER_BALANCE = 500036
const val NO_DETAIL = 500037
const val SIGNED_TODAY = 401

private val MESSAGES = mapOf(
    OK to "成功", NOT_SIGNED_IN to "请先登录", WRONG_PASSWORD to "账号或密码错误",
    NO_ACCOUNT to "账号不存在", PHONE_NOT_BOUND to "手机号未绑定", NICKNAME_TAKEN to "该昵称已存在",
    PHONE_TAKEN to "该手机号已经注册", WRONG_CODE to "验证码错误", BAD_NICKNAME to "非法昵称",
    NO_PRODUCT to "产品不存在", MISSING_PARAM to "缺少参数", NOT_AGENT to "你不能代理该产品", INVALID to "参数无效",
    NO_POINTS to "积分不足", NO_ORDER to "订单不存在", BAD_INVITE to "无效的邀请码",
    WECHAT_TAKEN to "该微信已绑定其他账号",
    NOT_READ to "无法识别图片，请手动填写", NOT_VERIFIED to "该帐号没有经过身份验证", OVER_BALANCE to "提现金额超出可提现余额",
    NO_DETAIL to "该订单不能查看详情", SIGNED_TODAY to "已签到"
)

class ApiError(val code: Int) : Exception(MESSAGES[code])

fun fail(code: Int): Nothing = throw ApiError(code)

/** One API call: its parameters (query string and form body) and the caller's token. */
class Call(val params: Map<String, String>, token: String?, store: Store) {
    /** The signed-in user, or null. */
    val user: Account? = store.accountByToken(token)

    /** The signed-in user; without a valid token the reply is 4000. */
    fun user(): Account = user ?: fail(NOT_SIGNED_IN)

    fun param(name: String): String = params[name]?.takeIf { it.isNotEmpty() } ?: fail(MISSING_PARAM)
}

/** A reply sent as it is (a picture), not in the envelope. */
class Raw(val bytes: ByteArray, val contentType: String)

private class Envelope(val code: Int, val message: String, val data: Any?)

/**
 * The backend's logic on [port]: API calls under /api/v1 answer {"code", "message", "data"}; a
 * request whose Host names the object storage goes to [storage].
 */
class ShopBackend(port: Int, seed: String = defaultSeed()) {
    val store = Store(seed, port)
    private val routes = HashMap<String, (Call) -> Any?>()
    private val gson = GsonBuilder().disableHtmlEscaping().create()

    init {
        accountApi()
        homeApi()
        storageApi()
        cartApi()
        orderApi()
        saleApi()
        agentApi()
        imApi()
        informationApi()
        shopApi()
        mineApi()
    }

    fun get(path: String, handler: (Call) -> Any?) {
        routes["GET $path"] = handler
    }

    fun post(path: String, handler: (Call) -> Any?) {
        routes["POST $path"] = handler
    }

    fun handle(exchange: HttpExchange) {
        try {
            val host = exchange.requestHeaders.getFirst("Host").orEmpty().substringBefore(':').lowercase()
            // the object storage, addressed by its host with or without the bucket
            if (host == store.storageHost || host == "${store.bucket}.${store.storageHost}") {
                synchronized(store) { storage(exchange) }
            } else {
                api(exchange)
            }
        } finally {
            exchange.close()
        }
    }

    private fun api(exchange: HttpExchange) {
        val params = HashMap<String, String>()
        readForm(exchange.requestURI.rawQuery, params)
        if (exchange.requestMethod == "POST") {
            readForm(exchange.requestBody.readBytes().toString(Charsets.UTF_8), params)
        }
        val route = routes[exchange.requestMethod + " " + exchange.requestURI.path]
        val token = exchange.requestHeaders.getFirst("Authorization")
        val envelope = synchronized(store) {
            try {
                when (route) {
                    null -> Envelope(404, "no such endpoint", null)
                    else -> {
                        val data = route(Call(params, token, store))
                        Envelope(OK, MESSAGES.getValue(OK), data.takeUnless { it == Unit })
                    }
                }
            } catch (e: ApiError) {
                Envelope(e.code, e.message.orEmpty(), null)
            } catch (e: Exception) {
                e.printStackTrace()
                Envelope(500, e.toString(), null)
            }
        }
        val raw = envelope.data as? Raw
        val body = raw?.bytes ?: gson.toJson(envelope).toByteArray()
        exchange.responseHeaders.set("Content-Type", raw?.contentType ?: "application/json; charset=utf-8")
        exchange.sendResponseHeaders(if (route == null) 404 else 200, body.size.toLong())
        exchange.responseBody.write(body)
    }

    private fun readForm(form: String?, into: MutableMap<String, String>) {
        // a name sent more than once gives its values joined by commas
        form?.split('&')?.filter { it.isNotEmpty() }?.forEach {
            val value = URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
            into.merge(URLDecoder.decode(it.substringBefore('='), "UTF-8"), value) { a, b -> "$a,$b" }
        }
    }

    companion object {
        fun defaultSeed(): String = ShopBackend::class.java.getResource("seed.json")!!.readText()
    }
}

/** Starts the stand-in on 127.0.0.1; the first argument is the port (default 20107). */
fun main(args: Array<String>) {
    val server = HttpServer.create(InetSocketAddress("127.0.0.1", args.firstOrNull()?.toInt() ?: 20107), 0)
    val backend = ShopBackend(server.address.port)
    server.createContext("/") { backend.handle(it) }
    server.executor = Executors.newCachedThreadPool()
    server.start()
    val port = server.address.port
    println("[shop backend] stand-in at http://127.0.0.1:$port, storage at http://${backend.store.storageHost}:$port")
}
