/*
 * Loads the next member-list page as the list nears its end. noMoreData serves as a latch: it is
 * set before each load and cleared by MemberListCallback only when a page returns rows.
 */
package app.agent;

import android.widget.AbsListView;

class ScrollLoadListener2 implements AbsListView.OnScrollListener {
    final CustomerListFragment2 owner;

    ScrollLoadListener2(CustomerListFragment2 owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // load the next page once the list is scrolled close to its end
        if (totalItemCount >= 5
                && owner.request != null && !owner.request.running
                && (totalItemCount - (firstVisibleItem + visibleItemCount)) <= 5) {
            if (!owner.noMoreData) {
                // Set before the load so that the many onScroll calls during it cannot start a
                // second one.
                owner.noMoreData = true;
                // Passes the current page, and loadCustomers requests the page after it.
                owner.loadCustomers(owner.pageNo, owner.onlineOnly);
            }
        }
    }
}
