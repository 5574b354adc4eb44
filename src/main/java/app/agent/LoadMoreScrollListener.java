/*
 * Requests the next customer page as the list nears its end, using CustomerListFragment's shared
 * loading state.
 */
package app.agent;

import android.widget.AbsListView;

final class LoadMoreScrollListener
  implements AbsListView.OnScrollListener
{
  final CustomerListFragment owner;

  LoadMoreScrollListener(CustomerListFragment owner)
  {
    this.owner = owner;
  }

  public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
  {
    // 距离底部不足 5 条且没有进行中的请求时加载下一页
    if ((totalItemCount >= 5) && (this.owner.currentRequest != null) && (!this.owner.currentRequest.running) && (totalItemCount - (firstVisibleItem + visibleItemCount) <= 5) && (!this.owner.noMoreData))
    {
      // Set before loading so later scroll events cannot request the same page again;
      // MemberListCallback clears it when a page has data.
      this.owner.noMoreData = true;
      // page holds the last requested number, so page 2 leads to loadPage(2), which requests page
      // 3.
      this.owner.loadPage(this.owner.page);
    }
  }

  public void onScrollStateChanged(AbsListView view, int scrollState)
  {
  }
}
