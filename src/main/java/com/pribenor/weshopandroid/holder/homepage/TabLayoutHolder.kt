/*
 * Builds a row of tabs from a home-page item: one fixed leading tab, then one tab per category in
 * the item's list, styled through TabLayoutHelper. After 200 ms the shared handler selects the tab
 * whose index is stored in the item's position. Each tab's inner view gets a click listener that
 * reports ITEM_EVENT_SELECT_TAB_LAYOUT to the adapter, together with the tab index and a category
 * id, which is 0 for the leading tab. Because of that leading tab, tab i maps to list element i -
 * 1.
 */
package com.pribenor.weshopandroid.holder.homepage

import android.support.design.widget.TabLayout
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.prirovia.common.rv.BaseRvFooterAdapter
import com.prirovia.common.rv.BaseViewHolder
import com.prirovia.common.utils.SizeUtil
import com.prirovia.common.utils.TabLayoutHelper
import com.pribenor.weshopandroid.R
import com.pribenor.weshopandroid.fragment.main.homepage.HomePageItemType
import com.pribenor.weshoplib.Tool
import com.pribenor.weshoplib.model.ProductCategoryData
import com.pribenor.weshoplib.util.Msg

class TabLayoutHolder constructor(view: View, adapter: BaseRvFooterAdapter) : BaseViewHolder(view, adapter) {

    companion object {
        /**
         * Event code sent as the first Msg argument when any tab is clicked.
         */
        const val ITEM_EVENT_SELECT_TAB_LAYOUT = 1
        fun create(parent: ViewGroup, adapter: BaseRvFooterAdapter): TabLayoutHolder {
            // attachToRoot is false because the RecyclerView attaches the row itself.
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_tab_layout, parent, false);
            return TabLayoutHolder(view, adapter)
        }
    }

    override fun reset() {

    }

    override fun update(obj: Any?, position: Int) {
        val homepageBean = obj as HomePageItemType
        val classifyList = homepageBean.list
        // A null or empty list returns before the TabLayout is touched, so the tabs it already
        // holds stay as they are.
        if (classifyList == null || classifyList.isEmpty()) {
            return
        }
        val tabLayout = itemView.findViewById<TabLayout>(R.id.tab_layout_top)
        // Clearing first keeps a rebound, recycled row from appending a second set of tabs.
        tabLayout.removeAllTabs()
        tabLayout.addTab(tabLayout.newTab())
        val recommendTab = tabLayout.getTabAt(0)!!
        recommendTab.text = "推荐"
        // Starts at the leading tab's index, so the first category becomes tab 1: three categories
        // give tabs 0 to 3.
        var index = 0
        (classifyList as ArrayList<ProductCategoryData>).forEach {
            ++index;
            tabLayout.addTab(tabLayout.newTab());
            val tab: TabLayout.Tab = tabLayout.getTabAt(index)!!;
            tab.text = it.categoryName
        }
        TabLayoutHelper.Builder(tabLayout)
                .setIndicatorDrawable(R.drawable.bg_tab_theme)
                .setNormalTextColor(R.color.color_gray_666666)
                .setSelectedTextColor(R.color.color_gray_333333)
                .setIndicatorWith(SizeUtil.dip2px(itemView.context, 25f))
                .setSelectedBold(true)
                .build()

        // The stored position must be between 0 and tabCount - 1, or the non-null assertion throws
        // when the delayed selection runs.
        Tool.mHandler.postDelayed(object : Runnable {
            override fun run() {
                val selectedIndex = homepageBean.position;
                tabLayout.getTabAt(selectedIndex)!!.select();
            }
        }, 200);

        // The tab's own view is private, so it is reached by reflection to attach a click listener
        for (i in 0 until tabLayout.tabCount) {
            if (tabLayout.getTabAt(i) != null) {
                val tab = tabLayout.getTabAt(i)
                if (tab != null) {
                    // The tab's private "view" field is read by reflection.
                    val temp = tab.javaClass.getDeclaredField("view")
                    temp.isAccessible = true;
                    val view = temp.get(tab) as View
                    // The tag records each view's tab index, so the listener can read which tab
                    // was tapped from v.
                    view.tag = i;
                    view.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            val clickIndex: Int = v!!.tag as Int;
                            val clickTab = tabLayout.getTabAt(clickIndex)
                            if (clickIndex == 0) {
                                // position is the adapter position captured when this row was
                                // bound, not a tab index.
                                mAdapter.event(Msg(ITEM_EVENT_SELECT_TAB_LAYOUT, clickTab!!.position, 0), position);
                            } else {
                                // Tab 2, for example, sends the categoryId of list element 1.
                                mAdapter.event(Msg(ITEM_EVENT_SELECT_TAB_LAYOUT, clickTab!!.position, (homepageBean.list!!.get(clickIndex - 1) as ProductCategoryData).categoryId), position);
                            }
                        }
                    })
                }
            }
        }
    }
}
