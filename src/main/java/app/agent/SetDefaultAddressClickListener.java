/*
 * Sends an address request for the fragment's current address: its addr_id is read from
 * addressData at click time and given to the fragment's AddressCallback, run with a new ApiTask.
 */
package app.agent;

import android.view.View;

import com.drararia.westore.ApiExecutor;

import api.ApiCallback;
import api.ApiTask;

final class SetDefaultAddressClickListener
  implements View.OnClickListener
{
  final AddressFragment owner;

  SetDefaultAddressClickListener(AddressFragment fragment)
  {
    this.owner = fragment;
  }

  public void onClick(View view)
  {
    String addrId = this.owner.addressData.optString("addr_id");
    ApiExecutor.execute(new ApiTask(), new ApiCallback[] { this.owner.new AddressCallback(addrId) });
  }
}
