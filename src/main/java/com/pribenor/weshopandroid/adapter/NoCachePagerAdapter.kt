package com.pribenor.weshopandroid.adapter

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter

/**
 * Pages over the caller's list of fragments. A page scrolled out of reach is removed from the
 * fragment manager (only its saved state is kept), not held there as FragmentPagerAdapter does.
 */
class NoCachePagerAdapter(fragmentManager: FragmentManager, private val fragments: ArrayList<Fragment>) :
    FragmentStatePagerAdapter(fragmentManager) {

    override fun getItem(position: Int): Fragment = fragments[position]

    override fun getCount(): Int = fragments.size
}
