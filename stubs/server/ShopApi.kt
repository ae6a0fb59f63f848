// Stand-in for the shop backend (stubs/server): my shop and its pages (salesmen, stock and super codes, small
// counters, business progress), the mini-program codes, other shops with their posts, and the recruit list.
package shopbackend

import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.pribenor.weshoplib.model.ApplyCardRecordData
import com.pribenor.weshoplib.model.ApplyCardTotalInfo
import com.pribenor.weshoplib.model.AgentProductInfo
import com.pribenor.weshoplib.model.CategoryInfo
import com.pribenor.weshoplib.model.CounterBanenerList
import com.pribenor.weshoplib.model.CounterBannerData
import com.pribenor.weshoplib.model.CounterData
import com.pribenor.weshoplib.model.CounterInfo
import com.pribenor.weshoplib.model.CounterProductInfo
import com.pribenor.weshoplib.model.CurPolicyData
import com.pribenor.weshoplib.model.HomeList
import com.pribenor.weshoplib.model.MiniProgramData
import com.pribenor.weshoplib.model.MyAgentBrandInfo
import com.pribenor.weshoplib.model.MyAgentData
import com.pribenor.weshoplib.model.MyAgentDataInfo
import com.pribenor.weshoplib.model.MyCounterData
import com.pribenor.weshoplib.model.MyCounterRecord
import com.pribenor.weshoplib.model.MyCouterList
import com.pribenor.weshoplib.model.MyRepertoryData
import com.pribenor.weshoplib.model.MySaleManData
import com.pribenor.weshoplib.model.MySaleManInfo
import com.pribenor.weshoplib.model.MySalemanAgentProduct
import com.pribenor.weshoplib.model.MyShopData
import com.pribenor.weshoplib.model.RecruitProductData
import com.pribenor.weshoplib.model.SaleManDetail
import com.pribenor.weshoplib.model.ShopDetailInfo
import com.pribenor.weshoplib.model.SuperCodeData
import com.pribenor.weshoplib.model.SuperCodeRecordData
import com.pribenor.weshoplib.model.SuperCodeRecordInfo
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import javax.imageio.ImageIO

const val SHORT_OF_STOCK = 500302

/** A super code purchase order: [quantity] codes of [productId] bought from [superiorId] (0: the supplier). */
private class Purchase(
    val buyer: Int, val productId: Int, val superiorId: Int, val quantity: Int, val price: Float, val time: Long
)

private class Counter(
    val id: Long, var title: String, var remark: String, var image: String, var products: List<Int>, var discount: Float
)

private fun month(time: Long) = SimpleDateFormat("yyyy-MM").format(Date(time))

/** A QR code of [text] as a PNG picture. */
internal fun qrPng(text: String): ByteArray {
    val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240)
    val image = BufferedImage(matrix.width, matrix.height, BufferedImage.TYPE_INT_RGB)
    for (x in 0 until matrix.width) for (y in 0 until matrix.height) {
        image.setRGB(x, y, if (matrix[x, y]) 0x000000 else 0xFFFFFF)
    }
    return ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
}

