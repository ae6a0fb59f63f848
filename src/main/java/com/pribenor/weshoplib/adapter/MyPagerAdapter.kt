/*
 * Backs a view pager with a caller-supplied list of fragments, where each page position maps to
 * the same index in fragmentList.
 */
package com.pribenor.weshoplib.adapter

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter

class MyPagerAdapter(fragmentManager: FragmentManager, val fragmentList: ArrayList<Fragment>) :
        FragmentPagerAdapter(fragmentManager) {
    override fun getItem(position: Int): Fragment {
        return fragmentList[position]
    }

    override fun getCount(): Int {
        return fragmentList.size
    }
}
