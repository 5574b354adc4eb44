/*
 * Shows a pull-to-refresh list of member records, each kept as a raw JSONObject in the shared
 * customers list that CustomerAdapter reads. setAgentInfo chooses one of three modes from the
 * agent's name. A name containing "领导" fetches a single record through ParentCallback. A name
 * containing "上线" requests the member list with no parameters. Any other name starts the paged
 * member list through loadCustomers. The click, refresh and scroll listeners read and set this
 * fragment's package-private fields directly, and setAgentInfo and loadCustomers use adapter and
 * listView, so initView must have run first.
 */
package app.agent;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import com.callenor.haigou.R;
import com.drararia.westore.AgentApplication;
import com.drararia.westore.ApiExecutor;
import com.drararia.westore.BaseFragment;
import com.drararia.westore.LoginSession;
import com.drararia.westore.activity.AgentActivity;
import com.drararia.westore.ui.CommonTextView;
import com.drararia.westore.ui.RoundImageView;
import com.drararia.westore.ui.pulltorefresh.lib.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import api.ApiCallback;
import api.ApiRequest;
import api.ApiTask;
import image.ImageLoader;

/***
 * 客户列表
 **/

public class CustomerListFragment2 extends BaseFragment {

	private ImageLoader imageLoader;
	private PullToRefreshListView listView;
	CustomerAdapter adapter;
	private RelativeLayout emptyView;
	/**
	 * Both callbacks fill this list and the adapter reads it. It is emptied when page 1 is loaded
	 * and when a ParentCallback is constructed.
	 */
	private List customers = new ArrayList();
	private String searchKeyword = "";
	JSONObject agentInfo;
	/**
	 * Holds the 1-based page number of the latest member-list request. loadCustomers(0, ...) sets
	 * it to 1. The scroll listener then passes 1 back, so the next request sends n_page 2.
	 */
	int pageNo = 0;
	/**
	 * Latest member-list task. MemberListCallback compares against it to drop stale answers, and
	 * the scroll listener checks its running flag.
	 */
	ApiTask request;
	private int startPage = 1;
	/**
	 * The scroll listener sets this to true before each load so the load cannot start twice. A
	 * page with rows clears it, and an empty page leaves it true, which stops further paging.
	 */
	boolean noMoreData = false;
	/**
	 * Set when the agent name contains "上线". It is passed on as the onlineOnly flag of
	 * MemberListCallback.
	 */
	boolean onlineOnly = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Relies on the hosting application being an AgentApplication; any other type fails this
		// cast.
		imageLoader = ((AgentApplication) activity.getApplication()).getImageLoader();
	}

	@Override
	public void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		titleBar.setShowTitleBar(false);
		rootView = inflater.inflate(R.layout.fragment_customer_lists, null);
		listView = findViewById(R.id.listView1);
		emptyView = findViewById(R.id.search_error_rl);
		emptyView.setVisibility(View.GONE);
		findViewById(R.id.custom_head_top).setOnClickListener(this);
		findViewById(R.id.customer_search).setOnClickListener(this);
		listView = findViewById(R.id.listView1);
		// With an empty view attached, the list view switches between itself and emptyView each
		// time the adapter reports changed data.
		listView.getRefreshableView().setEmptyView(emptyView);
		listView.getRefreshableView().setVisibility(View.GONE);
		listView.getRefreshableView().setAdapter(adapter = new CustomerAdapter());
		// The three listeners are given the fragment itself because they work on its fields rather
		// than on their own state.
		listView.getRefreshableView().setOnItemClickListener(new PartnerClickListener(this));
		listView.getRefreshableView().setOnScrollListener(new ScrollLoadListener2(this));
		listView.setOnRefreshListener(new RefreshListener2(this));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.custom_head_top:
			case R.id.customer_search:
				// The header and the search box both open the same AgentActivity screen.
				startActivity(AgentActivity.createIntent(activity, 594198));
				break;

			default:
				break;
		}
		super.onClick(v);
	}


	@Override
	public void onResume() {
		super.onResume();
		// Hidden on every resume. It comes back only when a callback finishes with customers still
		// empty.
		emptyView.setVisibility(View.GONE);
	}

	/**
	 * Appends one page of members to the list. When onlineOnly is true, the request carries no
	 * parameters at all.
	 */
	private class MemberListCallback implements ApiCallback {

		boolean onlineOnly = false;
		// The request this answer belongs to; a newer load makes it stale.
		private final ApiTask task = request;

		public MemberListCallback(boolean onlineOnly) {
			this.onlineOnly = onlineOnly;
		}

		@Override
		public ApiRequest buildRequest() {
			ApiRequest apiRequest = new ApiRequest("mobileapi.member.all_members");
			if (!onlineOnly) {
				// pageNo here is the value loadCustomers has already advanced, so the first
				// request sends 1.
				apiRequest.addParam("n_page", String.valueOf(pageNo));
				if (!TextUtils.isEmpty(AgentApplication.getLoginSession(activity).getMemberId())) {
					apiRequest.addParam("member_id", AgentApplication.getLoginSession(activity).getMemberId());
				}
				if (agentInfo != null) {
					// The isNull checks skip keys that are absent or JSON null, so those values
					// are not sent as parameters.
					if (!agentInfo.isNull("member_agency_id")) {
						apiRequest.addParam("agency_id", agentInfo.optString("member_agency_id"));
					}
					if (!agentInfo.isNull("member_lv_id")) {
						apiRequest.addParam("member_lv_id", agentInfo.optString("member_lv_id"));
					}
				}
			}
			return apiRequest;
		}

		@Override
		public void onResponse(String responseString) {
			// A newer load, such as a pull-down reset, has replaced request. This older page is
			// dropped before the try block, so it neither appends rows nor completes the refresh.
			if (task != request) {
				return;
			}
			try {
				JSONObject responseObject = new JSONObject(responseString);
				if (ApiExecutor.checkResponse(activity, responseObject)) {
					JSONArray dataArray = responseObject.optJSONArray("data");
					// A page with rows re-enables scrolling. A missing or empty data array marks
					// the list as finished.
					if (dataArray != null && dataArray.length() > 0) {
						noMoreData = false;
						for (int i = 0; i < dataArray.length(); i++) {
							customers.add(dataArray.optJSONObject(i));
						}
					} else {
						noMoreData = true;
					}
				}
			} catch (Exception e) {
			} finally {
				// Runs even when parsing throws or checkResponse rejects the response, so the
				// spinner always stops and the empty view follows the list's size.
				listView.onRefreshComplete();
				adapter.notifyDataSetChanged();
				if (customers.size() > 0) {
					emptyView.setVisibility(View.GONE);
				} else {
					emptyView.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	class ParentCallback implements ApiCallback {

		/**
		 * Clears the list as soon as the callback is created, before the request is sent, so the
		 * old rows vanish at once.
		 */
		ParentCallback() {
			customers.clear();
			adapter.notifyDataSetChanged();
		}

		@Override
		public ApiRequest buildRequest() {
			ApiRequest request = new ApiRequest("mobileapi.member.father");
			if (!TextUtils.isEmpty(AgentApplication.getLoginSession(activity).getMemberId())) {
				request.addParam("member_id", AgentApplication.getLoginSession(activity).getMemberId());
			}
			return request;
		}

		@Override
		public void onResponse(String responseString) {
			try {
				JSONObject responseObject = new JSONObject(responseString);
				if (ApiExecutor.checkResponse(activity, responseObject)) {
					JSONObject jsonObj = responseObject.optJSONObject("data");
					// The response's data object is appended as a row to the list cleared in the
					// constructor.
					customers.add(jsonObj);
				}
			} catch (Exception e) {
			} finally {
				listView.onRefreshComplete();
				adapter.notifyDataSetChanged();
				if (customers.size() > 0) {
					emptyView.setVisibility(View.GONE);
				} else {
					emptyView.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	class CustomerAdapter extends BaseAdapter {

		/**
		 * A single holder field is reassigned on each getView call; the per-row holder is the one
		 * stored in each view's tag.
		 */
		private ViewHolder holder;

		private CustomerAdapter() {
		}

		@Override
		public int getCount() {
			return customers.size();
		}

		@Override
		public Object getItem(int position) {
			return customers.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			if (convertView == null) {
				holder = new ViewHolder();
				view = View.inflate(activity, R.layout.item_customer_list, null);
				holder.icon = view.findViewById(R.id.icon);
				holder.nameText = view.findViewById(R.id.name);
				holder.phoneText = view.findViewById(R.id.phone);
				holder.orderNumText = view.findViewById(R.id.order_number);
				holder.gradeText = view.findViewById(R.id.Grade);
				holder.priceText = view.findViewById(R.id.order_price_number);
				view.setTag(holder);
			} else {
				view = convertView;
				holder = (CustomerAdapter.ViewHolder) view.getTag();
			}
			JSONObject jsonObj = (JSONObject) customers.get(position);
			// An agent name containing "领导" shows only avatar, name and mobile. Otherwise a row
			// with is_shangxian 1 is drawn in red with a fixed grade label, and any other row
			// shows the full black layout.
			if (agentInfo != null && agentInfo.optString("name").contains("领导")) {
				view.findViewById(R.id.tableRow3).setVisibility(View.GONE);
				imageLoader.displayImage(holder.icon, jsonObj.optString("avatar"));
				String name = jsonObj.optString("name");
				// A name that comes back as the text "null" is shown blank.
				name = "null".equals(name) ? "" : name;
				holder.nameText.setText(name);
				holder.phoneText.setText(jsonObj.optString("mobile"));
			} else {
				int isSx = jsonObj.optInt("is_shangxian", 0);
				String name = jsonObj.optString("name");
				if (isSx == 1) {
					// The visibility of tableRow3 and the text colours are set in every branch
					// because recycled views keep whatever the previous row set.
					view.findViewById(R.id.tableRow3).setVisibility(View.GONE);
					name = "null".equals(name) ? "" : name;
					holder.nameText.setText(name);
					holder.gradeText.setText("上级领导");
					imageLoader.displayImage(holder.icon, jsonObj.optString("avatar"));
					// An empty mobile is shown as "未设置".
					holder.phoneText.setText(TextUtils.isEmpty(jsonObj.optString("mobile")) ? "未设置" : jsonObj.optString("mobile"));
					holder.gradeText.setTextColor(Color.RED);
					holder.nameText.setTextColor(Color.RED);
				} else {
					view.findViewById(R.id.tableRow3).setVisibility(View.VISIBLE);
					imageLoader.displayImage(holder.icon, jsonObj.optString("avatar"));
					name = "null".equals(name) ? "" : name;
					holder.nameText.setText(name);
					holder.phoneText.setText(jsonObj.optString("mobile"));
					holder.gradeText.setText(jsonObj.optString("lv"));
					holder.orderNumText.setText(jsonObj.optString("order_num"));
					// The gongxian value is formatted through the shopping_car_price string
					// resource.
					holder.priceText.setText(getString(R.string.shopping_car_price, jsonObj.optString("gongxian")));
					holder.gradeText.setTextColor(Color.BLACK);
					holder.nameText.setTextColor(Color.BLACK);
				}

			}
			return view;
		}

		private class ViewHolder {
			public RoundImageView icon;
			public CommonTextView nameText;
			public CommonTextView phoneText;
			public CommonTextView gradeText;
			public CommonTextView orderNumText;
			public CommonTextView priceText;
		}
	}

	public void setSearchKeyword(String keyword) {
		this.searchKeyword = keyword;
	}

	/**
	 * The pageNo argument is the last page loaded, and the stored value is one more. Page 1 resets
	 * the list, the latch and the pull-to-refresh state. A later page is skipped while the current
	 * request is running. For example, loadCustomers(0, ...) gives page 1 with a reset, and
	 * loadCustomers(1, ...) gives page 2.
	 */
	void loadCustomers(int pageNo, boolean onlineOnly) {
		this.pageNo = pageNo + 1;
		if (this.pageNo == 1) {
			customers.clear();
			noMoreData = false;
			adapter.notifyDataSetChanged();
			listView.reset();
			startPage = 1;
		} else {
			// Page 1 is never blocked here. It replaces request, which turns any answer still
			// pending into a stale one.
			if (request != null && request.running) {
				return;
			}
		}
		request = new ApiTask();
		ApiExecutor.execute(request, new ApiCallback[]{new MemberListCallback(onlineOnly)});
	}

	public void setAgentInfo(JSONObject agentInfo) {
		this.agentInfo = agentInfo;
		// onlineOnly is reset first so that it is true only for a "上线" name. The same three-way
		// branch runs on pull-down refresh.
		onlineOnly = false;
		if (this.agentInfo != null) {
			if (this.agentInfo.optString("name").contains("领导")) {
				ApiExecutor.execute(new ApiTask(), new ApiCallback[]{new ParentCallback()});
			} else if (this.agentInfo.optString("name").contains("上线")) {
				onlineOnly = true;
				loadCustomers(0, onlineOnly);
			} else {
				loadCustomers(0, onlineOnly);
			}
		}
	}

}
