/*
 * Pull-to-refresh handler for member search: pulling down reloads from page index 0, which clears
 * the rows, while pulling up does nothing, since paging comes from MemberScrollListener2.
 */
package app.agent;

import com.drararia.westore.ui.pulltorefresh.lib.PullToRefreshBase;

class MemberRefreshListener2 implements PullToRefreshBase.OnRefreshListener2 {
    final MemberSearchFragment fragment;

    MemberRefreshListener2(MemberSearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPullDownToRefresh() {
        this.fragment.loadPage(0);
    }

    @Override
    public void onPullUpToRefresh() {
    }
}
