/*
 * Shows the member's receiver addresses and lets the user act on one through the popup, the delete
 * dialog or the option panel. Every list load goes through loadAddresses(), whose callback refills
 * the shared addresses list and redraws the adapter; the set-default and delete callbacks reload
 * through it on success. The static adapter reaches the list, popup and addressData through its
 * outer fragment. describe() formats an address the same way for rows, popup and panel.
 */
package app.agent;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.callenor.haigou.R;
import com.drararia.westore.AgentApplication;
import com.drararia.westore.ApiExecutor;
import com.drararia.westore.BaseFragment;
import com.drararia.westore.activity.account.AddressClickListener;
import com.drararia.westore.ui.DialogBuilder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import api.ApiCallback;
import api.ApiRequest;
import api.ApiTask;

/**
 * The member's addresses. A tapped row opens the popup (set as default, or close it by any of
 * its close buttons); a long-pressed row opens its action dialog (delete); the title bar's 更多
 * opens the option panel listing every address in full, which a pick closes.
 */
public class AddressFragment extends BaseFragment {

	PopupWindow popupWindow;
	/** The address the popup was opened for. */
	JSONObject addressData;
	/**
	 * Filled only by ListCallback and read by the adapter and the option panel, so it is changed
	 * in place rather than replaced.
	 */
	private final List<JSONObject> addresses = new ArrayList<JSONObject>();
	private AddressAdapter adapter;

