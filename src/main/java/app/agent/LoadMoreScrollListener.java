package app.agent;

import android.widget.AbsListView;

final class LoadMoreScrollListener
  implements AbsListView.OnScrollListener
{
  final CustomerListFragment owner;

  LoadMoreScrollListener(CustomerListFragment paramCustomerListFragment)
  {
    this.owner = paramCustomerListFragment;
  }

  public void onScroll(AbsListView paramAbsListView, int paramInt1, int paramInt2, int paramInt3)
  {
    // 距离底部不足 5 条且没有进行中的请求时加载下一页
    if ((paramInt3 >= 5) && (this.owner.currentRequest != null) && (!this.owner.currentRequest.running) && (paramInt3 - (paramInt1 + paramInt2) <= 5) && (!this.owner.noMoreData))
    {
      // Set before loading so later scroll callbacks skip until a response with rows resets it.
      this.owner.noMoreData = true;
      // Passes the last loaded page; loadPage requests the one after it.
      this.owner.loadPage(this.owner.page);
    }
  }

  public void onScrollStateChanged(AbsListView paramAbsListView, int paramInt)
  {
  }
}
