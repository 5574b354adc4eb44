/*
 * Opens an action on one address when its row is tapped: it reads the address's "addr_id", submits
 * an ApiTask carrying an AddressActionCallback built on the adapter's outer object, and closes the
 * adapter's dialog.
 */
package com.drararia.westore.activity.account;

import android.view.View;

import com.drararia.westore.ApiExecutor;

import app.agent.AddressFragment;

import api.ApiCallback;
import api.ApiTask;

import org.json.JSONObject;

public class AddressClickListener implements View.OnClickListener {

	final JSONObject addressJson;
	final AddressFragment.AddressAdapter owner;
	public AddressClickListener(AddressFragment.AddressAdapter owner, JSONObject addressJson) {
		this.owner = owner;
		this.addressJson = addressJson;
	}

	@Override
	public void onClick(View v) {
		String memberAddressID = addressJson.optString("addr_id");
		ApiExecutor.execute(new ApiTask(),
				new ApiCallback[]{owner.outer.new AddressActionCallback(memberAddressID)});
		// The dialog closes as soon as the request is queued, without waiting for its response.
		owner.dialog.dismiss();
	}

}
