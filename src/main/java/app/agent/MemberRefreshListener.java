package app.agent;

import com.drararia.westore.ui.pulltorefresh.lib.PullToRefreshBase;

class MemberRefreshListener implements PullToRefreshBase.b_2{
	final CustomerSearchFragment owner;

	MemberRefreshListener(CustomerSearchFragment customersearchfragment) {
		owner = customersearchfragment;
	}

	@Override
	public void a() {
		owner.loadPage(0);
	}

	@Override
	public void b() {
	}
}
