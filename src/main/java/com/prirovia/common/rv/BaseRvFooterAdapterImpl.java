package com.prirovia.common.rv;

import android.view.ViewGroup;

/**
 * A {@link BaseRvFooterAdapter} for a list that is shown whole: no next page, so no footer.
 */
public abstract class BaseRvFooterAdapterImpl extends BaseRvFooterAdapter {

    public BaseRvFooterAdapterImpl(UIEventInterface uiEventInterface) {
        super(uiEventInterface, null);
    }

    @Override
    public BaseViewHolder onCreateViewHolderAfterFooter(ViewGroup parent, int viewType) {
        return onCreateViewHolderAfterFooterImpl(parent, viewType);
    }

    /** Creates the holder of a data row. */
    public abstract BaseViewHolder onCreateViewHolderAfterFooterImpl(ViewGroup parent, int viewType);
}
