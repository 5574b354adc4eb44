/*
 * Closes the owning address fragment's popupWindow when the view it is attached to is clicked.
 */
package app.agent;

import android.view.View;

final class PopupDismissClickListener
  implements View.OnClickListener
{
  final AddressFragment owner;

  PopupDismissClickListener(AddressFragment fragment)
  {
    this.owner = fragment;
  }

  public void onClick(View view)
  {
    this.owner.popupWindow.dismiss();
  }
}
