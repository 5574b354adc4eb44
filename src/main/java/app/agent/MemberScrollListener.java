package app.agent;

import android.widget.AbsListView;

class MemberScrollListener implements AbsListView.OnScrollListener{
	final CustomerSearchFragment owner;

	MemberScrollListener(CustomerSearchFragment customersearchfragment) {
		owner = customersearchfragment;
	}

	@Override
	public void onScrollStateChanged(AbsListView abslistview, int i) {
	}

	@Override
	public void onScroll(AbsListView abslistview, int i, int j, int k) {
		// Loads the next page when the list has at least 5 rows, no request is running, and at
		// most 5 rows remain below view. Example: total 20, first 10, visible 6 leaves 4.
		if (k >= 5 && owner.request != null && !owner.request.running
				&& k - (i + j) <= 5) {
			owner.loadPage(owner.page);
		}
	}
}
