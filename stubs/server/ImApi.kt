// Stand-in for the shop backend (stubs/server): the chat's people (the chat home's header and the users by
// kind, follows, a user by IM id, a group's details) and the agent's product invitations signed in a chat.
package shopbackend

import com.pribenor.weshoplib.model.AgentsInfo
import com.pribenor.weshoplib.model.ChatUserData
import com.pribenor.weshoplib.model.FollowInfo
import com.pribenor.weshoplib.model.GroupDetailInfo
import com.pribenor.weshoplib.model.MyAgentProductData
import com.pribenor.weshoplib.model.MyAgentProductInfo
import com.pribenor.weshoplib.model.MyFollowData
import com.tencent.imsdk.TIMUserProfile

/** The kinds of users the chat home lists by agentType; 0 or none lists every kind. */
private val KINDS = mapOf("1" to "AGENT", "2" to "FACTORY", "5" to "CUSTOMER_SERVICE")

internal fun ShopBackend.imApi() {
    fun <T> page(list: List<T>, call: Call): List<T> {
        val size = call.param("size").toInt()
        return list.drop((call.param("page").toInt() - 1) * size).take(size)
    }
    fun followers(a: Account) = store.accounts.values.count { a.info.id in it.follows }
    // the IM service holds each user's nickname as the backend knows it (a backend imports its accounts into IM)
    TIMUserProfile.setNickNames { uuid ->
        synchronized(store) { store.accounts.values.firstOrNull { it.uuid == uuid }?.info?.nickName.orEmpty() }
    }

    get("/api/v1/message/home") { call ->
        // the user's own header, and the other users of the kind asked for, a page at a time
        val me = call.user()
        val kind = KINDS[call.params["agentType"]]
        val others = store.accounts.values.filter { it !== me && (kind == null || it.info.agentType == kind) }
        val agents = page(others, call).map {
            AgentsInfo(it.info.id, it.info.avatar, it.info.nickName, it.info.signature, it.info.agentType, it.lastLogin, it.uuid)
        }
        ChatUserData(
            me.info.agentType, followers(me), me.info.signature, me.follows.size, me.info.nickName, me.info.avatar,
            ArrayList(agents)
        )
    }
    post("/api/v1/follow") { call ->
        // follows the agent, or unfollows one already followed
        val me = call.user()
        val agent = store.accounts[call.param("agentId").toIntOrNull()] ?: fail(NO_ACCOUNT)
        if (agent === me) fail(INVALID)
        if (!me.follows.remove(agent.info.id)) me.follows += agent.info.id
        Unit
    }
    get("/api/v1/myfollowings") { call ->
        val me = call.user()
        val follows = me.follows.mapNotNull { store.accounts[it] }
        MyFollowData(follows.size, page(follows, call).map {
            FollowInfo(
                it.info.id, it.info.nickName, it.info.avatar, it.info.signature, it.info.id in me.superiors.values,
                it.lastLogin, it.info.agentType, it.uuid
            )
        })
    }
    get("/api/v1/profile/infoByNickname") { call ->
        // the user whose IM identifier (uuid) it is
        call.user()
        val uuid = call.param("uuid")
        (store.accounts.values.firstOrNull { it.uuid == uuid } ?: fail(NO_ACCOUNT)).info
    }
    get("/api/v1/group/detail") { call ->
        // a group is a superior agent's group for a product category: its id is "<agentId>_<categoryId>"
        call.user()
        val (agentId, categoryId) = call.param("groupId").split('_').map { it.toIntOrNull() }.takeIf { it.size == 2 }
            ?: fail(INVALID)
        val agent = store.accounts[agentId] ?: fail(INVALID)
        val category = store.seed.categories.firstOrNull { it.id == categoryId } ?: fail(INVALID)
        val info = agent.info
        GroupDetailInfo(
            call.param("groupId"), info.avatar, "${info.nickName}的${category.name}群", "", info.id, category.id,
            info.nickName, "", info.phone, info.email, info.sex,
            store.seed.products.filter { it.categoryId == category.id && it.id in agent.products }.map { info(it, agent) }
        )
    }
    get("/api/v1/agentProducts") { call ->
        // the products the agent sells, to invite others to sign under the agent (their superior)
        val me = call.user()
        MyAgentProductData(
            me.info.nickName, me.info.id, me.info.agentType,
            store.seed.products.filter { it.id in me.products }.map { MyAgentProductInfo(it.id, it.name, it.smallImgUrl, it.imgUrl) }
        )
    }
    post("/api/v1/auth/sign") { call ->
        // an invitation answered in a chat: the product is signed under the agent who sells it
        val me = call.user()
        val superior = store.accounts[call.param("superiorAgentId").toIntOrNull()] ?: fail(NO_ACCOUNT)
        val p = store.seed.products.firstOrNull { it.id.toString() == call.param("productId") } ?: fail(NO_PRODUCT)
        if (superior === me || p.id !in superior.products) fail(NOT_AGENT)
        me.sign(p.id)
        me.superiors[p.supplierId] = superior.info.id
        Unit
    }
}
