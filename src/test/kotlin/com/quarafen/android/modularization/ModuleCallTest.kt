/*
 * Registers a module named module_test with ModuleManager and reaches it through four call forms:
 * the top-level one taking a context, the Context extension, the form without a bundle block, and
 * the Fragment extension. For each call the module records the content, the bundle's key and
 * whether a fragment came with it, so the list shows what each form passed on. A name that no
 * module registered gets the not-found status.
 */
package com.quarafen.android.modularization

import android.content.Context
import android.support.v4.app.Fragment
import android.support.v7.app.AppCompatActivity
import com.pribenor.weshopandroid.Settled
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ModuleCallTest {
    @get:Rule
    val settled = Settled()

    private val calls = ArrayList<String>()

    private val module = object : IModule {
        override val name = "module_test"
        override fun onCall(call: ModuleCall): ModuleCallResult {
            calls += call.content + ":" + call.bundle.getString("key") + ":" + (call.fragment != null)
            return ModuleCallResult.success()
        }
    }

    @Test
    fun everyCallFormReachesTheModuleWithItsBundle() {
        ModuleManager.registerModule(module)
        val context: Context = RuntimeEnvironment.getApplication()
        // Only the result of this first form is kept and checked for success.
        val result = call(context, "module_test", "known") { bundle.putString("key", "a") }
        context.call("module_test", "known") { bundle.putString("key", "b") }
        // Without a block the bundle has no key, so the module records null.
        call<Unit>(context, "module_test", "known")
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val fragment = Fragment()
        activity.supportFragmentManager.beginTransaction().add(fragment, "f").commitNow()
        // Only this form is expected to reach the module with call.fragment set, giving true.
        fragment.call("module_test", "known") { bundle.putString("key", "c") }
        assertEquals(ModuleCallResult.RESULT_STATUS_SUCCESS, result.resultStatus)
        assertEquals(listOf("known:a:false", "known:b:false", "known:null:false", "known:c:true"), calls)
    }

    @Test
    fun anUnknownModuleGetsItsResultCode() {
        ModuleManager.registerModule(module)
        val context: Context = RuntimeEnvironment.getApplication()
        assertEquals(ModuleCallResult.RESULT_STATUS_MODULE_NOT_FOUND, call(context, "module_none", "known").resultStatus)
    }
}
