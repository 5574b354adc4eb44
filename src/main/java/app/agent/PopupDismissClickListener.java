package app.agent;

import android.view.View;

/**
 * Tap closes the owning AddressFragment's popup window.
 */
final class PopupDismissClickListener
  implements View.OnClickListener
{
  final AddressFragment owner;

  PopupDismissClickListener(AddressFragment paramAddressFragment)
  {
    this.owner = paramAddressFragment;
  }

  public void onClick(View paramView)
  {
    this.owner.popupWindow.dismiss();
  }
}
