package com.prirovia.common.rv;

/**
 * Receives the events that a list's rows send through {@link BaseRvFooterAdapter#event}: what
 * happened (usually a Msg) and the row's position.
 */
public interface UIEventInterface {
    void event(Object obj, int position);
}
