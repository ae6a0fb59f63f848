package com.pribenor.weshoplib.repository

import com.pribenor.weshoplib.setDomain
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import shopbackend.ShopBackend
import java.net.InetSocketAddress

/**
 * One HTTP server on a free loopback port for the tests, answered by the backend stand-in
 * (stubs/server); the app's domain points at it before Url is first used. A test may set handler to
 * answer instead, and clears it afterwards.
 */
object LoopbackServer {
    var handler: ((HttpExchange) -> Unit)? = null

    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    val backend = ShopBackend(server.address.port)

    val address: String by lazy {
        server.createContext("/") { exchange ->
            try {
                (handler ?: backend::handle)(exchange)
            } finally {
                exchange.close()
            }
        }
        server.start()
        "http://127.0.0.1:${server.address.port}".also { setDomain(it) }
    }

    fun reply(exchange: HttpExchange, code: Int, body: ByteArray) {
        exchange.sendResponseHeaders(code, body.size.toLong())
        exchange.responseBody.write(body)
    }
}
