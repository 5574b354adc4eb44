/*
 * Pull-down reloads the customer list from page one via loadPage(0), which clears the held
 * members; pull-up does nothing.
 */
package app.agent;

import com.drararia.westore.ui.pulltorefresh.lib.PullToRefreshBase;

final class PullRefreshListener
  implements PullToRefreshBase.OnRefreshListener2
{
  final CustomerListFragment owner;

  PullRefreshListener(CustomerListFragment owner)
  {
    this.owner = owner;
  }

  public void onPullDownToRefresh()
  {
    this.owner.loadPage(0);
  }

  public void onPullUpToRefresh()
  {
  }
}
