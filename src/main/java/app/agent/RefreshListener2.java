/*
 * Reloads the list from its first page on pull-down, using the same branch on the agent name as
 * setAgentInfo. Pull-up does nothing, because paging comes from ScrollLoadListener2.
 */
package app.agent;

import com.drararia.westore.ApiExecutor;
import com.drararia.westore.ui.pulltorefresh.lib.PullToRefreshBase;

import api.ApiCallback;
import api.ApiTask;

class RefreshListener2 implements PullToRefreshBase.OnRefreshListener2 {
    final CustomerListFragment2 owner;

    RefreshListener2(CustomerListFragment2 owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onPullDownToRefresh() {
        // Before any agent info has been set, a pull-down sends no request.
        if (owner.agentInfo != null) {
            owner.onlineOnly = false;
            if (owner.agentInfo != null) {
                if (owner.agentInfo.optString("name").contains("领导")) {
                    ApiExecutor.execute(new ApiTask(), new ApiCallback[]{owner.new ParentCallback()});
                } else if (owner.agentInfo.optString("name").contains("上线")) {
                    owner.onlineOnly = true;
                    // A start index of 0 makes loadCustomers reset to page 1 and clear the list.
                    owner.loadCustomers(0, owner.onlineOnly);
                } else {
                    owner.loadCustomers(0, owner.onlineOnly);
                }
            }
        }
    }

    @Override
    public void onPullUpToRefresh() {
    }
}
