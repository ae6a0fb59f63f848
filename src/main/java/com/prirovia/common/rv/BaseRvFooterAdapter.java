package com.prirovia.common.rv;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prirovia.common.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * A list over {@link #dataList}, followed by a loading footer row while there is a next page.
 * <p>
 * The footer asks {@link LoadMore} for the next page once per page: when it is shown if
 * {@link #autoLoadMore} is on, else when it is tapped. The next {@link #update} or
 * {@link #notifyByFooter} tells whether there is yet another page.
 */
public abstract class BaseRvFooterAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    /** Asks the list's owner for the next page. */
    public interface LoadMore {
        void loadMoreEvent();
    }

    /** View type of the footer row; data rows take theirs from getItemViewTypeAfterFooter. */
    public static final int TYPE_FOOTER = Integer.MIN_VALUE;

    public final List<Object> dataList = new ArrayList<>();

    private final UIEventInterface uiEventInterface;
    private final LoadMore loadMore;
    private boolean hasMore;
    private boolean autoLoadMore;
    private boolean loading;

    public BaseRvFooterAdapter(UIEventInterface uiEventInterface, LoadMore loadMore) {
        this.uiEventInterface = uiEventInterface;
        this.loadMore = loadMore;
    }

    /** Replaces the rows with the items of obj (a Collection) and shows whether more can load. */
    public void update(Object obj, boolean hasMore) {
        dataList.clear();
        if (obj instanceof Collection) {
            dataList.addAll((Collection<?>) obj);
        }
        notifyByFooter(hasMore);
    }

    /** Replaces the rows; there is no next page. */
    public void update(Object obj) {
        update(obj, false);
    }

    /** Redraws the list after its rows changed; the footer stays while hasMore. */
    public void notifyByFooter(boolean hasMore) {
        this.hasMore = hasMore;
        loading = false;
        notifyDataSetChanged();
    }

    /** On: the footer asks for the next page as soon as it is shown. Off: when it is tapped. */
    public void autoLoadMore(boolean autoLoadMore) {
        this.autoLoadMore = autoLoadMore;
    }

    /** Hands a row's event to the UIEventInterface. */
    public void event(Object obj, int position) {
        if (uiEventInterface != null) {
            uiEventInterface.event(obj, position);
        }
    }

    /** The view type of the data row at position. */
    public int getItemViewTypeAfterFooter(int position) {
        return 0;
    }

    /** Creates the holder of a data row. */
    public abstract BaseViewHolder onCreateViewHolderAfterFooter(ViewGroup parent, int viewType);

    /** Moves a data row (drag and drop) and returns whether it moved. */
    public boolean onItemMove(int fromPosition, int toPosition) {
        if (fromPosition >= dataList.size() || toPosition >= dataList.size()) {
            return false;
        }
        Collections.swap(dataList, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    private boolean showsFooter() {
        return hasMore && loadMore != null;
    }

    private void requestMore() {
        if (showsFooter() && !loading) {
            loading = true;
            loadMore.loadMoreEvent();
        }
    }

    @Override
    public int getItemCount() {
        return dataList.size() + (showsFooter() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        return position < dataList.size() ? getItemViewTypeAfterFooter(position) : TYPE_FOOTER;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOTER) {
            return new FooterHolder(BaseViewHolder.inflateItemView(R.layout.item_rv_loading_footer, parent), this);
        }
        return onCreateViewHolderAfterFooter(parent, viewType);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        holder.update(position < dataList.size() ? dataList.get(position) : null, position);
    }

    @Override
    public void onViewRecycled(BaseViewHolder holder) {
        holder.reset();
    }

    /** The footer: a spinner while the next page loads, else "load more" to tap. */
    static class FooterHolder extends BaseViewHolder {
        private final View progress;
        private final TextView text;

        FooterHolder(View view, BaseRvFooterAdapter adapter) {
            super(view, adapter);
            progress = view.findViewById(R.id.pb_footer_loading);
            text = view.findViewById(R.id.tv_footer_text);
            text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showLoading(true);
                    mAdapter.requestMore();
                }
            });
        }

        @Override
        public void update(Object obj, int position) {
            if (mAdapter.autoLoadMore) {
                showLoading(true);
                // Asked after this layout pass: the owner may change the list at once.
                itemView.post(new Runnable() {
                    @Override
                    public void run() {
                        mAdapter.requestMore();
                    }
                });
            } else {
                showLoading(mAdapter.loading);
            }
        }

        private void showLoading(boolean loading) {
            progress.setVisibility(loading ? View.VISIBLE : View.GONE);
            text.setText(loading ? "加载中…" : "点击加载更多");
            text.setClickable(!loading);
        }
    }
}
