/*
 * Dismisses the address fragment's popupWindow whenever the view it listens on is clicked.
 */
package app.agent;

import android.view.View;

final class PopupCloseClickListener
  implements View.OnClickListener
{
  final AddressFragment owner;

  PopupCloseClickListener(AddressFragment fragment)
  {
    this.owner = fragment;
  }

  public void onClick(View view)
  {
    this.owner.popupWindow.dismiss();
  }
}
