/*
 * Hosts a single fragment that is picked at run time by its class name. Callers put the fragment
 * class name under FRAGMENT_NAME in a Bundle and start the activity through launch or
 * launchForResult. onCreate inflates the container layout, and then prepare reads that bundle,
 * builds the fragment by reflection, gives it the same bundle as arguments and places it in
 * fl_container.
 */
package com.pribenor.weshoplib.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import com.pribenor.weshoplib.R

open class SingleFragmentActivity : BaseSupportActivity() {

    companion object {
        /**
         * This is the bundle key that must hold the fully qualified fragment class name.
         */
        var FRAGMENT_NAME = "fragment_name"
            private set

        fun launch(context: Context, bundle: Bundle){
            val intent = Intent(context, SingleFragmentActivity::class.java)
            intent.putExtra("bundle", bundle)
            context.startActivity(intent)
        }

        fun launchForResult(fragment: Fragment, bundle: Bundle, requestCode: Int){
            // When the fragment is not attached, activity is null and nothing is launched;
            // otherwise the result goes to the activity's onActivityResult.
            val activity = fragment.activity
            activity?.let {
                val intent = Intent(it, SingleFragmentActivity::class.java)
                intent.putExtra("bundle", bundle)
                it.startActivityForResult(intent, requestCode)
            }
        }
    }

    lateinit var currentFragment: Fragment
    lateinit var fragmentName: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_single_fragment)
        prepare()
    }

    // Instantiates the fragment whose class name is passed in the launch bundle
    private fun prepare() {
        val bundle = intent.getBundleExtra("bundle")
        fragmentName = bundle.getString(FRAGMENT_NAME)
        try {
            // newInstance needs a public no-argument constructor, and the cast fails unless the
            // class is a Fragment.
            currentFragment = Class.forName(fragmentName).newInstance() as Fragment
        } catch (e: InstantiationException) {
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        } catch (e: ClassNotFoundException) {
            e.printStackTrace()
        }
        // The whole launch bundle, including the class name entry, becomes the fragment's
        // arguments.
        currentFragment.arguments = bundle
        // No back-stack entry is added, so pop finishes the activity while this is the only
        // fragment.
        replaceFragment(currentFragment, false)
    }

    private fun replaceFragment(fragment: Fragment, addToStack: Boolean) {
        val transaction = supportFragmentManager.beginTransaction()
        if (addToStack) {
            transaction.addToBackStack(null)
        }
        // Tagging with the class name lets findFragmentByTag find the fragment later.
        transaction.replace(R.id.fl_container, fragment, fragment.javaClass.name).commit()
        currentFragment = fragment
    }

    override fun pop() {
        if (supportFragmentManager.backStackEntryCount > 0) {
            // This pop is asynchronous, unlike the immediate pop in BaseActivity.
            supportFragmentManager.popBackStack()
        } else {
            finish()
        }
    }
}
