// Stand-in for the shop backend (stubs/server): addresses, points, and orders with their payment requests.
package shopbackend

import com.google.gson.Gson
import com.google.gson.JsonParser
import com.pribenor.weshoplib.model.AliPayInfo
import com.pribenor.weshoplib.model.MyOrderDetailInfo
import com.pribenor.weshoplib.model.OrderBiz
import com.pribenor.weshoplib.model.OrderData
import com.pribenor.weshoplib.model.OrderInfo
import com.pribenor.weshoplib.model.OrderProductInfo
import com.pribenor.weshoplib.model.ReceivingAddress
import com.pribenor.weshoplib.model.TempAttr
import com.pribenor.weshoplib.model.WxOrderPayData
import com.pribenor.weshoplib.model.WxOrderPayInfo
import java.net.URLEncoder
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Date
import java.util.UUID

private const val WAITING_PAY = 0
private const val WAITING_DELIVERY = 1
private const val PAY_WAY_POINTS = 2

internal fun ShopBackend.orderApi() {
    val addresses = HashMap<Int, MutableList<ReceivingAddress>>()
    var lastAddressId = 0
    var lastOrder = 0
    fun addresses(call: Call) = addresses.getOrPut(call.user().info.id) { ArrayList() }
    fun orders(call: Call) = call.user().orders

    /** The address from the form; with isDefault 1 it becomes the only default one. */
    fun keep(call: Call, id: Int) {
        val list = addresses(call)
        val isDefault = call.params["isDefault"]?.toIntOrNull() ?: 0
        if (isDefault == 1) list.forEach { it.isDefault = 0 }
        val address = ReceivingAddress(
            id, call.param("addressee"), call.param("phone"), call.param("address"),
            if (list.isEmpty()) 1 else isDefault, call.params["provId"]?.toIntOrNull() ?: -1,
            call.params["provName"].orEmpty(), call.params["cityId"]?.toIntOrNull() ?: -1,
            call.params["cityName"].orEmpty(), call.params["districtId"]?.toIntOrNull() ?: -1,
            call.params["districtName"].orEmpty()
        )
        val index = list.indexOfFirst { it.addressId == id }
        if (index >= 0) list[index] = address else list += address
    }

    get("/api/v1/address/list") { call -> addresses(call) }
    get("/api/v1/address/default") { call ->
        // no address yet: a blank one
        addresses(call).let { list -> list.firstOrNull { it.isDefault == 1 } ?: list.firstOrNull() } ?: ReceivingAddress()
    }
    post("/api/v1/address/save") { call ->
        val id = ++lastAddressId
        keep(call, id)
        addresses(call).first { it.addressId == id }
    }
    post("/api/v1/address/update") { call ->
        val id = call.param("addressId").toInt()
        if (addresses(call).none { it.addressId == id }) fail(MISSING_PARAM)
        keep(call, id)
    }
    post("/api/v1/address/delete") { call ->
        if (!addresses(call).removeIf { it.addressId.toString() == call.param("addressId") }) fail(MISSING_PARAM)
    }
    post("/api/v1/order/checkProdRegion") { call ->
        val address = addresses(call).firstOrNull { it.addressId.toString() == call.param("receiveId") } ?: fail(MISSING_PARAM)
        // the ids of the products that can't be sent there: unknown ones and those not sold in its province
        call.param("productIds").split(',').filter { id ->
            store.seed.products.none { it.id.toString() == id && it.regions?.contains(address.provId) != false }
        }
    }
    post("/api/v1/order/cartOrder") { call ->
        val account = call.user()
        val json = JsonParser().parse(call.param("post_json")).asJsonObject
        val address = addresses(call).firstOrNull { it.addressId == json["receiveId"].asInt } ?: fail(MISSING_PARAM)
        val sold = ArrayList<SeedProduct>()
        val products = json.getAsJsonArray("products").map { it.asJsonObject }.map { item ->
            val p = store.seed.products.firstOrNull { it.id == item["productId"].asInt } ?: fail(NO_PRODUCT)
            sold += p
            val attr = p.specification?.withPrice?.skuList?.firstOrNull { it.attrId.toString() == item["attrId"].asString }
            val np = p.specification?.outPrice?.skuList?.firstOrNull { it.npId.toString() == item["npId"].asString }
            val attrs = listOfNotNull(
                attr?.let { TempAttr(p.specification!!.withPrice.skuName, it.spec) },
                np?.let { TempAttr(p.specification!!.outPrice.skuName, it.spec) })
            val quantity = item["quantity"].asInt
            val price = attr?.salePrice ?: p.salePrice
            OrderProductInfo(p.name, p.smallImgUrl, price, quantity, if (attrs.isEmpty()) "" else Gson().toJson(attrs),
                price * quantity)
        }
        if (products.isEmpty()) fail(MISSING_PARAM)
        val amount = products.sumOf { it.productAmount.toDouble() }.toFloat()
        // points: 100 are 1 yuan, at most the order's amount
        val points = json["integral"].asInt
        if (points > account.integral) fail(NO_POINTS)
        if (points < 0 || points > Math.round(amount * 100)) fail(INVALID)
        if (points > 0) account.points(-points, "积分抵扣", 0)
        val actual = (Math.round(amount * 100) - points) / 100f
        val now = System.currentTimeMillis()
        val first = products.first()
        val order = MyOrderDetailInfo(
            if (actual == 0f) WAITING_DELIVERY else WAITING_PAY, "", "", 0, "", first.productName,
            first.productPrice, first.productPrice, first.productPrice, first.productPic, products.sumOf { it.productQuantity },
            actual, amount, SimpleDateFormat("yyyyMMddHHmmss").format(Date(now)) + "%04d".format(++lastOrder),
            if (actual == 0f) PAY_WAY_POINTS else payWay(json["paymentMethod"].asString), now,
            if (actual == 0f) now else 0, 0, address.addressee, address.phone,
            listOf(address.provName, address.cityName, address.districtName, address.address).joinToString("，"),
            points, products
        )
        orders(call).add(0, order)
        if (actual == 0f) {
            // paid with points alone: the rewards are earned now
            store.paid(account, order, sold)
            OrderBiz(order.orderNo, 0f)
        } else payRequest(order.orderNo, order.actualAmount, order.prdtName, json["paymentMethod"].asString)
    }
    post("/api/v1/order/list") { call ->
        val status = call.params["orderStatus"]?.toIntOrNull()
        val page = call.param("page").toInt()
        val size = call.param("size").toInt()
        val list = orders(call).filter { status == null || it.orderStatus == status }
        OrderData(list.size, ArrayList(list.drop((page - 1) * size).take(size).map {
            OrderInfo(it.orderTime, it.orderStatus, it.prdtName, it.price, it.realPrice, it.salePrice, it.smallImgUrl,
                it.quantity, it.actualAmount, it.orderNo, it.orderProducts)
        }))
    }
    post("/api/v1/order/orderDetail") { call ->
        orders(call).firstOrNull { it.orderNo == call.param("orderNo") } ?: fail(NO_ORDER)
    }
    post("/api/v1/order/orderPay") { call ->
        val order = orders(call).firstOrNull { it.orderNo == call.param("orderNo") && it.orderStatus == WAITING_PAY }
            ?: fail(NO_ORDER)
        payRequest(order.orderNo, order.actualAmount, order.prdtName, call.param("paymentMethod"))
    }
}

