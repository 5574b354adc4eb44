package app.agent;

import com.drararia.westore.ApiExecutor;
import com.drararia.westore.activity.account.InputDialog;

import api.ApiCallback;
import api.ApiTask;

/**
 * Receives the code typed into the upgrade dialog and sends it for the row position captured at
 * click time.
 */
class UpgradeCodeCallback2
  implements InputDialog.OnInputListener
{
  final CustomerListFragment.CustomerAdapter owner;
  final int position;

  UpgradeCodeCallback2(CustomerListFragment.CustomerAdapter paramCustomerAdapter, int paramInt)
  {
    this.owner = paramCustomerAdapter;
    this.position = paramInt;
  }

  public void onInput(String paramString)
  {
    ApiExecutor.execute(new ApiTask(), new ApiCallback[] { this.owner.getFragment().new UpgradeCallback(this.position, paramString) });
  }
}
