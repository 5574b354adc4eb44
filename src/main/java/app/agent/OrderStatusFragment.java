/*
 * Shows a paged order list, filtered by a status taken from the intent or the arguments, with a
 * commission summary. Every onResume reloads page 1. Pull-to-refresh and load-more call loadPage,
 * which sends an OrderListTask unless noMorePages is set. That task appends rows, decides whether
 * more pages exist and updates the summary. search() replaces the list with one OrderSearchTask
 * result, or goes back to page 1 on empty text. Tapping a row opens a dialog with its agent chain
 * and express number, and CopyExpressNoListener and DismissClickListener handle its buttons.
 */
package app.agent;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import api.ApiCallback;
import api.ApiRequest;
import api.ApiTask;

import com.callenor.haigou.R;
import com.drararia.westore.ApiExecutor;
import com.drararia.westore.BaseFragment;
import com.drararia.westore.ui.DialogBuilder;
import com.drararia.westore.ui.XPullDownListView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderStatusFragment extends BaseFragment implements
		XPullDownListView.XPullDownListViewListener, PartnerOrderFragment.SearchCallback {

	public final static String STATUE_EXTRA_KEY = "order_statue";

	public final static String STATUS_DEFAULT = "1";

	public final static String STATUS_FIVE = "5";

	public final static String STATUS_ACTIVE = "active";

	public final static String STATUS_FINISH = "finish";

	public final static String STATUS_DEAD = "dead";

	/**
	 * Values 0 to 4 are the type filters. updateSummary has a label only for 1 to 4, so any other
	 * value keeps the layout's label.
	 */
	public final static String STATUS_ALL = "0";

	public final static String STATUS_UNPAID = "1";

	public final static String STATUS_DONE = "2";

	public final static String STATUS_UNFINISHED = "3";

	public final static String STATUS_REFUND = "4";

	private DecimalFormat moneyFormat = new DecimalFormat("0.00");

	private List orders = new ArrayList();
	private OrderListAdapter adapter;
	private int pageNo = 1;
	/**
	 * Also serves as the last-page threshold: a response with fewer rows ends paging.
	 */
	private int pageSize = 20;
	private XPullDownListView listView;
	/**
	 * Set once a page comes back short or empty. Only a page-1 load clears it.
	 */
	private boolean noMorePages;
	/**
	 * True only for loads started by loadFirstPage, and buildRequest shows the loading dialog only
	 * in that case.
	 */
	private boolean refreshing;
	private String statusFilter;
	private RelativeLayout emptyView;
	private int selectedPosition;
	private Dialog dialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// The intent extra takes precedence, and the arguments are read only when it is empty.
			// Any exception, such as absent arguments, is swallowed and leaves the filter null, so
			// list requests then omit the type parameter.
			statusFilter = activity.getIntent().getStringExtra(STATUE_EXTRA_KEY);
			if (TextUtils.isEmpty(statusFilter)) {
				statusFilter = getArguments().getString(STATUE_EXTRA_KEY);
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void initView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_order_statue_other, null);
		titleBar.setShowTitleBar(false);

		listView = findViewById(R.id.customer_order_listview);
		emptyView = findViewById(R.id.search_error_rl);
		emptyView.setVisibility(View.GONE);
		listView.setEmptyView(emptyView);

		listView.setVisibility(View.GONE);
		listView.setAdapter(adapter = new OrderListAdapter());

		listView.setXPullDownListViewListener(this);
		listView.setPullLoadEnable(false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}

	public void updateSummary() {
		// The summary shows the "total" of the first entry
		double totalFee = 0;
		// An empty list gives 0.00, and a first row with total 12.5 shows 12.50 through the 0.00
		// pattern.
		if (0 < orders.size()) {
			JSONObject item = (JSONObject) orders.get(0);
			totalFee += item.optDouble("total");
		}
		if (STATUS_UNPAID.equals(statusFilter)) {
			((TextView) findViewById(R.id.order_statue_stutas))
					.setText("待付款订单共计佣金： ");
		} else if (STATUS_DONE.equals(statusFilter)) {
			((TextView) findViewById(R.id.order_statue_stutas))
					.setText("已完成订单共计佣金： ");
		} else if (STATUS_UNFINISHED.equals(statusFilter)) {
			((TextView) findViewById(R.id.order_statue_stutas))
					.setText("未完成订单共计佣金： ");
		} else if (STATUS_REFUND.equals(statusFilter)) {
			((TextView) findViewById(R.id.order_statue_stutas))
					.setText("退款订单共计佣金： ");
		}
		((TextView) findViewById(R.id.order_statue_summonney))
				.setText(activity.getString(R.string.confirm_order_fee,
						moneyFormat.format(totalFee)));
	}

	@Override
	public void onResume() {
		super.onResume();

		this.emptyView.setVisibility(View.GONE);
		// Every return to the fragment reloads from page 1, which discards earlier pages and
		// search results.
		this.loadFirstPage();
	}

	private void loadFirstPage() {
		refreshing = true;
		pageNo = 1;
		loadPage(pageNo);
	}

	/**
	 * Page 1 always clears noMorePages, and other pages return silently once it is set. Creating
	 * the OrderListTask runs its constructor right away, which clears the list for page 1 before
	 * the request goes out.
	 */
	private void loadPage(int page) {
		if (page == 1) {
			noMorePages = false;
		}
		if (noMorePages) {
			return;
		}
		ApiExecutor.execute(new ApiTask(),
				new ApiCallback[] { new OrderListTask() });
	}

	@Override
	public void onRefresh() {
		// Pull-down reloads page 1 without the loading dialog, because refreshing is false here.
		refreshing = false;
		pageNo = 1;
		loadPage(pageNo);
	}

	@Override
	public void onLoadMore() {
		refreshing = false;
		pageNo += 1;
		loadPage(pageNo);
	}

	private void finishLoading() {
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime("刚刚");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 drops the row at selectedPosition.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 1) {
				orders.remove(selectedPosition);
				adapter.notifyDataSetChanged();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	};

	private class OrderListTask implements ApiCallback {

		private OrderListTask() {
			// For page 1 this empties the list and disables load-more at construction, so the old
			// rows disappear before the response arrives.
			if (pageNo == 1) {
				orders.clear();
				adapter.notifyDataSetChanged();
				listView.setPullLoadEnable(false);
			}
		}

		@Override
		public void onResponse(String responseBody) {
			JSONArray data = null;
			try {
				JSONObject response = new JSONObject(responseBody);
				if (ApiExecutor.checkResponse(activity, response)) {
					data = response.optJSONArray("data");
					// With pageSize 20, a page of 20 rows keeps paging open, while 7 rows or no
					// data array sets noMorePages. A failed checkResponse leaves the flag
					// untouched.
					if (null != data && 0 < data.length()) {
						for (int i = 0; i < data.length(); i++) {
							orders.add(data.optJSONObject(i));
						}
					}
					if (null == data || data.length() < pageSize) {
						noMorePages = true;
					}
				}
			} catch (Exception e) {
			} finally {
				// Runs after a success, a failed check or a swallowed parse error alike. Load-more
				// is enabled only for a full page, so a failed response also disables it.
				finishLoading();
				hideLoadingDialog();
				adapter.notifyDataSetChanged();
				if (data == null || data.length() < pageSize) {
					listView.setPullLoadEnable(false);
				} else {
					listView.setPullLoadEnable(true);
				}
				if (orders.size() > 0) {
					emptyView.setVisibility(View.GONE);
				} else {
					emptyView.setVisibility(View.VISIBLE);
				}
				updateSummary();
			}
		}

		@Override
		public ApiRequest buildRequest() {
			if (refreshing) {
				showLoadingDialog();
			}
			ApiRequest request = new ApiRequest("mobileapi.order.orderlist")
					.addParam("page_no", String.valueOf(pageNo))
					.addParam("page_size", String.valueOf(pageSize));
			if (!TextUtils.isEmpty(statusFilter)) {
				request.addParam("type", statusFilter);
			}
			return request;
		}
	}

	class OrderListAdapter extends BaseAdapter implements View.OnClickListener {
		final OrderStatusFragment fragment = OrderStatusFragment.this;
		/**
		 * One holder field is shared by all rows, and getView points it at the holder of the row
		 * being bound.
		 */
		private OrderViewHolder holder;

		private OrderListAdapter() {
		}

		@Override
		public int getCount() {
			return orders.size();
		}

		@Override
		public Object getItem(int position) {
			return orders.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				holder = new OrderViewHolder();
				convertView = View.inflate(activity,
						R.layout.item_order_statue_other, null);
				holder.nameView = convertView
						.findViewById(R.id.item_order_statue_other_name);
				holder.billNoView = convertView
						.findViewById(R.id.item_order_statue_other_billno);
				holder.commissionView = convertView
						.findViewById(R.id.item_order_statue_other_commission);

				convertView.setTag(holder);

			} else {
				holder = (OrderViewHolder) convertView.getTag();
			}

			// 赋值
			JSONObject order = (JSONObject) orders.get(position);

			// Each row carries a nested order object that holds status, pay_status and order_id.
			// The name and the import_money commission sit on the row itself.
			JSONObject orderObject = order.optJSONObject("order");
			String status = orderObject.optString("status").trim();
			String payStatus = orderObject.optString("pay_status").trim();

			if (TextUtils.isEmpty(status)) {

			}

			if (TextUtils.isEmpty(payStatus)) {

			}

			holder.nameView.setText(order.optString("vip_name"));
			double total = order.optDouble("import_money");
			holder.commissionView.setText(moneyFormat.format(total));

			holder.billNoView.setText(orderObject.optString("order_id"));

			// The row JSON is stored under tag_object, separate from the holder tag, so that
			// onClick can read it back.
			convertView.setTag(R.id.tag_object, order);
			convertView.setOnClickListener(this);
			return convertView;
		}

		@Override
		public void onClick(View v) {
			// The dialog opens only for rows whose JSON has an lv object with express data. Views
			// without the row tag, or rows without that object, are ignored.
			JSONObject order = (JSONObject) v.getTag(R.id.tag_object);

			if (order == null) {
				return;
			}

			JSONObject expressInfo = order.optJSONObject("lv");
			if (expressInfo == null) {
				return;
			}

			DialogBuilder builder = new DialogBuilder(activity);

			JSONObject agencyList = expressInfo.optJSONObject("agency_list");
			StringBuffer sb = new StringBuffer();
			if(agencyList!=null){

				JSONArray list = agencyList.optJSONArray("list");
				if (list != null) {
					// Levels 1 to 3 each add a labelled agent line, and any other level adds a
					// blank line. An entry that is not an object is logged and skipped.
					for (int i = 0; i < list.length(); i++) {
						try {
							JSONObject o = list.getJSONObject(i);
							int lv = o.optInt("lv");
							if (lv == 1) {
								sb.append("一级代理商：" + o.optString("name") + "\n");
							} else if (lv == 2) {
								sb.append("二级代理商：" + o.optString("name") + "\n");
							} else if (lv == 3) {
								sb.append("三级代理商：" + o.optString("name") + "\n");
							}else{
								sb.append("\n");
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				}
			}

			// For example, entries lv 1 A and lv 2 B with kuaidi_name X and kuaidi_no 123 give two
			// agent lines, a blank line, and then X, two tabs and 123.
			sb.append("\n" + expressInfo.optString("kuaidi_name") + "\t\t"
					+ expressInfo.optString("kuaidi_no"));

			builder.setMessage(sb.toString());
			builder.setCancelable(true);
			builder.setCanceledOnTouchOutside(true);

			builder.setTitle(order.optString("vip_name"));
			builder.setMessageGravity(Gravity.CENTER);

			builder.setNegativeButton("复制快递单号", new CopyExpressNoListener(this, expressInfo,
					builder));
			builder.setPositiveButton("确定", new DismissClickListener(this, builder));

			builder.show();
		}

		private class OrderViewHolder {
			public TextView nameView;
			public TextView commissionView;
			public TextView billNoView;
		}
	}

	@Override
	public void search(String searchValue) {
		// Empty text returns to the normal paged list from page 1. Any other text replaces the
		// list with a single unpaged search result.
		if(TextUtils.isEmpty(searchValue)){
			loadFirstPage();
		}else{
			ApiExecutor.execute(new ApiTask(), new ApiCallback[] { new OrderSearchTask(searchValue) });
		}

	}

	public class OrderSearchTask implements ApiCallback {
		private String searchValue;

		public OrderSearchTask(String searchValue) {
			// Clears the list and disables load-more at construction, just before the request is
			// queued.
			orders.clear();
			listView.setPullLoadEnable(false);
			this.searchValue = searchValue;
		}

		@Override
		public void onResponse(String responseBody) {
			JSONArray data = null;
			try {
				JSONObject response = new JSONObject(responseBody);
				if (ApiExecutor.checkResponse(activity, response)) {
					data = response.optJSONArray("data");
					if (null != data && 0 < data.length()) {
						for (int i = 0; i < data.length(); i++) {
							orders.add(data.optJSONObject(i));
						}
					}

				}
			} catch (Exception e) {
			} finally {
				// Unlike OrderListTask, this neither stops the pull indicators nor changes
				// noMorePages. It only settles the dialog, list, empty view and summary.
				hideLoadingDialog();
				adapter.notifyDataSetChanged();

				if (orders.size() > 0) {
					emptyView.setVisibility(View.GONE);
				} else {
					emptyView.setVisibility(View.VISIBLE);
				}
				updateSummary();
			}
		}

		@Override
		public ApiRequest buildRequest() {
			showLoadingDialog();
			ApiRequest request = new ApiRequest("mobileapi.member.find");
			request.addParam("value", searchValue);
			request.addParam("type", statusFilter);
			return request;
		}
	}

}
