package app.agent;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.callenor.haigou.R;
import com.drararia.westore.AgentApplication;
import com.drararia.westore.ApiExecutor;
import com.drararia.westore.BaseFragment;
import com.drararia.westore.ui.DialogBuilder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import api.ApiCallback;
import api.ApiRequest;
import api.ApiTask;

/**
 * My orders, OrderManageFragment's first tab: a row opens the order dialog (detail or submit);
 * a submitted order shows the result dialog, whose OK closes the screen.
 */
public class AgentPage extends BaseFragment {

	List orders = new ArrayList();
	DialogBuilder dialog;
	/** The order the dialog was opened for. */
	private int selected;
	private ArrayAdapter<String> adapter;

	@Override
	public void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.screen_agent_page, null);
		titleBar.setTitle(R.string.screen_my_orders);
		// As a tab of OrderManageFragment (no arguments) the manager's own title bar is enough.
		titleBar.setShowTitleBar(getArguments() != null);
		ListView list = findViewById(R.id.screen_orders_list);
		list.setEmptyView(findViewById(R.id.screen_orders_empty));
		list.setAdapter(adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1));
		list.setOnItemClickListener(new OrderDialogHost(this));
		ApiExecutor.execute(new ApiTask(), new ApiCallback[] { new OrderListCallback() });
	}

	private class OrderListCallback implements ApiCallback {

		@Override
		public ApiRequest buildRequest() {
			// member_id asks for the member's own orders, not the partner orders.
			return new ApiRequest("mobileapi.order.orderlist").addParam("page_no", "1").addParam("page_size", "20")
					.addParam("type", "0").addParam("member_id", AgentApplication.getLoginSession(activity).getMemberId());
		}

		@Override
		public void onResponse(String body) {
			try {
				JSONObject result = new JSONObject(body);
				if (ApiExecutor.checkResponse(activity, result)) {
					JSONArray data = result.optJSONArray("data");
					orders.clear();
					adapter.clear();
					for (int i = 0; data != null && i < data.length(); i++) {
						orders.add(data.getJSONObject(i));
						adapter.add(data.getJSONObject(i).optString("order_id"));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Submits the selected order; on success the result dialog shows the server's message.
	 */
	class SubmitCallback implements ApiCallback {

		@Override
		public ApiRequest buildRequest() {
			showLoadingDialog();
			return new ApiRequest("mobileapi.order.submit").addParam("order_id",
					((JSONObject) orders.get(selected)).optString("order_id"));
		}

		@Override
		public void onResponse(String body) {
			hideLoadingDialog();
			try {
				JSONObject result = new JSONObject(body);
				if (ApiExecutor.checkResponse(activity, result)) {
					JSONObject data = result.optJSONObject("data");
					new ResultDialogHost(AgentPage.this).show(data != null ? data.optString("msg") : "");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * A tapped row opens the order dialog: 详情 opens the order, 提交 submits it.
	 */
	static class OrderDialogHost implements AdapterView.OnItemClickListener {

		final AgentPage agentPage;

		OrderDialogHost(AgentPage agentPage) {
			this.agentPage = agentPage;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			agentPage.selected = position;
			agentPage.dialog = new DialogBuilder(agentPage.activity)
					.setTitle(((JSONObject) agentPage.orders.get(position)).optString("order_id"))
					.setCancelable(true).setCanceledOnTouchOutside(true);
			agentPage.dialog.setNegativeButton(agentPage.getString(R.string.screen_order_detail),
					new OrderDetailClickListener(this, position));
			agentPage.dialog.setPositiveButton(agentPage.getString(R.string.screen_order_submit),
					new SubmitDialogClickListener(this));
			agentPage.dialog.show();
		}
	}

	/**
	 * The submit result; its OK finishes the screen with RESULT_OK.
	 */
	static class ResultDialogHost {

		final AgentPage agentPage;

		ResultDialogHost(AgentPage agentPage) {
			this.agentPage = agentPage;
		}

		void show(String message) {
			new DialogBuilder(agentPage.activity).setTitle(agentPage.getString(R.string.screen_order_submitted))
					.setMessage(message).setCancelable(false)
					.setPositiveButton(agentPage.getString(R.string.screen_ok), new FinishOnClickListener(this)).show();
		}
	}
}
