/*
 * Hides the address fragment's popupWindow by dismissing it when the listened view is tapped.
 */
package app.agent;

import android.view.View;

final class PopupHideClickListener
  implements View.OnClickListener
{
  final AddressFragment owner;

  PopupHideClickListener(AddressFragment fragment)
  {
    this.owner = fragment;
  }

  public void onClick(View view)
  {
    this.owner.popupWindow.dismiss();
  }
}
