// Stand-in for the shop backend (stubs/server): the shopping cart and the products' specifications.
package shopbackend

import com.pribenor.weshoplib.model.MyShopingCartData
import com.pribenor.weshoplib.model.OutPrice
import com.pribenor.weshoplib.model.ProductSpecificationData
import com.pribenor.weshoplib.model.WithPrice

internal fun ShopBackend.cartApi() {
    // each user's cart, in the order the entries were added
    val carts = HashMap<Int, MutableList<MyShopingCartData>>()
    var lastCartId = 0
    fun cart(call: Call) = carts.getOrPut(call.user().info.id) { ArrayList() }
    fun product(id: String) = store.seed.products.firstOrNull { it.id.toString() == id } ?: fail(NO_PRODUCT)

    post("/api/v1/product/attrSku") { call ->
        // a product without specifications has two empty lists
        product(call.param("proId")).specification
            ?: ProductSpecificationData(WithPrice("", emptyList()), OutPrice("", emptyList()))
    }
    post("/api/v1/addCart") { call ->
        val p = product(call.param("prodId"))
        val attrId = call.params["attrId"].orEmpty()
        val npId = call.params["npId"].orEmpty()
        val num = call.param("num").toInt()
        val entries = cart(call)
        // the same product and specification again adds to its entry
        val same = entries.indexOfFirst { it.prodId == p.id.toLong() && it.attrId == attrId && it.npId == npId }
        if (same >= 0) {
            entries[same] = entries[same].copy(productNum = entries[same].productNum + num)
        } else {
            entries += p.cartEntry((++lastCartId).toString(), num, attrId, npId)
        }
        Unit
    }
    get("/api/v1/getCartList") { call -> cart(call) }
    post("/api/v1/updateCart") { call ->
        val entries = cart(call)
        val index = entries.indexOfFirst { it.cartId == call.param("cartId") }
        if (index < 0) fail(MISSING_PARAM)
        val entry = entries[index]
        // with a number, the entry's number changes; without one, its specification
        entries[index] = call.params["num"]?.let { entry.copy(productNum = it.toInt()) }
            ?: product(entry.prodId.toString()).cartEntry(entry.cartId, entry.productNum,
                call.params["attrId"].orEmpty(), call.params["npId"].orEmpty())
        Unit
    }
    post("/api/v1/delCartProduct") { call ->
        val ids = call.param("cartIds").split(',')
        cart(call).removeAll { it.cartId in ids }
        Unit
    }
    get("/api/v1/delCart") { call -> cart(call).clear() }
}

/** The cart entry of [num] of this product in the chosen specification (price and names from it). */
private fun SeedProduct.cartEntry(cartId: String, num: Int, attrId: String, npId: String): MyShopingCartData {
    val attr = specification?.withPrice?.skuList?.firstOrNull { it.attrId.toString() == attrId }
    val np = specification?.outPrice?.skuList?.firstOrNull { it.npId.toString() == npId }
    return MyShopingCartData(
        cartId, name, attr?.salePrice ?: salePrice, smallImgUrl, num, attrId, npId,
        if (specification == null) 0 else 1, attr?.spec.orEmpty(), np?.spec.orEmpty(), id.toLong(), supplierId.toLong()
    )
}
