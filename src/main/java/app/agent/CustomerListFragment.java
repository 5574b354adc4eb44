/*
 * Shows a paged, pull-to-refresh list of customer members and lets the user upgrade one with a
 * code typed into a dialog. initView wires the list, its header, scroll and refresh listeners,
 * then loadPage(0) starts the first mobileapi.member.get_members request. MemberListCallback
 * appends each returned page to members and toggles the error layout, which is also the list's
 * empty view. currentRequest, page and noMoreData are shared with LoadMoreScrollListener, which
 * asks for the next page, while pull-down calls loadPage(0) to start over. A row's upgrade button
 * opens InputDialog, whose UpgradeCodeCallback2 runs UpgradeCallback, removing that member on
 * success.
 */
package app.agent;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.callenor.haigou.R;
import com.drararia.westore.AgentApplication;
import com.drararia.westore.ApiExecutor;
import com.drararia.westore.BaseFragment;
import com.drararia.westore.activity.account.InputDialog;
import com.drararia.westore.ui.CommonTextView;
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

public class CustomerListFragment extends BaseFragment {
	
	CustomerAdapter adapter;

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		// getView relies on this loader for every row's avatar, and it is taken from the
		// application object.
		imageLoader = ((AgentApplication) activity.getApplication()).getImageLoader();
	}
	
    @Override
    public void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        titleBar.setShowTitleBar(false);//设置是否显示titlebar控件
        rootView = inflater.inflate(R.layout.fragment_customer_lists, null);
        refreshListView = findViewById(R.id.listView1);
        errorLayout = findViewById(R.id.search_error_rl);
        // Tapping the header opens AgentActivity through CustomerHeadClickListener.
        rootView.findViewById(R.id.custom_head_top).setOnClickListener(new CustomerHeadClickListener(this));
        errorLayout.setVisibility(View.GONE);
        refreshListView = findViewById(R.id.listView1);
        // The error layout is the list's empty view, so it appears whenever the adapter's count is
        // zero; onResume and MemberListCallback also set its visibility directly.
        refreshListView.getRefreshableView().setEmptyView(errorLayout);
        refreshListView.getRefreshableView().setVisibility(View.GONE);
        // The adapter must be assigned before loadPage runs, because loadPage(0) calls
        // adapter.notifyDataSetChanged when page becomes 1.
        refreshListView.getRefreshableView().setAdapter(adapter = new CustomerAdapter());
        refreshListView.getRefreshableView().setOnItemClickListener(
        		new CustomerItemClickListener(this));
        refreshListView.getRefreshableView().setOnScrollListener(new LoadMoreScrollListener(this));
        refreshListView.setOnRefreshListener(new PullRefreshListener(this));
        // loadPage(0) sets page to 1, clearing members and starting the first request.
        loadPage(0);
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	// MemberListCallback shows the error layout again if the list is still empty after a
    	// response.
    	errorLayout.setVisibility(View.GONE);
    }
    
    /**
     * Binds each member JSON object in members to a row and acts as the click listener for every
     * row's upgrade button.
     */
    class CustomerAdapter extends BaseAdapter implements View.OnClickListener{

    	private class ViewHolder{
    		public RoundImageView icon;
    		public CommonTextView nameView;
    		public CommonTextView levelView;
    		public Button upgradeButton;
		}
    	
    	/**
    	 * Shared across getView calls, so it is only meaningful for the row being bound at that
    	 * moment.
    	 */
    	private ViewHolder holder;

    	private CustomerAdapter() {
    	}

    	// 供升级码回调取得所在页面
    	CustomerListFragment getFragment() {
    		return CustomerListFragment.this;
    	}
    	
		@Override
		public int getCount() {
			// The count follows members directly, so any change to members must be followed by
			// notifyDataSetChanged.
			return members.size();
		}

		@Override
		public Object getItem(int position) {
			return members.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated and its ViewHolder stored as the tag, so recycled rows skip
			// the view lookups.
			if (null == convertView) {
				holder = new ViewHolder();
				convertView = View.inflate(activity,
						R.layout.item_upgrade_customer_list, null);
				holder.icon = convertView
						.findViewById(R.id.icon);
				holder.nameView = convertView
						.findViewById(R.id.name);
				holder.levelView = convertView
						.findViewById(R.id.lv);
				holder.upgradeButton = convertView.findViewById(R.id.upgrade);
				// The listener is set once per inflated row; the row's position is supplied
				// separately through the button tag.
				holder.upgradeButton.setOnClickListener(this);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Re-tagged on every bind because recycled rows move to new positions; onClick reads
			// this tag to know which member to upgrade.
			holder.upgradeButton.setTag(position);
			JSONObject object = (JSONObject) members.get(position);
			imageLoader.displayImage(holder.icon, object.optString("avatar"));
			String nameString = object.optString("name");
			// optString returns the text "null" for a JSON null, which is replaced by the not-set
			// nickname placeholder.
			holder.nameView.setText(nameString.equals("null") ? "未设置昵称" : nameString);
			String leString = object.optString("lv");
			// Level text is blank when lv is missing, empty or "null"; otherwise it is formatted,
			// e.g. lv "3" gives "等级：3".
			leString = (leString.equals("") || leString.equals("null")) ? "" : String.format("等级：%s",object.optString("lv"));
			holder.levelView.setText(leString);
			return convertView;
		}

		@Override
		public void onClick(View v) {
			// The position comes from the tag set in getView for this row.
			final int position = (Integer) v.getTag();
			
			// UpgradeCodeCallback2 carries this adapter and the position, so the upgrade request
			// can be sent once a code is entered.
			InputDialog.show(activity, "请输入升级码", "平台方管理员生成用于升级会员等级或者代理商等级的升级码", new UpgradeCodeCallback2(this, position));
		}
    }
    
    /**
     * Sends one upgrade code for the member at position and, when ApiExecutor.checkResponse
     * accepts the answer, removes that member from members and refreshes the list.
     */
    class UpgradeCallback implements ApiCallback{

    	int position;
    	String code;
    	
		public UpgradeCallback(int position, String code) {
			this.position = position;
			this.code = code;
		}
		
		@Override
		public void onResponse(final String result) {

			try {
				// Parse failures and other exceptions are caught and ignored, so a malformed
				// response leaves the list unchanged with no message.
				JSONObject resultObject = new JSONObject(result);

				if (ApiExecutor.checkResponse(activity, resultObject)) {
					// The member is removed by the index captured when the upgrade button was
					// tapped.
					members.remove(position);
					adapter.notifyDataSetChanged();
					ApiExecutor.showToast(activity, "升级成功");
				}
			} catch (Exception e) {
			}
		}
		
		@Override
		public ApiRequest buildRequest() {
			// member_id is read from the cs_mem_id field of the member at position when the
			// request is built.
			return new ApiRequest("mobileapi.member.c_fxmen")
			.addParam("member_id", ((JSONObject) members.get(position)).optString("cs_mem_id"))
			.addParam("code", code);
		}
    	
    }
	
    // 页码为 1 时清空后重新加载，否则上一次请求未结束时不再请求
    void loadPage(int page) {
    	// page holds the number being requested: loadPage(0) asks for page 1, loadPage(1) for page
    	// 2, and so on.
    	this.page = page+1;
    	// Page 1 resets members, noMoreData and the list view, and is requested even while an
    	// older request runs; MemberListCallback's task check then drops the older answer.
    	if (this.page == 1) {
    		members.clear();
    		noMoreData = false;
    		adapter.notifyDataSetChanged();
    		refreshListView.reset();
    		startPage = 1;
    	}else if (currentRequest != null && currentRequest.running) {
    		return;
    	}
    	
    	// currentRequest must be replaced before MemberListCallback is constructed, because the
    	// callback captures currentRequest as its own task when created.
    	currentRequest = new ApiTask();
		ApiExecutor.execute(currentRequest, new ApiCallback[] { new MemberListCallback()});
	}
    
    /**
     * Shared with LoadMoreScrollListener, which reads running to decide whether another page may
     * be requested.
     */
    ApiTask currentRequest;
    private PullToRefreshListView refreshListView;
    private ImageLoader imageLoader;
    private RelativeLayout errorLayout;
    private List members = new ArrayList<>();
    /**
     * Set true when a response brings no data, and set early by LoadMoreScrollListener so repeated
     * scroll events do not request the same page.
     */
    boolean noMoreData = false;
    /**
     * Number of the page most recently requested, 1-based once loadPage has run.
     */
    int page = 0;
    private int startPage = 1;
    
    /**
     * Handles one get_members answer: appends a page of members, or marks the end when the data
     * array is missing or empty.
     */
    private class MemberListCallback implements ApiCallback {
		// The request this answer belongs to; a newer refresh makes it stale.
		private final ApiTask task = currentRequest;

		@Override
		public void onResponse(String result) {
			if (task != currentRequest) {
				return;
			}
			try {
				JSONObject jsonObject = new JSONObject(result);
				if (ApiExecutor.checkResponse(activity, jsonObject)) {
					 JSONArray dataArray = jsonObject.optJSONArray("data");
					 if(dataArray != null && dataArray.length() > 0){
						 // A non-empty page re-enables loading, undoing the flag
						 // LoadMoreScrollListener set before requesting.
						 noMoreData = false;
						 for (int i = 0; i < dataArray.length(); i++) {
							 members.add(dataArray.optJSONObject(i));
						 }
					 }else{
						 // An empty or missing data array means no further pages, so
						 // LoadMoreScrollListener stops requesting.
						 noMoreData = true;
					 }
				}
			} catch (Exception e) {
			} finally {
				// For every response that passes the stale check, this runs even if parsing fails
				// or checkResponse rejects, so the refresh indicator stops and the error layout
				// matches whether members is empty.
				refreshListView.onRefreshComplete();
				adapter.notifyDataSetChanged();
				if (members.size() > 0) {
					errorLayout.setVisibility(View.GONE);
				} else {
					errorLayout.setVisibility(View.VISIBLE);
				}
			}
		}

		@Override
		public ApiRequest buildRequest() {
			ApiRequest request = new ApiRequest("mobileapi.member.get_members")

					.addParam("n_page", String.valueOf(page));
			request.addParam("cs", "1");
			return request;
		}

	}

}
