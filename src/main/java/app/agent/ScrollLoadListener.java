/*
 * Scroll handler that asks the order confirm fragment for more rows when the list nears its end
 * and no load is running.
 */
package app.agent;

import android.widget.AbsListView;

class ScrollLoadListener implements AbsListView.OnScrollListener {
    final OrderConfirmFragment fragment;

    ScrollLoadListener(OrderConfirmFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Load the next page once the end of the list is within five items
        if (totalItemCount >= 5 && this.fragment.loadTask != null && !this.fragment.loadTask.running && totalItemCount - (firstVisibleItem + visibleItemCount) <= 5) {
            // No end-of-data flag is checked here: with 20 rows, first 12 and 4 visible, 4 remain
            // below, so any scroll there while loadTask is idle loads again.
            this.fragment.loadPage(this.fragment.currentPage);
        }

    }
}
