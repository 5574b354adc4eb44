/*
 * Loads the next member page when the list nears its end, but only after a first request exists
 * and while none is running.
 */
package app.agent;

import android.widget.AbsListView;

class InviteScrollListener implements AbsListView.OnScrollListener {
	final InviteMemberFragment owner;

	InviteScrollListener(InviteMemberFragment owner) {this.owner = owner;}

	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (totalItemCount < 5)
			return;
		if(owner.requestTask==null || owner.requestTask.running){
			return;
		}
		// For example, 20 rows with the first visible at 12 and 5 visible leave 3 rows, so the
		// next page loads.
		if(totalItemCount - (firstVisibleItem + visibleItemCount)<=5) {
			owner.loadPage(owner.nextPage);
		}
	}
}
