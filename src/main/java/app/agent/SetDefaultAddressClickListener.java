package app.agent;

import android.view.View;

import com.drararia.westore.ApiExecutor;

import api.ApiCallback;
import api.ApiTask;

final class SetDefaultAddressClickListener
  implements View.OnClickListener
{
  final AddressFragment owner;

  SetDefaultAddressClickListener(AddressFragment paramAddressFragment)
  {
    this.owner = paramAddressFragment;
  }

  public void onClick(View paramView)
  {
    // addr_id is read from owner.addressData at click time, not when the listener was built.
    String str = this.owner.addressData.optString("addr_id");
    ApiExecutor.execute(new ApiTask(), new ApiCallback[] { this.owner.new AddressCallback(str) });
  }
}
