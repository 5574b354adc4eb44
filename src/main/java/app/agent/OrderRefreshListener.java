package app.agent;

import com.drararia.westore.ui.pulltorefresh.lib.PullToRefreshBase;

class OrderRefreshListener implements PullToRefreshBase.b_2 {
    final OrderSearchFragment owner;

    OrderRefreshListener(OrderSearchFragment orderfragment) {
        this.owner = orderfragment;
    }

    public void b() {

    }

    public void a() {

        owner.loadPage(0);
    }
}
