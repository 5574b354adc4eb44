package com.drararia.westore.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.callenor.haigou.R;
import com.drararia.westore.ApiExecutor;

import org.json.JSONObject;

import api.ApiCallback;
import api.ApiTask;

/**
 * Picks the tapped payment row: its tag is the payment JSON. The row is marked as selected, its
 * siblings are cleared, and the totals are asked again with the new payment.
 */
class PayItemClickListener implements View.OnClickListener {

	final ConfirmOrderFragment fragment;

	PayItemClickListener(ConfirmOrderFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		if (!(v.getTag() instanceof JSONObject)) {
			return;
		}
		fragment.payment = (JSONObject) v.getTag();
		ViewGroup rows = (ViewGroup) v.getParent();
		for (int i = 0; rows != null && i < rows.getChildCount(); i++) {
			rows.getChildAt(i).setSelected(rows.getChildAt(i) == v);
		}
		((TextView) fragment.paymentView.findViewById(R.id.confirm_order_express_message))
				.setText(fragment.payment.optString("app_display_name"));
		ApiExecutor.execute(new ApiTask(), new ApiCallback[] { fragment.new CartTotalCallback() });
	}
}
