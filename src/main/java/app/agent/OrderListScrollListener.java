package app.agent;

import android.widget.AbsListView;

class OrderListScrollListener implements AbsListView.OnScrollListener {
    final OrderSearchFragment owner;

    OrderListScrollListener(OrderSearchFragment orderfragment) {
        this.owner = orderfragment;
    }

    public void onScrollStateChanged(AbsListView abslistview, int i) {

    }

    // Loads the next page when the list is scrolled near its end.
    public void onScroll(AbsListView abslistview, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        if (totalItemCount < 5) {
            return;
        }

        if (owner.request != null && !owner.request.running && totalItemCount - (firstVisibleItem + visibleItemCount) <= 5) {
            owner.loadPage(owner.page);
        }

    }
}
