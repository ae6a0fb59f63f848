/*
 * Holds the HTTP verb strings that hGet and hPost place on requests.
 */
package com.prirovia.common.http

object Method {
    val POST: String = "POST"
    val GET: String = "GET"
}
