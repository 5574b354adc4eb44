/*
 * Drives paging for the order search list by asking the fragment for the next page once scrolling
 * nears the end.
 */
package app.agent;

import android.widget.AbsListView;

class OrderListScrollListener implements AbsListView.OnScrollListener {
    final OrderSearchFragment owner;

    OrderListScrollListener(OrderSearchFragment fragment) {
        this.owner = fragment;
    }

    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    // Loads the next page when the list is scrolled near its end.
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        // Lists with fewer than five rows never trigger paging.
        if (totalItemCount < 5) {
            return;
        }

        // Needs a request that has already been made and is no longer running, and at most five
        // rows left below the visible ones. owner.page holds the last requested page, so after
        // page 1 this calls loadPage(1), which requests page 2.
        if (owner.request != null && !owner.request.running && totalItemCount - (firstVisibleItem + visibleItemCount) <= 5) {
            owner.loadPage(owner.page);
        }

    }
}
