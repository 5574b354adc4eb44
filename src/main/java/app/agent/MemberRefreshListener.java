/*
 * Restarts the search from page 1 on pull-down; pull-up does nothing, and further pages come from
 * MemberScrollListener.
 */
package app.agent;

import com.drararia.westore.ui.pulltorefresh.lib.PullToRefreshBase;

class MemberRefreshListener implements PullToRefreshBase.OnRefreshListener2{
	final CustomerSearchFragment owner;

	MemberRefreshListener(CustomerSearchFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onPullDownToRefresh() {
		owner.loadPage(0);
	}

	@Override
	public void onPullUpToRefresh() {
	}
}
