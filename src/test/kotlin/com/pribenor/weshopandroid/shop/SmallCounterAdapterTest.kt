package com.pribenor.weshopandroid.shop

import com.pribenor.weshopandroid.Settled
import com.pribenor.weshopandroid.adapter.SmallCounterAdapter
import com.pribenor.weshoplib.util.Msg
import com.prirovia.common.rv.UIEventInterface
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Reordering the small counters: a row dragged to another place tells the list's owner. */
@RunWith(RobolectricTestRunner::class)
class SmallCounterAdapterTest {
    @get:Rule
    val settled = Settled()


    @Test
    fun aDraggedRowSendsMsg100WithItsFromAndToOnlyWhenItMoved() {
        val events = ArrayList<Pair<Any?, Int>>()
        val adapter = SmallCounterAdapter(UIEventInterface { o, position -> events.add(o to position) })
        adapter.update(listOf("7", "9", "4"))

        assertTrue(adapter.onItemMove(1, 2))
        assertEquals(listOf(Msg(100, 1, 2) to 2), events)
        assertEquals(listOf<Any>("7", "4", "9"), adapter.dataList)

        // past the last row: nothing moves, nothing is sent
        assertFalse(adapter.onItemMove(2, 3))
        assertEquals(1, events.size)
    }
}
