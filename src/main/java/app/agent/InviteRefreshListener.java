/*
 * Pulling the list down restarts the member search from page 0. Pulling up does nothing, because
 * scrolling drives paging.
 */
package app.agent;

import com.drararia.westore.ui.pulltorefresh.lib.PullToRefreshBase;

class InviteRefreshListener implements PullToRefreshBase.OnRefreshListener2 {
	final InviteMemberFragment owner;

	InviteRefreshListener(InviteMemberFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onPullDownToRefresh() {owner.loadPage(0);}

	@Override
	public void onPullUpToRefresh() {
	}
}
