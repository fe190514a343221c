/*
 * Callback the search list's scroll listener uses to ask for more items.
 */
package com.brimebex.constants;

public interface OnLoadMoreListener {
    void onLoadMore();
}