	@Override
	public void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.screen_address, null);
		titleBar.setTitle(R.string.screen_address_title);
		titleBar.setRightText(getString(R.string.screen_more), this);
		ListView list = findViewById(R.id.screen_address_list);
		list.setEmptyView(findViewById(R.id.screen_address_empty));
		list.setAdapter(adapter = new AddressAdapter(this));
		list.setOnItemClickListener(adapter);
		list.setOnItemLongClickListener(adapter);

		View popup = inflater.inflate(R.layout.screen_address_popup, null);
		popup.findViewById(R.id.screen_address_popup_mask).setOnClickListener(new PopupDismissClickListener(this));
		popup.findViewById(R.id.screen_address_popup_close).setOnClickListener(new PopupCloseClickListener(this));
		popup.findViewById(R.id.screen_address_popup_text).setOnClickListener(new PopupDismissOnClickListener(this));
		popup.findViewById(R.id.screen_address_popup_back).setOnClickListener(new PopupHideClickListener(this));
		popup.findViewById(R.id.screen_address_popup_cancel).setOnClickListener(new PopupCancelClickListener(this));
		popup.findViewById(R.id.screen_address_popup_default).setOnClickListener(new SetDefaultAddressClickListener(this));
		popupWindow = new PopupWindow(popup, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		// A background lets the back key and outside touches close it too.
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// The reply is posted to the main thread, so it arrives after initView() has returned and
		// the popup exists.
		loadAddresses();
	}

	private void loadAddresses() {
		// A new ApiTask for each load; the shared network thread queues it behind any other
		// request.
		ApiExecutor.execute(new ApiTask(), new ApiCallback[] { new ListCallback() });
	}

	@Override
	public void onClick(View v) {
		// The title bar's right text was given this fragment as its listener; any other view goes
		// to the base class.
		if (v.getId() == R.id.action_bar_titlebar_right) {
			showOptionPanel();
		} else {
			super.onClick(v);
		}
	}

	private void showOptionPanel() {
		OptionAdapter options = new OptionAdapter();
		// Uses the list as last loaded, so an empty list opens an empty panel.
		for (JSONObject address : addresses) {
			options.add(describe(address));
		}
		ListView list = new ListView(activity);
		list.setAdapter(options);
		DialogBuilder panel = new DialogBuilder(activity).setTitle(getString(R.string.screen_more))
				.setCancelable(true).setCanceledOnTouchOutside(true);
		panel.setView(list);
		// The listener gets the panel so that a pick can close it.
		list.setOnItemClickListener(new ListItemClickListener(this, list, panel));
		panel.show();
	}

	/** Name, mobile, and the area without its "mainland:" prefix and region id, then the street. */
	static String describe(JSONObject address) {
		// For area "mainland:A/B/C:12" the prefix goes, giving "A/B/C:12", then everything from
		// the last colon, giving "A/B/C"; the slashes are dropped below, so the second line reads
		// "ABC" followed by addr. An area with no colon left is kept whole.
		String area = address.optString("area").replace("mainland:", "");
		if (area.lastIndexOf(':') >= 0) {
			area = area.substring(0, area.lastIndexOf(':'));
		}
		return address.optString("name") + "  " + address.optString("mobile") + "\n" + area.replace("/", "")
				+ address.optString("addr");
	}

	private class ListCallback implements ApiCallback {

		@Override
		public ApiRequest buildRequest() {
			return new ApiRequest("mobileapi.member.receiver").addParam("member_id",
					AgentApplication.getLoginSession(activity).getMemberId());
		}

		@Override
		public void onResponse(String body) {
			try {
				JSONObject result = new JSONObject(body);
				if (ApiExecutor.checkResponse(activity, result)) {
					JSONArray data = result.optJSONArray("data");
					// Cleared only after a successful answer, so a failed or unparsable reply
					// keeps the old rows.
					addresses.clear();
					// A missing data array leaves the list empty, and the empty view shows.
					for (int i = 0; data != null && i < data.length(); i++) {
						addresses.add(data.getJSONObject(i));
					}
					adapter.notifyDataSetChanged();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Makes that address the default, closes the popup and loads the list again.
	 */
	class AddressCallback implements ApiCallback {

		private final String addrId;

		AddressCallback(String addrId) {
			this.addrId = addrId;
		}

		@Override
		public ApiRequest buildRequest() {
			// buildRequest() runs inside ApiTask.execute() on the calling thread, so the loading
			// dialog shows before the request is queued.
			showLoadingDialog();
			return new ApiRequest("mobileapi.member.set_default_addr").addParam("addr_id", addrId);
		}

		@Override
		public void onResponse(String body) {
			// Hidden first, whatever the outcome, to pair with the dialog shown in buildRequest().
			hideLoadingDialog();
			try {
				if (ApiExecutor.checkResponse(activity, new JSONObject(body))) {
					// On a failure the popup stays open and checkResponse() shows the server's
					// message.
					popupWindow.dismiss();
					loadAddresses();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The row dialog's action: deletes that address and loads the list again.
	 */
	public class AddressActionCallback implements ApiCallback {

		private final String addrId;

		public AddressActionCallback(String addrId) {
			this.addrId = addrId;
		}

		@Override
		public ApiRequest buildRequest() {
			showLoadingDialog();
			return new ApiRequest("mobileapi.member.del_rec").addParam("addr_id", addrId);
		}

		@Override
		public void onResponse(String body) {
			hideLoadingDialog();
			try {
				if (ApiExecutor.checkResponse(activity, new JSONObject(body))) {
					// The reloaded list no longer has the deleted row; nothing is removed locally.
					loadAddresses();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/** The option panel's rows. */
	class OptionAdapter extends ArrayAdapter<String> {

		OptionAdapter() {
			super(activity, android.R.layout.simple_list_item_1);
		}
	}

	/**
	 * The address rows: a tap opens the popup for that address, a long press its action dialog.
	 */
	public static class AddressAdapter extends BaseAdapter
			implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

		/**
		 * The adapter is static, so every use of the fragment's fields goes through this
		 * reference.
		 */
		public final AddressFragment outer;
		public DialogBuilder dialog;

		AddressAdapter(AddressFragment outer) {
			this.outer = outer;
		}

		@Override
		public int getCount() {
			return outer.addresses.size();
		}

		@Override
		public Object getItem(int position) {
			return outer.addresses.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			if (view == null) {
				view = LayoutInflater.from(outer.activity).inflate(R.layout.screen_address_item, null);
			}
			JSONObject address = outer.addresses.get(position);
			((TextView) view.findViewById(R.id.screen_address_item_text)).setText(describe(address));
			// The default marker shows only when def_addr is exactly "1".
			view.findViewById(R.id.screen_address_item_default)
					.setVisibility("1".equals(address.optString("def_addr")) ? View.VISIBLE : View.GONE);
			return view;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// One popup serves every row, so its text is rewritten on each tap.
			outer.addressData = outer.addresses.get(position);
			((TextView) outer.popupWindow.getContentView().findViewById(R.id.screen_address_popup_text))
					.setText(describe(outer.addressData));
			// Anchored at the bottom of rootView; with MATCH_PARENT size it covers the screen.
			outer.popupWindow.showAtLocation(outer.rootView, Gravity.BOTTOM, 0, 0);
		}

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			JSONObject address = outer.addresses.get(position);
			dialog = new DialogBuilder(outer.activity).setTitle(outer.getString(R.string.screen_address_delete_title))
					.setMessage(describe(address)).setCancelable(true).setCanceledOnTouchOutside(true);
			dialog.setNegativeButton(outer.getString(R.string.screen_cancel), null);
			dialog.setPositiveButton(outer.getString(R.string.screen_delete), new AddressClickListener(this, address));
			dialog.show();
			// Returning true consumes the long press, so the row's tap handler does not also open
			// the popup.
			return true;
		}
	}
}
