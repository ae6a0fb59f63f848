package com.pribenor.weshoplib.repository

import com.pribenor.weshoplib.setDomain
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress

/**
 * One HTTP server on a free loopback port for the tests; the app's domain points at it before
 * Url is first used. Each test sets the handler that answers.
 */
object LoopbackServer {
    var handler: (HttpExchange) -> Unit = { it.sendResponseHeaders(404, -1) }

    val address: String by lazy {
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { exchange ->
            try {
                handler(exchange)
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
