/*
 * Pull-to-refresh handler for the order search list: pulling down restarts the search from its
 * first page, and pulling up does nothing.
 */
package app.agent;

import com.drararia.westore.ui.pulltorefresh.lib.PullToRefreshBase;

class OrderRefreshListener implements PullToRefreshBase.OnRefreshListener2 {
    final OrderSearchFragment owner;

    OrderRefreshListener(OrderSearchFragment fragment) {
        this.owner = fragment;
    }

    public void onPullUpToRefresh() {

    }

    public void onPullDownToRefresh() {

        owner.loadPage(0);
    }
}
