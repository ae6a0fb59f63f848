/*
 * Routes module calls for the shopping cart. Only the content "open_shopping_cart" does anything:
 * it points the call's intent at ShoppingCartActivity and starts it. Any content still returns
 * code 0.
 */
package com.pribenor.weshopandroid.moduleshoppingcart

import com.quarafen.android.modularization.IModule
import com.quarafen.android.modularization.ModuleCall
import com.quarafen.android.modularization.ModuleCallResult

//模块-购物车
class ModuleShoppingCart : IModule {
    override val name: String = "module_shopping_cart"

    override fun onCall(call: ModuleCall): ModuleCallResult {

        when (call.content) {
            "open_shopping_cart" -> {
                var intent = call.toIntent()
                intent.setClass(call.context,ShoppingCartActivity::class.java)
                call.context.startActivity(intent)
            }

        }
        return ModuleCallResult(0)
    }
}
