package app.agent;

import com.drararia.westore.ui.pulltorefresh.lib.PullToRefreshBase;

class RefreshListener implements PullToRefreshBase.b_2 {
    final OrderConfirmFragment fragment;

    RefreshListener(OrderConfirmFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * a() reloads from page index 0; b() does nothing.
     */
    @Override
    public void a() {
        this.fragment.loadPage(0);
    }

    @Override
    public void b() {
    }
}
