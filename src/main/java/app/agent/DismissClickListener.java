/*
 * Closes the order detail dialog it was built with when its button is clicked, and does nothing
 * else.
 */
package app.agent;

import android.view.View;

import com.drararia.westore.ui.DialogBuilder;

class DismissClickListener implements View.OnClickListener {

	final OrderStatusFragment.OrderListAdapter adapter;
	final DialogBuilder dialog;

	DismissClickListener(OrderStatusFragment.OrderListAdapter adapter,
			DialogBuilder dialog) {
		this.adapter = adapter;
		this.dialog = dialog;
	}

	public void onClick(View v) {
		dialog.dismiss();
	}
}
