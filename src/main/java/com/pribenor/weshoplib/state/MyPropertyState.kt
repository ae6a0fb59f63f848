/*
 * Holds a single mutable total that starts at 0.0 and has no other behavior.
 */
package com.pribenor.weshoplib.state

class MyPropertyState {
    var totalProperty: Double = 0.0
}
