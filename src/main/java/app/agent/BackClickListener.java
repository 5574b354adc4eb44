package app.agent;

import android.view.View;

class BackClickListener
  implements View.OnClickListener
{
  final OrderManageFragment owner;

  BackClickListener(OrderManageFragment paramOrderManageFragment)
  {
    this.owner = paramOrderManageFragment;
  }

  /**
   * Title-bar back finishes the host activity, using the static values stored by
   * OrderManageFragment.onCreate.
   */
  public void onClick(View paramView)
  {
    if ("code".equals(OrderManageFragment.fragmentExtra))
    {
      this.owner.getActivity().finish();
    }
    else if ("isTrue".equals(OrderManageFragment.backTabMenu))
    {
      this.owner.getActivity().finish();
    }
    else
    {
      this.owner.getActivity().finish();
    }
  }
}
