/*
 * Scroll handler that pages member search results in as the list nears its end.
 */
package app.agent;

import android.widget.AbsListView;

class MemberScrollListener2 implements AbsListView.OnScrollListener {
    final MemberSearchFragment fragment;

    MemberScrollListener2(MemberSearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Load the next page once the end of the list is within five items
        if(totalItemCount >= 5 && this.fragment.request != null && !this.fragment.request.running && totalItemCount - (firstVisibleItem + visibleItemCount) <= 5 && !fragment.noMoreData) {
            // Setting noMoreData first blocks further triggers until the callback gets rows and
            // clears it; currentPage holds the last page sent, so after page 1, loadPage(1) asks
            // for page 2.
            fragment.noMoreData = true;
            this.fragment.loadPage(this.fragment.currentPage);
        }

    }
}
