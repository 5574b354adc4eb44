/*
 * Searches members by the text typed in the title bar and lists the results page by page. The
 * title bar's right button switches between search and cancel as the text becomes non-empty or
 * empty, and its mode is stored in the button's tag. loadPage drives every request: pull-down and
 * the search button start over from page 1, while MemberScrollListener asks for the next page near
 * the list end, gated by pageSize. Each response appends to results, which the adapter renders,
 * and toggles the empty layout.
 */
package app.agent;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.callenor.haigou.R;
import com.drararia.westore.ApiExecutor;
import com.drararia.westore.AgentApplication;
import com.drararia.westore.BaseFragment;
import com.drararia.westore.ui.CommonEditText;
import com.drararia.westore.ui.RoundImageView;
import com.drararia.westore.ui.pulltorefresh.lib.PullToRefreshListView;
import api.ApiCallback;
import api.ApiRequest;
import api.ApiTask;
import image.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class CustomerSearchFragment extends BaseFragment implements TextWatcher {
	

	private CommonEditText searchInput;
	private PullToRefreshListView listView;
	private RelativeLayout titleLayout;
	/**
	 * 无结果时展示的控件
	 */
	RelativeLayout emptyLayout;
	private ImageLoader imageLoader;
	/**
	 * Backing list for MemberListAdapter; only loadPage clears it, on page 1, and
	 * SearchResultCallback appends to it.
	 */
	private List results = new ArrayList();
	/**
	 * Gets a message before each request so ClearErrorHandler hides the empty layout.
	 */
	private Handler handler = new ClearErrorHandler(this);
	/**
	 * Package-private so MemberItemClickListener can read rows by position.
	 */
	MemberListAdapter adapter;
	@Override
	public void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_customer_search, null);
		// The left title bar control is hidden; the right button set by setSearchMode cancels or
		// searches instead.
		titleBar.getTitleBar().findViewById(R.id.action_bar_titlebar_left_layout).setVisibility(View.GONE);
		titleLayout = findViewById(R.id.member_head_ll);
		ApiExecutor.detachFromParent(titleLayout);
		titleLayout.setLayoutParams(new AbsListView.LayoutParams(titleLayout.getLayoutParams()));
		titleBar.setCustomTitleView(titleLayout);
		searchInput = titleLayout.findViewById(R.id.partner_detail_search);
		searchInput.addTextChangedListener(this);
		titleLayout.findViewById(R.id.member_search_clear_iv).setOnClickListener(this);
		emptyLayout = findViewById(R.id.search_error_rl);
		emptyLayout.setVisibility(View.GONE);
		listView = findViewById(R.id.listView1);
		((ListView) listView.getRefreshableView()).setAdapter(adapter = new MemberListAdapter());
		((ListView) listView.getRefreshableView()).setOnItemClickListener(new MemberItemClickListener(this));
		((ListView) listView.getRefreshableView()).setOnScrollListener(new MemberScrollListener(this));
		listView.setOnRefreshListener(new MemberRefreshListener(this));
		// Starts in cancel mode because the field is empty when the view is built.
		setSearchMode(false);
		activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE|WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		ApiExecutor.showSoftInput(activity, searchInput);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		imageLoader = ((AgentApplication) activity.getApplication()).getImageLoader();
	}
	/**
	 * Page number of the last load, counted from 1; MemberScrollListener passes it back to
	 * loadPage to get the following page.
	 */
	int page = 0;
	/**
	 * A request is sent only while results holds fewer than pageSize entries. A page with rows
	 * sets it one past the row count, and an empty page sets it to the row count, which ends
	 * paging until the next page-1 load.
	 */
	private int pageSize=1;
	/**
	 * Latest task; MemberScrollListener reads its running flag so no new page is requested while
	 * one is loading.
	 */
	ApiTask request;
	void loadPage(int p){
		// Example: loadPage(0) sets page 1, clears results and sets pageSize to 1, so 1 > 0 sends
		// a request; 20 rows make pageSize 21, so loadPage(1) asks for page 2 since 21 > 20; an
		// empty page 2 sets pageSize to 20, which stops further requests.
		this.page = p + 1;
		
		if(page == 1){
			results.clear();
			adapter.notifyDataSetChanged();
			listView.reset();
			pageSize = 1;
		}
		if(pageSize > results.size()){
			request = new ApiTask();
			ApiExecutor.execute(request, new ApiCallback[]{new SearchResultCallback()});
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		emptyLayout.setVisibility(View.GONE);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.action_bar_titlebar_right:
			// The tag is the Boolean stored by setSearchMode: true runs a fresh search from page
			// 1, false closes the activity.
			if ((Boolean) v.getTag() == true) {
				loadPage(0);
			} else {
				activity.finish();
			}
			break;
		case R.id.member_search_clear_iv:
			// Clearing the text fires afterTextChanged, which puts the button back into cancel
			// mode.
			searchInput.getText().clear();
			break;
		default:
			super.onClick(v);
			break;
		}
		
	}
	@Override
	public void afterTextChanged(Editable s) {
		if (s.length() > 0) {
			setSearchMode(true);
		} else {
			setSearchMode(false);
		}
	}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}
	private void setSearchMode(boolean s) {
		if (s) {
			titleBar.setRightText("搜索", this);
			titleBar.getRightButton().setTag(true);
			titleBar.getRightButton().setPadding(0, 0, 20, 0);
			titleLayout.findViewById(R.id.member_search_clear_iv)
					.setVisibility(View.VISIBLE);
		} else {
			titleBar.setRightText("取消", this);
			titleBar.getRightButton().setTag(false);
			titleBar.getRightButton().setPadding(0, 0, 20, 0);
			titleLayout.findViewById(R.id.member_search_clear_iv)
					.setVisibility(View.GONE);
		}
	}

	class MemberListAdapter extends BaseAdapter{
		private MemberViewHolder holder;

		private MemberListAdapter() {}

		@Override
		public int getCount() {
			return results.size();
		}

		@Override
		public Object getItem(int position) {
			return results.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null){
				holder = new MemberViewHolder();
				convertView = View.inflate(activity, R.layout.item_customer_list, null);
				holder.avatar = convertView.findViewById(R.id.icon);
				holder.name = convertView.findViewById(R.id.name);
				holder.phone = convertView.findViewById(R.id.phone);
				holder.orderNumber = convertView.findViewById(R.id.order_number);
				holder.orderPrice = convertView.findViewById(R.id.order_price_number);
				convertView.setTag(holder);
			}else{
				holder = (MemberViewHolder) convertView.getTag();
			}
			
			JSONObject member = (JSONObject) results.get(position);
			
			// Names containing this value hide the order row and leave the order count and price
			// unset; other rows show them.
			if (member != null && member.optString("name").contains("领导")) {
				convertView.findViewById(R.id.tableRow3).setVisibility(
						View.GONE);
				imageLoader.displayImage(holder.avatar,member.optString("avatar"));
				// Compares against the literal text null, which optString returns for a JSON null
				// name, and shows a placeholder nickname instead.
				if(member.optString("name").equals("null")){
					holder.name.setText("未设置昵称");
				}else{
					holder.name.setText(member.optString("name"));
				}
				
				holder.phone.setText(member.optString("mobile"));

			} else {
				convertView.findViewById(R.id.tableRow3).setVisibility(
						View.VISIBLE);
				imageLoader.displayImage(holder.avatar,member.optString("avatar"));
				if(member.optString("name").equals("null")){
					holder.name.setText("未设置昵称");
				}else{
					holder.name.setText(member.optString("name"));
				}
				
				holder.phone.setText(member.optString("mobile"));
				holder.orderNumber.setText(member.optString("order_num"));
				holder.orderPrice.setText(getString(R.string.shopping_car_price, member.optString("gongxian")));

			}
			return convertView;
		
		}
		private class MemberViewHolder{
			public RoundImageView avatar;
			public TextView name;
			public TextView phone;
			public TextView orderNumber;
			public TextView orderPrice;
		}
	}

	private class SearchResultCallback implements ApiCallback {
		@Override
		public void onResponse(String response) {
			try {
				JSONObject obj = new JSONObject(response);
				if (ApiExecutor.checkResponse(activity, obj)) {
					JSONArray member = obj.optJSONArray("data");
					if (member != null && member.length() > 0) {
						for (int i = 0; i < member.length(); i++) {
							results.add(member.optJSONObject(i));
						}
						// One more than the count keeps paging open; an empty page leaves pageSize
						// equal to the count, which closes it.
						pageSize = results.size() + 1;
					} else {
						pageSize = results.size();
					}
				}
			} catch (Exception e) {
			} finally {
				// The finally block also runs for unparsable responses, so the loading dialog and
				// pull-to-refresh state are ended and the empty layout follows results.
				hideLoadingDialog();
				adapter.notifyDataSetChanged();
				listView.onRefreshComplete();
				if (results.size() > 0) {
					emptyLayout.setVisibility(View.GONE);
				} else {
					emptyLayout.setVisibility(View.VISIBLE);
				}
			}
		}
		@Override
		public ApiRequest buildRequest() {
			// Runs when the task builds its request, so the loading dialog and the hidden empty
			// layout come before every query.
			showLoadingDialog();
			handler.sendEmptyMessage(0);
			ApiRequest request = new ApiRequest("mobileapi.member.get_members");
			// The query sends the trimmed field text and the page number set by loadPage.
			request.addParam("val", searchInput.getText().toString().trim());
			request.addParam("n_page", String.valueOf(page));
			return request;
		}
	}
}
