/*
 * Bridges the upgrade-code dialog to the network call: when a code is entered, it runs the
 * fragment's UpgradeCallback for the stored row position using a new ApiTask.
 */
package app.agent;

import com.drararia.westore.ApiExecutor;
import com.drararia.westore.activity.account.InputDialog;

import api.ApiCallback;
import api.ApiTask;

class UpgradeCodeCallback2
  implements InputDialog.OnInputListener
{
  final CustomerListFragment.CustomerAdapter owner;
  final int position;

  UpgradeCodeCallback2(CustomerListFragment.CustomerAdapter adapter, int position)
  {
    this.owner = adapter;
    this.position = position;
  }

  public void onInput(String code)
  {
    ApiExecutor.execute(new ApiTask(), new ApiCallback[] { this.owner.getFragment().new UpgradeCallback(this.position, code) });
  }
}
