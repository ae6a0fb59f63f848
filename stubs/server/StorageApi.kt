// Stand-in for the shop backend (stubs/server): upload credentials and the object storage for the app's pictures.
package shopbackend

import com.sun.net.httpserver.HttpExchange
import java.net.URLConnection

internal fun ShopBackend.storageApi() {
    get("/api/v1/oss/token") { store.issueStorageKey() }
}

/**
 * Object storage at http://<bucket>.<storage host>:<port>/<object> (and at the storage host alone,
 * as the OSS SDK addresses a custom endpoint): PUT with an access key from /api/v1/oss/token
 * stores the object, GET serves it back.
 */
internal fun ShopBackend.storage(exchange: HttpExchange) {
    val key = exchange.requestURI.path.removePrefix("/")
    val headers = exchange.requestHeaders
    when (exchange.requestMethod) {
        "PUT" -> {
            // the SDK signs with "OSS <accessKeyId>:<signature>"
            val accessKeyId = headers.getFirst("Authorization").orEmpty().removePrefix("OSS ").substringBefore(':')
            if (!store.storageKeyValid(accessKeyId)) return storageError(exchange, 403, "AccessDenied")
            val type = headers.getFirst("Content-Type")
                ?: URLConnection.guessContentTypeFromName(key) ?: "application/octet-stream"
            val stored = store.putObject(key, exchange.requestBody.readBytes(), type)
            exchange.responseHeaders.set("ETag", "\"${stored.etag}\"")
            exchange.sendResponseHeaders(200, -1)
        }
        "GET" -> {
            val stored = store.objects[key] ?: return storageError(exchange, 404, "NoSuchKey")
            exchange.responseHeaders.set("Content-Type", stored.contentType)
            exchange.responseHeaders.set("ETag", "\"${stored.etag}\"")
            exchange.sendResponseHeaders(200, stored.bytes.size.toLong())
            exchange.responseBody.write(stored.bytes)
        }
        else -> storageError(exchange, 405, "MethodNotAllowed")
    }
}

private fun storageError(exchange: HttpExchange, status: Int, code: String) {
    val body = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>$code</Code><Message>$code</Message></Error>"
        .toByteArray()
    exchange.responseHeaders.set("Content-Type", "application/xml")
    exchange.sendResponseHeaders(status, body.size.toLong())
    exchange.responseBody.write(body)
}
