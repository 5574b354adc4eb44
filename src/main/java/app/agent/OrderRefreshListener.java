package app.agent;

import com.drararia.westore.ui.pulltorefresh.lib.PullToRefreshBase;

class OrderRefreshListener implements PullToRefreshBase.OnRefreshListener2 {
    final OrderSearchFragment owner;

    OrderRefreshListener(OrderSearchFragment orderfragment) {
        this.owner = orderfragment;
    }

    public void onPullUpToRefresh() {

    }

    public void onPullDownToRefresh() {

        owner.loadPage(0);
    }
}
