// Stand-in for the shop backend (stubs/server): start and home endpoints (app version, home page, products).
package shopbackend

import com.google.gson.Gson
import com.pribenor.weshoplib.model.HomepageData
import com.pribenor.weshoplib.model.ProductCategoryData
import com.pribenor.weshoplib.model.ProductDetailInfo
import com.pribenor.weshoplib.model.ProductInfo
import com.pribenor.weshoplib.model.ProductListData
import com.pribenor.weshoplib.model.SelectProductTypeInfo
import com.pribenor.weshoplib.model.SupplierData

/**
 * Registers the home routes; every handler reads the seed data in store.seed, and the product
 * handlers pass the nullable call.user so an anonymous caller still gets products, with nothing
 * marked as sold.
 */
internal fun ShopBackend.homeApi() {
    val seed = store.seed
    get("/api/v1/version/android/current") { seed.version }
    get("/api/v1/homeInfo") {
        HomepageData(
            ArrayList(seed.suppliers.map { SupplierData(it.supplierId, it.displayImg, it.link) }),
            ArrayList(seed.banners),
            ArrayList(seed.categories.map { ProductCategoryData(it.id, it.name) })
        )
    }
    get("/api/v1/product/category/list") { seed.categories }
    post("/api/v1/product/list") { call ->
        // productCategoryId "" is every category; the search sends keyword instead
        val categoryId = call.params["productCategoryId"].orEmpty()
        val keyword = call.params["keyword"].orEmpty()
        // An empty keyword matches every name, because contains("") is always true; with
        // categoryId "3" and no keyword, all of category 3's products are returned.
        val products = seed.products.filter {
            (categoryId.isEmpty() || it.categoryId.toString() == categoryId) && it.name.contains(keyword)
        }
        // A category id that is empty or not a number becomes 0 in the reply.
        ProductListData(products.map { info(it, call.user) }, false, categoryId.toIntOrNull() ?: 0, emptyList())
    }
    get("/api/v1/product/detail") { call ->
        val id = call.param("productId")
        detail(seed.products.firstOrNull { it.id.toString() == id } ?: fail(NO_PRODUCT), call.user)
    }
    get("/api/v1/post/productCategories") { call ->
        // ignoreNoGoods: only the categories in which my shop has products
        val mine = if (call.params["ignoreNoGoods"] == "true") call.user().products else null
        // Unless ignoreNoGoods is exactly "true", mine stays null and every category is kept.
        seed.categories.filter { category ->
            mine == null || seed.products.any { it.categoryId == category.id && it.id in mine }
        }.map { SelectProductTypeInfo(it.id, it.name) }
    }
}

/**
 * The sold flag is true only when a user is present and sells the product; no user gives false.
 */
internal fun info(p: SeedProduct, user: Account?) = ProductInfo(
    p.id, p.name, p.imgUrl, p.categoryId, user?.products?.contains(p.id) == true, p.introduction, p.smallImgUrl,
    p.tag, "", "", p.description, false, p.productType, p.price, p.titlePrice, p.salePrice, p.signPrice,
    p.titleTag
)

private fun ShopBackend.detail(p: SeedProduct, user: Account?): ProductDetailInfo {
    // first throws when the seed has no supplier or category matching the product, so every seed
    // product must name ones that exist.
    val supplier = store.seed.suppliers.first { it.supplierId == p.supplierId }
    val category = store.seed.categories.first { it.id == p.categoryId }
    val sells = user?.products?.contains(p.id) == true
    // an agent's share link carries the invitation code that the scanned QR code hands back
    val code = if (sells) inviteCode(user!!, p.id) else ""
    // a big boss signs nothing: 0, its own products told by hasAgent
    val agentStatus = if (user?.info?.agentType == "FACTORY") 0 else if (sells) 3 else if (user?.contracts?.contains(p.id) == true) 2 else 0
    // agentStatus: a FACTORY user gets 0, a seller 3, a user with a contract for it but not
    // selling 2, anyone else 0. Only sellers get "&inviteCode=<uuid>-<productId>" added to the
    // share URL. The images go out as one JSON string, and shareBuy fills its first slot only for
    // SHENKAR products.
    return ProductDetailInfo(
        p.id, p.name, p.imgUrl, p.introduction, category.name, p.createDate, p.lastModifiedDate, p.categoryId,
        false, agentStatus, "", sells, false, code, if (sells) "${p.shareUrl}&inviteCode=$code" else p.shareUrl, null, "",
        user?.info?.authenticationStatus ?: 0, false, false, 0, 0,
        supplier.supplierId, supplier.name, supplier.icon, supplier.img, supplier.msg,
        p.salePrice, p.price, p.smallImgUrl, p.signType, p.agreementLink, p.shareUrl.isNotEmpty(), p.productType,
        p.description, Gson().toJson(p.images), if (p.productType == "SHENKAR") p.shareBuy else "", p.shareBuy,
        p.preferentialQuantity
    )
}
