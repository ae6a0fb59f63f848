// Stand-in for the shop backend (stubs/server): the information feed, posts, their likes and collections.
package shopbackend

import com.pribenor.weshoplib.model.HomeList
import com.pribenor.weshoplib.model.HomeListInfo
import com.pribenor.weshoplib.model.LabelType

const val INVALID_POST = 500601
const val NO_POST_RIGHT = 500602

/** The information part of seed.json: the share page of a post, the post types and the approved posts. */
class SeedInformation(val shareUrl: String, val types: List<LabelType>, val posts: List<SeedPost>)

class SeedPost(
    val id: Int, val type: Int, val productCategoryId: Int, val agentId: Int, val agentName: String,
    val agentAvatar: String, val signature: String, val hasAgentProduct: Boolean, val title: String,
    val img: String, val content: String, val createDate: Long
)

/** A post; status 0 is waiting for review (where a new one starts), 2 approved, 3 refused. */
internal class Post(val seed: SeedPost, var status: Int) {
    var readingCount = 0
    val likes = HashSet<Int>()
}

internal fun ShopBackend.informationApi() {
    val information = store.seed.information
    val posts = store.posts
    // each user's collected post ids, in the order collected
    val collections = HashMap<Int, LinkedHashSet<Int>>()
    fun collected(call: Call) = collections.getOrPut(call.user().info.id) { LinkedHashSet() }
    fun post(call: Call) = posts.firstOrNull { it.seed.id.toString() == call.param("id") } ?: fail(INVALID_POST)

    fun info(p: Post, viewer: Account?) = HomeListInfo(
        p.seed.id, p.seed.productCategoryId, p.seed.agentName, p.seed.title, p.seed.img, p.seed.type.toString(),
        information.types.firstOrNull { it.id == p.seed.type }?.name.orEmpty(), p.seed.createDate, p.seed.content,
        p.seed.hasAgentProduct, p.seed.agentId, "${information.shareUrl}?id=${p.seed.id}", p.status,
        p.seed.agentAvatar, p.readingCount, p.likes.size, viewer != null && viewer.info.id in p.likes,
        p.seed.signature, viewer != null && p.seed.id in (collections[viewer.info.id] ?: emptySet<Int>())
    )

    fun page(call: Call, list: List<Post>): HomeList {
        val size = call.param("size").toInt()
        val from = (call.param("page").toInt() - 1) * size
        return HomeList(list.size, list.drop(from).take(size).map { info(it, call.user) }.toMutableList())
    }

    get("/api/v1/post/list") { call ->
        // approved posts; keyword searches the titles, agentId keeps one author's
        val keyword = call.params["keyword"].orEmpty()
        val agentId = call.params["agentId"].orEmpty()
        page(call, posts.filter {
            it.status == 2 && it.seed.title.contains(keyword) && (agentId.isEmpty() || it.seed.agentId.toString() == agentId)
        })
    }
    get("/api/v1/post/shop/list") { call ->
        // a shop's approved posts
        page(call, posts.filter { it.status == 2 && it.seed.agentId.toString() == call.param("agentId") })
    }
    get("/api/v1/post/detail") { call ->
        val p = post(call)
        // one not approved is shown to its author only
        if (p.status != 2 && call.user?.info?.id != p.seed.agentId) fail(INVALID_POST)
        p.readingCount++
        info(p, call.user)
    }
    get("/api/v1/post/type/list") { information.types }
    post("/api/v1/post/add") { call ->
        val author = call.user()
        if (author.info.authenticationStatus != 2) fail(NO_POST_RIGHT)
        val type = call.param("type").toInt()
        if (information.types.none { it.id == type }) fail(INVALID)
        val covers = call.params["img"].orEmpty()
        if (covers.split(',').count { it.isNotEmpty() } > 3) fail(INVALID)
        val id = (posts.maxOfOrNull { it.seed.id } ?: 0) + 1
        val seed = SeedPost(
            id, type, call.params["productCategoryId"]?.toIntOrNull() ?: -1, author.info.id, author.info.nickName,
            author.info.avatar, author.info.signature, author.products.isNotEmpty(), call.param("title"), covers,
            call.param("content"), System.currentTimeMillis()
        )
        posts.add(0, Post(seed, 0))
        Unit
    }
    get("/api/v1/post/list/my") { call ->
        val me = call.user().info.id
        page(call, posts.filter { it.seed.agentId == me })
    }
    post("/api/v1/post/delete") { call ->
        // "12,15," : the caller's own posts only; none at all is no change
        val me = call.user().info.id
        val ids = call.params["id"].orEmpty().split(',').filter { it.isNotEmpty() }
        val mine = ids.map { id -> posts.firstOrNull { it.seed.id.toString() == id && it.seed.agentId == me } ?: fail(INVALID_POST) }
        posts.removeAll(mine)
        collections.values.forEach { it.removeAll(mine.map { p -> p.seed.id }) }
        Unit
    }
    get("/api/v1/post/like") { call -> post(call).likes += call.user().info.id; Unit }
    get("/api/v1/post/dislike") { call -> post(call).likes -= call.user().info.id; Unit }
    get("/api/v1/post/collect") { call -> val p = post(call); collected(call) += p.seed.id; Unit }
    get("/api/v1/post/delCollect") { call -> val p = post(call); collected(call) -= p.seed.id; Unit }
    get("/api/v1/post/myCollect") { call ->
        val ids = collected(call).reversed()
        page(call, ids.mapNotNull { id -> posts.firstOrNull { it.seed.id == id } })
    }
}
