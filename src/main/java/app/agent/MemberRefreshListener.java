package app.agent;

import com.drararia.westore.ui.pulltorefresh.lib.PullToRefreshBase;

class MemberRefreshListener implements PullToRefreshBase.OnRefreshListener2{
	final CustomerSearchFragment owner;

	MemberRefreshListener(CustomerSearchFragment customersearchfragment) {
		owner = customersearchfragment;
	}

	@Override
	public void onPullDownToRefresh() {
		owner.loadPage(0);
	}

	@Override
	public void onPullUpToRefresh() {
	}
}
