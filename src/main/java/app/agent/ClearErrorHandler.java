/*
 * Hides the owning search fragment's empty-result layout on every message, whatever the message
 * holds.
 */
package app.agent;

import android.os.Handler;
import android.os.Message;
import android.view.View;

class ClearErrorHandler extends Handler {
	final CustomerSearchFragment owner;

	ClearErrorHandler(CustomerSearchFragment owner) {
		this.owner = owner;
	}

	@Override
	public void handleMessage(Message message) {
		owner.emptyLayout.setVisibility(View.GONE);
	}
}
