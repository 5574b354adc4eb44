/*
 * Closes the hosting activity when the order-management back button is tapped; each branch of the
 * check on the fragment's static extras ends in finish().
 */
package app.agent;

import android.view.View;

class BackClickListener
  implements View.OnClickListener
{
  final OrderManageFragment owner;

  BackClickListener(OrderManageFragment fragment)
  {
    this.owner = fragment;
  }

  public void onClick(View view)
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
