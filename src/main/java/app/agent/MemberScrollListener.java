/*
 * Asks for the next search page when at least five rows exist, no request is running and five or
 * fewer rows remain below the visible ones.
 */
package app.agent;

import android.widget.AbsListView;

class MemberScrollListener implements AbsListView.OnScrollListener{
	final CustomerSearchFragment owner;

	MemberScrollListener(CustomerSearchFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Example: with 20 rows and rows 10 to 14 visible, 20 - 15 = 5 remain below, which
		// triggers loadPage(page).
		if (totalItemCount >= 5 && owner.request != null && !owner.request.running
				&& totalItemCount - (firstVisibleItem + visibleItemCount) <= 5) {
			owner.loadPage(owner.page);
		}
	}
}
