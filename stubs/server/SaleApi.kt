// Stand-in for the shop backend (stubs/server): signing a supplier's products, their reward policy and the agent's discount.
package shopbackend

import com.pribenor.weshoplib.model.ProductPolicy

internal fun ShopBackend.saleApi() {
    fun product(id: String) = store.seed.products.firstOrNull { it.id.toString() == id } ?: fail(NO_PRODUCT)

    post("/api/v1/sign/agreement") { call ->
        val account = call.user()
        val supplierId = call.param("supplierId")
        // accepting signs the supplier's products that are signed without a contract
        if (call.param("isAgree") == "1") {
            store.seed.products
                .filter { it.supplierId.toString() == supplierId && it.signType in listOf("No_sign", "Agreement_sign") }
                .forEach { account.sign(it.id) }
            // the superior chosen, when one was
            val superior = store.accounts[call.params["superiorAgentId"]?.toIntOrNull()]
            if (superior != null) account.superiors[supplierId.toInt()] = superior.info.id
        }
        Unit
    }
    // an offer runs while its seeded flag holds and its end time is ahead
    fun runs(policy: ProductPolicy) = policy.activity.isValid && policy.activity.endTime > System.currentTimeMillis()
    get("/api/v1/product/getPolicy") { call ->
        val policy = product(call.param("proId")).policy ?: fail(NO_PRODUCT)
        policy.copy(activity = policy.activity.copy(isValid = runs(policy)))
    }
    get("/api/v1/product/activitySettings") { call ->
        val p = product(call.param("proId"))
        if (p.id !in call.user().products) fail(NOT_AGENT)
        // the discount comes out of the reward, while the product's offer activity runs
        val offer = call.param("salesOffer").toFloat()
        val policy = p.policy
        if (policy == null || !runs(policy) || offer < 0 || offer > policy.policy) fail(INVALID)
        Unit
    }
}