internal fun ShopBackend.shopApi() {
    val seed = store.seed
    val purchases = ArrayList<Purchase>()
    val counters = HashMap<Int, MutableList<Counter>>()
    var lastCounter = 0L
    val miniShops = HashMap<Int, MiniProgramData>()
    // super codes handed out and not yet marked sent: serial to (owner, product)
    val pendingCodes = LinkedHashMap<String, Pair<Int, Int>>()
    var lastSerial = 0

    fun product(id: Int) = seed.products.firstOrNull { it.id == id } ?: fail(NO_PRODUCT)
    fun supplier(id: Int) = seed.suppliers.first { it.supplierId == id }
    fun agent(id: String) = store.accounts[id.toIntOrNull()] ?: fail(NO_ACCOUNT)
    fun salesmen(me: Account, supplierId: Int? = null) = store.accounts.values.filter { a ->
        a.superiors.any { it.value == me.info.id && (supplierId == null || it.key == supplierId) }
    }
    // codes bought: by [buyer] from [seller], of the supplier's products, in [inMonth] ("yyyy-MM") when given
    fun bought(buyer: Int? = null, seller: Int? = null, productIds: Collection<Int>? = null, inMonth: String? = null) =
        purchases.filter {
            (buyer == null || it.buyer == buyer) && (seller == null || it.superiorId == seller) &&
                (productIds == null || it.productId in productIds) && (inMonth == null || month(it.time) == inMonth)
        }.sumOf { it.quantity }
    fun supplierProducts(supplierId: Int) = seed.products.filter { it.supplierId == supplierId }.map { it.id }
    fun thisMonth() = month(System.currentTimeMillis())

    fun agentData(p: SeedProduct, account: Account): MyAgentDataInfo {
        val s = supplier(p.supplierId)
        val mine = listOf(p.id)
        val progress = if (p.productType == "SHENKAR") account.applyCards.size else account.registrations.size
        // signed when the account signed it (the seed's accounts: when the product was listed)
        return MyAgentDataInfo(
            p.categoryId, p.smallImgUrl, p.name, p.id, account.signedAt[p.id] ?: p.createDate, p.policy?.policyTitle.orEmpty(),
            p.price, if (p.productType == "POS") seed.superCodePrice else p.salePrice, s.name, p.productType,
            p.shareBuy, p.description, s.msg, "${p.shareUrl}&inviteCode=${inviteCode(account, p.id)}", s.img,
            bought(seller = account.info.id, productIds = mine),
            bought(seller = account.info.id, productIds = mine, inMonth = thisMonth()),
            account.stock[p.id] ?: 0, p.agreementLink, "${seed.promotion.policyUrl}?proId=${p.id}", "${seed.promotion.chartUrl}?uuid=${account.uuid}&proId=${p.id}",
            account.superiors[p.supplierId] ?: 0, progress, p.signType, p.titlePrice, p.titleTag, p.id, p.name
        )
    }
    // the user's products of the category (-1 or none: all)
    fun myProducts(call: Call, account: Account) = seed.products.filter { p ->
        p.id in account.products && (call.params["categoryId"] ?: "-1").let { it == "-1" || it == p.categoryId.toString() }
    }

    // my shop
    get("/api/v1/shop/myshop") { call ->
        val me = call.user()
        val factory = me.info.agentType == "FACTORY"
        MyShopData(
            me.info.agentType, salesmen(me).size, me.products.size, me.info.nickName,
            purchases.count { it.superiorId == me.info.id && month(it.time) == thisMonth() },
            if (factory) 0 else 1, seed.inviteUrl, seed.promotion.banner, "${seed.promotion.dataUrl}?uuid=${me.uuid}"
        )
    }
    get("/api/v1/product/miniCode") { call ->
        // the mini program's page of the shop (type 1), of one of its counters (type 2) or, without a type, of a product
        // the user sells (proId)
        val me = call.user()
        val page = "pages/index/index?agentId=${me.uuid}"
        when (call.params["type"]) {
            null -> {
                val id = call.param("proId")
                if (me.products.none { it.toString() == id }) fail(NOT_AGENT)
                Raw(qrPng("$page&proId=$id"), "image/png")
            }
            "1" -> Raw(qrPng(page), "image/png")
            "2" -> {
                val id = call.param("counterId")
                counters[me.info.id].orEmpty().firstOrNull { it.id.toString() == id } ?: fail(INVALID)
                Raw(qrPng("$page&counterId=$id"), "image/png")
            }
            else -> fail(INVALID)
        }
    }
    get("/api/v1/miniShop") { call -> miniShops[call.user().info.id] }
    post("/api/v1/miniShopSave") { call ->
        val me = call.user()
        miniShops[me.info.id] = MiniProgramData(me.info.id, me.info.id.toLong(), call.params["notice"].orEmpty(),
            call.param("signImg"))
        Unit
    }

    // salesmen: the users signed under me, with the codes they bought from me
    get("/api/v1/shop/mySalesHome") { call ->
        val me = call.user()
        val categoryId = call.params["categoryId"] ?: "-1"
        val mine = seed.products.filter { it.id in me.products && (categoryId == "-1" || it.categoryId.toString() == categoryId) }
        mine.map { it.supplierId }.distinct().map { id ->
            val s = supplier(id)
            val first = mine.first { it.supplierId == id }
            MyAgentBrandInfo(
                s.name, s.icon, bought(seller = me.info.id, productIds = supplierProducts(id), inMonth = thisMonth()),
                salesmen(me, id).size, id, s.msg, "${first.shareUrl}&inviteCode=${inviteCode(me, first.id)}"
            )
        }
    }
    post("/api/v1/shop/mySales") { call ->
        // sort "rank": by the codes bought in the month ("yyyy-MM"), most first; else as they signed
        val me = call.user()
        val supplierId = call.param("supplierId").toInt()
        val page = call.param("page").toInt()
        val size = call.param("size").toInt()
        val monthly = call.params["monthly"].orEmpty().ifEmpty { null }
        val products = supplierProducts(supplierId)
        var list = salesmen(me, supplierId).filter { it.info.nickName.contains(call.params["nickName"].orEmpty()) }.map {
            val volume = bought(it.info.id, me.info.id, products, monthly)
            MySaleManInfo(
                it.info.id, it.info.nickName, it.info.avatar, volume, 0f, it.lastLogin,
                it.info.provinceName + it.info.cityName, it.uuid, it.info.phone, it.info.nickName
            )
        }
        if (call.params["sort"] == "rank") list = list.sortedByDescending { it.wholesaleVolume }
        MySaleManData(list.size, list.drop((page - 1) * size).take(size))
    }
    get("/api/v1/shop/salesmanDetail") { call ->
        val me = call.user()
        val agent = agent(call.param("agentId"))
        val suppliers = agent.superiors.filter { it.value == me.info.id }.keys
        if (suppliers.isEmpty()) fail(INVALID)
        val products = seed.products.filter { it.id in agent.products && it.supplierId in suppliers }.map {
            MySalemanAgentProduct(it.id.toString(), it.name, bought(agent.info.id, me.info.id, listOf(it.id)), it.smallImgUrl,
                bought(agent.info.id, me.info.id, listOf(it.id), thisMonth()))
        }
        val i = agent.info
        SaleManDetail(i.provinceName, i.cityName, i.phone, 0f, i.nickName, i.nickName, i.avatar, 0f, i.email, products)
    }

    // stock: the super codes of the POS products I sell
    get("/api/v1/shop/stock") { call ->
        val me = call.user()
        val mine = seed.products.filter { it.id in me.products && it.productType == "POS" }
        val categories = mine.map { it.categoryId }.distinct().map { id -> seed.categories.first { it.id == id } }
        val categoryId = call.params["categoryId"] ?: "-1"
        MyRepertoryData(
            ArrayList(categories.map { CategoryInfo(it.id, it.name) }),
            ArrayList(mine.filter { categoryId == "-1" || it.categoryId.toString() == categoryId }.map { agentData(it, me) })
        )
    }
    post("/api/v1/order/superCode") { call ->
        // codes are bought from my superior for the product's supplier, who must hold enough, or from the supplier
        val me = call.user()
        val p = product(call.param("productId").toInt())
        if (p.id !in me.products || p.productType != "POS") fail(NOT_AGENT)
        val quantity = call.param("quantity").toInt()
        if (quantity <= 0 || call.param("price").toFloat() != seed.superCodePrice) fail(INVALID)
        val superiorId = me.superiors[p.supplierId] ?: 0
        if (superiorId != 0 && (store.accounts[superiorId]?.stock?.get(p.id) ?: 0) < quantity) fail(SHORT_OF_STOCK)
        val now = System.currentTimeMillis()
        purchases += Purchase(me.info.id, p.id, superiorId, quantity, seed.superCodePrice, now)
        // no payment comes back to the stand-in: the order stays unpaid
        payRequest("SC" + SimpleDateFormat("yyyyMMddHHmmss").format(Date(now)) + "%04d".format(purchases.size),
            quantity * seed.superCodePrice, "${p.name} 超级码", call.param("paymentMethod"))
    }
    get("/api/v1/supercode/getHistoryRecord") { call ->
        val me = call.user()
        val page = call.param("page").toInt()
        val size = call.param("size").toInt()
        val list = purchases.filter { it.buyer == me.info.id && it.productId.toString() == call.param("productId") }.reversed()
        SuperCodeRecordData(list.size, ArrayList(list.drop((page - 1) * size).take(size).map {
            SuperCodeRecordInfo(it.quantity, SimpleDateFormat("yyyy-MM-dd HH:mm").format(Date(it.time)), it.price,
                it.quantity * it.price)
        }))
    }
    post("/api/v1/supercode/acquireCode") { call ->
        // up to quantity codes from the stock not yet handed out, each a QR picture in the storage
        val me = call.user()
        var wanted = call.param("quantity").toInt()
        val codes = ArrayList<SuperCodeData>()
        for ((productId, count) in me.stock) {
            val free = count - pendingCodes.values.count { it == me.info.id to productId }
            repeat(minOf(free, wanted)) {
                val serial = "SC%08d".format(++lastSerial)
                pendingCodes[serial] = me.info.id to productId
                store.putObject("supercode/$serial.png", qrPng("${seed.inviteUrl}?superCode=$serial"), "image/png")
                codes += SuperCodeData("${store.storageUrl}/supercode/$serial.png", serial)
                wanted--
            }
        }
        codes
    }
    post("/api/v1/supercode/modifyState") { call ->
        // the codes were sent: they leave the stock
        val me = call.user()
        val serials = call.param("serialNo").split(',')
        if (serials.any { pendingCodes[it]?.first != me.info.id }) fail(INVALID)
        serials.forEach { me.stock.merge(pendingCodes.remove(it)!!.second, -1, Int::plus) }
    }

    // small counters: at most three a user, each of two to four of the goods the user sells
    fun counterOf(me: Account, id: String) = counters[me.info.id].orEmpty().firstOrNull { it.id.toString() == id } ?: fail(INVALID)
    fun counterProducts(call: Call, me: Account): List<Int> {
        val ids = call.param("prods").split(',').map { it.toIntOrNull() ?: fail(INVALID) }
        if (ids.size !in 2..4 || ids.any { it !in me.products }) fail(INVALID)
        return ids
    }
    fun rate(ids: List<Int>) = ids.map { product(it) }.sumOf { (it.policy?.policy ?: 0f).toDouble() }.toFloat()
    fun keepCounter(call: Call, me: Account, counter: Counter?): Unit {
        val ids = counterProducts(call, me)
        val discount = call.param("unitDiscount").toFloatOrNull() ?: fail(INVALID)
        if (discount < 0 || discount > rate(ids)) fail(INVALID)
        val title = call.param("counterTitle")
        val remark = call.param("remark")
        val image = call.param("counterImage")
        if (counter == null) {
            val list = counters.getOrPut(me.info.id) { ArrayList() }
            if (list.size >= 3) fail(INVALID)
            list += Counter(++lastCounter, title, remark, image, ids, discount)
        } else {
            counter.title = title; counter.remark = remark; counter.image = image; counter.products = ids
            counter.discount = discount
        }
    }
    get("/api/v1/productCounter/findByPage") { call ->
        val me = call.user()
        val size = call.param("pageSize").toInt()
        val page = call.param("pageIndex").toInt()
        MyCounterData(MyCouterList(ArrayList(counters[me.info.id].orEmpty().drop((page - 1) * size).take(size).map { c ->
            val ps = c.products.map { product(it) }
            MyCounterRecord(
                c.id, c.title, c.remark, ps.joinToString(",") { it.smallImgUrl }, ps.size, c.image,
                ps.sumOf { it.price.toDouble() }.toFloat(), ps.sumOf { (it.salePrice - c.discount).toDouble() }.toFloat(),
                c.discount
            )
        })))
    }
    get("/api/v1/productCounter/selectBannerForXzg") { call ->
        val size = call.param("pageSize").toInt()
        CounterBannerData(CounterBanenerList(ArrayList(seed.counterBanners.drop((call.param("pageIndex").toInt() - 1) * size).take(size))))
    }
    post("/api/v1/productCounter/saveCounter") { call -> keepCounter(call, call.user(), null) }
    post("/api/v1/productCounter/updateCounterById") { call ->
        val me = call.user()
        keepCounter(call, me, counterOf(me, call.param("counterId")))
    }
    get("/api/v1/productCounter/delById") { call ->
        val me = call.user()
        counters[me.info.id]!!.remove(counterOf(me, call.param("counterId")))
        Unit
    }
    post("/api/v1/productCounter/getCounterById") { call ->
        val c = counterOf(call.user(), call.param("counterId"))
        CounterData(CounterInfo(c.id, c.title, c.remark, c.image, c.discount, ArrayList(c.products.map { product(it) }.map {
            CounterProductInfo(it.smallImgUrl, it.name, it.titleTag, it.id.toLong(), it.titlePrice)
        })))
    }
    get("/api/v1/productCounter/orderBy") { call ->
        // "id:place;id:place": the user's counters in their new places
        val me = call.user()
        val list = counters[me.info.id] ?: fail(INVALID)
        val places = call.param("orderData").split(';').associate {
            it.substringBefore(':') to (it.substringAfter(':').toIntOrNull() ?: fail(INVALID))
        }
        if (places.keys != list.map { it.id.toString() }.toSet()) fail(INVALID)
        list.sortBy { places.getValue(it.id.toString()) }
    }
    get("/api/v1/productCounter/getPolicyForXzg") { call ->
        // the rewards of the counter's products: what one sale of the counter earns, the cap of its discount
        CurPolicyData(rate(call.param("prods").split(',').map { it.toIntOrNull() ?: fail(INVALID) }))
    }

    // agent products, performance and business progress
    post("/api/v1/shop/acquireAgentPro") { call ->
        val me = call.user()
        MyAgentData(ArrayList(myProducts(call, me).map { agentData(it, me) }))
    }
    get("/api/v1/shop/recruit") { call ->
        // the products I sell, to recruit salesmen for
        val me = call.user()
        RecruitProductData(ArrayList(myProducts(call, me).map { agentData(it, me) }))
    }
    get("/api/v1/promotion/share") { call ->
        // a share that went out: ET3 an invitation, ET4 a product
        val me = call.user()
        if (call.param("type") !in listOf("ET3", "ET4")) fail(INVALID)
        me.shares += call.param("type")
        Unit
    }
    post("/api/v1/credituser/getCheckCountByAgentId") { call ->
        val cards = call.user().applyCards
        ApplyCardTotalInfo(cards.size, cards.count { it.state == 1 }, cards.count { it.state == 2 }, cards.count { it.state == 3 })
    }
    post("/api/v1/credituser/getCreditUserByAgentId") { call ->
        val status = call.params["status"].orEmpty()
        val page = call.param("page").toInt()
        val size = call.param("size").toInt()
        val list = call.user().applyCards.filter { status.isEmpty() || it.state.toString() == status }
        ApplyCardRecordData(list.size, list.drop((page - 1) * size).take(size).toMutableList())
    }
    get("/api/v1/mercRegist/getCheckData") { call -> call.user().registrations }

    // other shops
    get("/api/v1/shop") { call ->
        val me = call.user()
        val a = agent(call.param("agentId"))
        val fans = store.accounts.values.filter { a.info.id in it.follows }.map { it.info.id }
        ShopDetailInfo(
            a.info.provinceName, a.info.signature, a.info.cityName, a.info.nickName, a.uuid, fans.size,
            bought(seller = a.info.id), a.info.avatar, 0.0, me.info.id in fans, false, a.info.agentType != "FACTORY",
            seed.products.filter { it.id in a.products }.map {
                AgentProductInfo(it.imgUrl, it.smallImgUrl, it.name, it.description, it.id,
                    seed.categories.first { c -> c.id == it.categoryId }.name, it.salePrice, "", supplier(it.supplierId).icon,
                    it.titlePrice, it.titleTag, a.info.agentType)
            },
            a.info.id
        )
    }
}