private fun payWay(method: String) = if (method == "wechatpay") 0 else 1

/**
 * What the app hands to the payment SDK for an order's amount: WeChat's pay request, signed as
 * WeChat signs (MD5 of the sorted fields and the merchant key), or Alipay's order string.
 */
internal fun payRequest(orderNo: String, amount: Float, subject: String, method: String): Any {
    val biz = OrderBiz(orderNo, amount)
    return if (method == "wechatpay") {
        // The prepayid is only "wx" followed by the order number. In WeChat Pay, the prepayid
        // comes back from its unified order call, and the app's pay request names that id.
        val fields = sortedMapOf(
            "appid" to "YOUR_WECHAT_APP_ID", "partnerid" to "1900000109", "prepayid" to "wx" + orderNo,
            "package" to "Sign=WXPay", "noncestr" to UUID.randomUUID().toString().replace("-", ""),
            "timestamp" to (System.currentTimeMillis() / 1000).toString()
        )
        val sign = md5(fields.entries.joinToString("&") { "${it.key}=${it.value}" } + "&key=shop-stand-in-key")
        WxOrderPayData(biz, WxOrderPayInfo(sign, fields.getValue("prepayid"), fields.getValue("partnerid"),
            fields.getValue("appid"), fields.getValue("package"), fields.getValue("timestamp"), fields.getValue("noncestr")))
    } else {
        val content = Gson().toJson(mapOf("out_trade_no" to orderNo, "total_amount" to "%.2f".format(amount),
            "subject" to subject, "product_code" to "QUICK_MSECURITY_PAY"))
        val fields = sortedMapOf("app_id" to "2021000000000000", "biz_content" to content, "charset" to "utf-8",
            "method" to "alipay.trade.app.pay", "timestamp" to SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date()),
            "version" to "1.0")
        // unsigned: the stand-in holds no merchant key of Alipay's
        AliPayInfo(biz, fields.entries.joinToString("&") {
            it.key + "=" + URLEncoder.encode(it.value, "UTF-8")
        })
    }
}

private fun md5(text: String) =
    MessageDigest.getInstance("MD5").digest(text.toByteArray()).joinToString("") { "%02X".format(it) }
