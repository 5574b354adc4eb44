/*
 * Receives the code typed into the upgrade dialog and queues an UpgradeTask for the stored row
 * position.
 */
package app.agent;

import api.ApiCallback;
import api.ApiTask;

import com.drararia.westore.ApiExecutor;
import com.drararia.westore.activity.account.InputDialog;

class UpgradeCodeCallback implements InputDialog.OnInputListener {

	final UpgradeClickListener clickListener;
	final int position;

	UpgradeCodeCallback(UpgradeClickListener clickListener,
			int position) {
		this.clickListener = clickListener;
		this.position = position;
	}

	public void onInput(String text) {
		// UpgradeTask is an inner class, so it is created through the fragment instance reached
		// via the click listener's adapter.
		ApiExecutor.execute(new ApiTask(), new ApiCallback[] { clickListener.adapter.fragment.new UpgradeTask(
				position, text) });
	}
}
