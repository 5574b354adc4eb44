/*
 * Copies the tapped order's "order_id" into the system clipboard, confirms with a toast and closes
 * the order dialog. The list adapter creates one of these per row tap and keeps the dialog it
 * opened.
 */
package app.agent;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;

import com.drararia.westore.ApiExecutor;

import org.json.JSONObject;

class CopyOrderIdClickListener implements android.view.View.OnClickListener {
	final OrderSearchFragment.OrderListAdapter adapter;
	final JSONObject order;

	CopyOrderIdClickListener(OrderSearchFragment.OrderListAdapter adapter, JSONObject order) {
		
		this.adapter = adapter;
		this.order = order;
	}

	public void onClick(View view) {
		ClipboardManager clipboardmanager = (ClipboardManager) adapter.fragment.getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
		clipboardmanager.setText(order.optString("order_id"));
		ApiExecutor.showToast(adapter.fragment.activity, "已将订单号复制到粘贴板");
		adapter.dialog.dismiss();
	}
}
