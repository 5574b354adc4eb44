/*
 * Pull-to-refresh handler for the order confirm list: pulling down requests page index 0, and
 * pulling up does nothing.
 */
package app.agent;

import com.drararia.westore.ui.pulltorefresh.lib.PullToRefreshBase;

class RefreshListener implements PullToRefreshBase.OnRefreshListener2 {
    final OrderConfirmFragment fragment;

    RefreshListener(OrderConfirmFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPullDownToRefresh() {
        this.fragment.loadPage(0);
    }

    @Override
    public void onPullUpToRefresh() {
    }
}
