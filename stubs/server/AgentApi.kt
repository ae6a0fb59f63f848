// Stand-in for the shop backend (stubs/server): choosing a superior agent, signing by contract, a
// scanned invitation and the share texts.
package shopbackend

import com.pribenor.weshoplib.model.BigBossInfo
import com.pribenor.weshoplib.model.ProductAgentInfo
import com.pribenor.weshoplib.model.RecommondInfo
import com.pribenor.weshoplib.model.ShareData
import com.pribenor.weshoplib.model.SignContractData
import com.pribenor.weshoplib.model.SignContractUri

/** A share text of seed.json: the copy for an action (1 invite, 2 share, 3 invite friends, 4 video) and type. */
class SeedShareText(val action: Int, val type: String, val bsTitle: String, val bsImage: String, val bsContent: String)

/** The code in an agent's share link of a product: who invites, to what. */
internal fun inviteCode(agent: Account, productId: Int) = "${agent.uuid}-$productId"

internal fun ShopBackend.agentApi() {
    val seed = store.seed
    fun product(id: String) = seed.products.firstOrNull { it.id.toString() == id } ?: fail(NO_PRODUCT)
    fun agent(id: String) = store.accounts[id.toIntOrNull()] ?: fail(NO_ACCOUNT)
    // the users signed under the agent for the supplier's products
    fun salesmen(agentId: Int, supplierId: Int) = store.accounts.values.count { it.superiors[supplierId] == agentId }

    get("/api/v1/consultants") { call ->
        // the other agents who sell the supplier's products, to sign under (a superior is the supplier's)
        val me = call.user()
        val p = product(call.param("productId"))
        val supplierProducts = seed.products.filter { it.supplierId == p.supplierId }.map { it.id }
        store.accounts.values.filter { it !== me && it.products.any { id -> id in supplierProducts } }.map {
            ProductAgentInfo(
                it.info.id, it.info.avatar, it.info.nickName, it.info.signature, 0, salesmen(it.info.id, p.supplierId),
                if (it.info.agentType == "FACTORY") 2 else 1, "", it.uuid
            )
        }
    }
    get("/api/v1/factory/info") { call ->
        val agent = agent(call.param("agentId"))
        val supplier = seed.suppliers.firstOrNull { it.supplierId.toString() == call.param("supplierId") }
            ?: fail(MISSING_PARAM)
        BigBossInfo(supplier.name, salesmen(agent.info.id, supplier.supplierId), supplier.msg, agent.info.nickName)
    }
    post("/api/v1/sign") { call ->
        // the supplier's products signed by contract: the contract goes to the signer's page, then to review
        val account = call.user()
        val superior = agent(call.param("superiorAgentId"))
        val supplierId = call.param("supplierId")
        val products = seed.products.filter { it.supplierId.toString() == supplierId && it.signType == "Contract_sign" }
        if (products.isEmpty()) fail(NOT_AGENT)
        account.contracts += products.map { it.id }
        account.superiors[supplierId.toInt()] = superior.info.id
        val documentId = "${account.info.id}-$supplierId"
        val contract = products.first().agreementLink
        SignContractData(
            "$contract?documentId=$documentId",
            listOf(SignContractUri(account.info.phone, "$contract?documentId=$documentId&sign=${account.info.phone}")),
            documentId
        )
    }
    get("/api/v1/product/recommend") { call ->
        val code = call.param("code")
        // the agent's code of a product the agent sells
        val agent = store.accounts.values.firstOrNull { it.uuid == code.substringBefore('-') } ?: fail(BAD_INVITE)
        val p = seed.products.firstOrNull { it.id.toString() == code.substringAfter('-') } ?: fail(BAD_INVITE)
        if (p.id !in agent.products) fail(BAD_INVITE)
        val supplier = seed.suppliers.first { it.supplierId == p.supplierId }
        RecommondInfo(supplier.name, agent.info.nickName, supplier.supplierId, p.id, agent.info.id)
    }
    get("/api/v1/getShareText") { call ->
        // the action's text for the product type, else the action's own
        val texts = seed.shareTexts.filter { it.action.toString() == call.param("action") }
        val text = texts.firstOrNull { it.type == call.params["type"].orEmpty() }
            ?: texts.firstOrNull { it.type.isEmpty() } ?: fail(INVALID)
        ShareData(text.bsTitle, text.bsImage, text.bsContent)
    }
}
