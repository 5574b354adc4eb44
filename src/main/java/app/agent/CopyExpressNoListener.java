/*
 * Handles the copy button of an order detail dialog: it puts the row's kuaidi_no value on the
 * system clipboard, shows a confirmation toast and then closes the dialog.
 */
package app.agent;

import android.content.Context;
import android.text.ClipboardManager;
import android.view.View;

import com.drararia.westore.ApiExecutor;
import com.drararia.westore.ui.DialogBuilder;

import org.json.JSONObject;

class CopyExpressNoListener implements View.OnClickListener {

	final OrderStatusFragment.OrderListAdapter adapter;
	final JSONObject expressInfo;
	final DialogBuilder dialog;

	CopyExpressNoListener(OrderStatusFragment.OrderListAdapter adapter, JSONObject expressInfo,
			DialogBuilder dialog) {
		this.adapter = adapter;
		this.expressInfo = expressInfo;
		this.dialog = dialog;
	}

	public void onClick(View v) {
		// The clipboard service is fetched through the adapter's fragment, so that fragment must
		// still be attached to an activity when the button is pressed.
		ClipboardManager cmb = (ClipboardManager) adapter.fragment.getActivity()
				.getSystemService(Context.CLIPBOARD_SERVICE);
		cmb.setText(expressInfo.optString("kuaidi_no"));
		ApiExecutor.showToast(adapter.fragment.activity, "已将快递单号复制到粘贴板");
		dialog.dismiss();
	}
}
