/*
 * Opens the region picker in a Robolectric activity, drives its three lists by item name and
 * checks each ProvinceAndCityBean handed to the CitysListener. Each open() call builds a new
 * ShowCityUtils and returns the newest dialog, while picked keeps every earlier choice.
 */
package com.pribenor.weshoplib.util.cityutil

import android.app.Dialog
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.ListView
import com.pribenor.weshopandroid.Settled
import com.pribenor.weshoplib.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** Picking a province, city and county from the shipped region data, for an address or the profile. */
@RunWith(RobolectricTestRunner::class)
class ShowCityUtilsTest {
    @get:Rule
    val settled = Settled()

    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    /**
     * Holds every bean the listener receives across both opens, in order; single() and last()
     * below rely on that order.
     */
    private val picked = ArrayList<ProvinceAndCityBean>()

    private fun open(): Dialog {
        ShowCityUtils(activity).showCitys(CitysListener { picked += it })
        return ShadowDialog.getLatestDialog()
    }

    /**
     * Lists the items of the given ListView's adapter, so that tap can turn a shown name into its
     * position.
     */
    private fun Dialog.names(list: Int) = findViewById<ListView>(list).adapter.let { a -> (0 until a.count).map { a.getItem(it) } }

    private fun Dialog.tap(list: Int, name: String) {
        val position = names(list).indexOf(name)
        findViewById<ListView>(list).performItemClick(null, position, position.toLong())
    }

    @Test
    fun theChosenRegionComesBackWithItsCodesAndClosesThePicker() {
        // Confirming at once is expected to give the first province, city and county with their
        // codes, so the picker starts on the first entry of each list.
        val first = open()
        first.findViewById<View>(R.id.tv_confirm).performClick()
        assertEquals(ProvinceAndCityBean("北京市", "110000", "北京市", "110100", "东城区", "110101"), picked.single())
        assertFalse(first.isShowing)

        val sheet = open()
        // Tapping a province is expected to refill the city list, and tapping a city to refill the
        // county list, before a county is chosen.
        sheet.tap(R.id.lv_province, "广东省")
        assertEquals(listOf("广州市", "深圳市"), sheet.names(R.id.lv_city))
        sheet.tap(R.id.lv_city, "深圳市")
        assertEquals("罗湖区", sheet.names(R.id.lv_county).first())
        sheet.tap(R.id.lv_county, "南山区")
        sheet.findViewById<View>(R.id.tv_confirm).performClick()
        assertEquals(ProvinceAndCityBean("广东省", "440000", "深圳市", "440300", "南山区", "440305"), picked.last())
    }
}
