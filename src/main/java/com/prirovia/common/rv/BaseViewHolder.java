package com.prirovia.common.rv;

import android.support.annotation.LayoutRes;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A row of a {@link BaseRvFooterAdapter}: binds one item in {@link #update} and sends what the
 * user does with it through {@code mAdapter.event(...)}.
 */
public abstract class BaseViewHolder extends RecyclerView.ViewHolder {
    protected final BaseRvFooterAdapter mAdapter;

    public BaseViewHolder(View view, BaseRvFooterAdapter adapter) {
        super(view);
        mAdapter = adapter;
    }

    /** Shows the item at this position. */
    public abstract void update(Object obj, int position);

    /**
     * Called when the row is recycled. Drops the click listener the last update set on the row,
     * and with it the item that listener holds.
     */
    public void reset() {
        if (itemView.hasOnClickListeners()) {
            itemView.setOnClickListener(null);
        }
    }

    /** Inflates a row layout for the given list, without attaching it. */
    public static View inflateItemView(@LayoutRes int layoutId, ViewGroup parent) {
        return LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
    }
}
