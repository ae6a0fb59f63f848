package com.prirovia.common.rv

import android.support.v7.widget.RecyclerView
import android.support.v7.widget.helper.ItemTouchHelper

/**
 * For an ItemTouchHelper: a long press starts dragging a data row up or down, and each step of
 * the drag is handed to [BaseRvFooterAdapter.onItemMove]. The footer row stays put; rows are not
 * swiped away.
 */
class SimpleItemTouchHelperCallback(private val adapter: BaseRvFooterAdapter) : ItemTouchHelper.Callback() {

    override fun isLongPressDragEnabled() = true

    override fun isItemViewSwipeEnabled() = false

    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
        if (viewHolder.itemViewType == BaseRvFooterAdapter.TYPE_FOOTER) {
            return 0
        }
        return makeMovementFlags(ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0)
    }

    override fun onMove(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder
    ): Boolean {
        if (target.itemViewType == BaseRvFooterAdapter.TYPE_FOOTER) {
            return false
        }
        return adapter.onItemMove(viewHolder.adapterPosition, target.adapterPosition)
    }

    /** Swiping is off; a row that ends up swiped anyway is drawn back in place. */
    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        adapter.notifyItemChanged(viewHolder.adapterPosition)
    }
}
