/*
 * Searches members by the text typed into the title bar, lists them page by page and lets the user
 * upgrade one with a code. Typing switches the right title button between search and cancel, and
 * search calls loadPage(0). MemberListTask appends each response and moves currentPage, while the
 * scroll and refresh listeners call loadPage again through the shared nextPage, currentPage and
 * requestTask. A row's upgrade button leads through UpgradeClickListener and UpgradeCodeCallback
 * to an UpgradeTask, which finishes the activity with RESULT_OK on success.
 */
package app.agent;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import api.ApiCallback;
import api.ApiRequest;
import api.ApiTask;

import com.callenor.haigou.R;
import com.drararia.westore.AgentApplication;
import com.drararia.westore.ApiExecutor;
import com.drararia.westore.BaseFragment;
import com.drararia.westore.ui.RoundImageView;
import com.drararia.westore.ui.pulltorefresh.lib.PullToRefreshListView;

import image.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class InviteMemberFragment extends BaseFragment implements TextWatcher {
	private LinearLayout searchHeader;
	private EditText searchEdit;
	private String keyword;
	private MemberListAdapter adapter;
	private ImageLoader imageLoader;
	private PullToRefreshListView listView;
	/**
	 * Last member request sent. InviteScrollListener reads it to block paging before a first
	 * search has run and while a request is in flight.
	 */
	ApiTask requestTask;
	private RelativeLayout emptyView;
	/**
	 * Page number that the next MemberListTask sends as n_page. loadPage sets it to one more than
	 * its argument.
	 */
	int nextPage = 0;
	/**
	 * Requests go out only while this exceeds members.size(). A page with rows sets it one past
	 * the member count, and an empty page sets it to the member count, which ends paging.
	 */
	private int currentPage = 1;
	private List members = new ArrayList();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		imageLoader = AgentApplication.from(activity).getImageLoader();
	}

	@Override
	public void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_partner_search, null);

		// Starts in cancel mode, so the right button finishes the activity until some text is
		// typed.
		setSearchMode(false);

		titleBar.getTitleBar().findViewById(R.id.action_bar_titlebar_left_layout)
				.setVisibility(View.GONE);

		searchHeader = findViewById(R.id.goods_class_head_ll);
		// Moves the search header out of the inflated layout and into the title bar. Its params
		// are rewrapped as AbsListView.LayoutParams built from its current ones.
		ApiExecutor.detachFromParent(searchHeader);
		searchHeader.setLayoutParams(new AbsListView.LayoutParams(searchHeader
				.getLayoutParams()));

		titleBar.setCustomTitleView(searchHeader);

		searchEdit = searchHeader.findViewById(R.id.goods_class_search);

		searchEdit.addTextChangedListener(this);

		emptyView = findViewById(R.id.search_error_rl);
		emptyView.setVisibility(View.GONE);

		listView = findViewById(R.id.listView1);
		listView.getRefreshableView().setEmptyView(emptyView);
		listView.getRefreshableView().setVisibility(View.GONE);
		listView.getRefreshableView().setAdapter(adapter = new MemberListAdapter());
		listView.getRefreshableView()
				.setOnScrollListener(new InviteScrollListener(this));
		listView.setOnRefreshListener(new InviteRefreshListener(this));

		ApiExecutor.showSoftInput(activity, searchEdit);
	}

	/**
	 * Page 0 starts a fresh search: nextPage becomes 1, and rows and pull state are cleared.
	 * currentPage returns to 1, which is above the new size of 0, so a request always follows. For
	 * example, after a first page of 10 rows currentPage is 11, so loadPage(1) sets nextPage to 2
	 * and requests page 2.
	 */
	void loadPage(int page) {
		nextPage = page + 1;
		if (nextPage == 1) {
			members.clear();
			adapter.notifyDataSetChanged();
			listView.reset();
			currentPage = 1;
		}
		if (currentPage > members.size()) {
			requestTask = new ApiTask();
			ApiExecutor.execute(requestTask, new ApiCallback[] { new MemberListTask() });
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		emptyView.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.action_bar_titlebar_right:
			// The tag is the Boolean set by setSearchMode. True runs a new search from page 0, and
			// false closes the activity.
			boolean isSearching = (Boolean) v.getTag();
			if (isSearching) {
				loadPage(0);
			} else {
				activity.finish();
			}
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
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	/**
	 * Both modes reuse the same right button. onClick branches on its Boolean tag, so the tag must
	 * be set together with the text.
	 */
	private void setSearchMode(boolean isSearchMode) {
		if (isSearchMode) {
			titleBar.setRightText("搜索", this);
			titleBar.getRightButton().setTag(true);
			titleBar.getRightButton().setPadding(0, 0, 20, 0);
		} else {
			titleBar.setRightText("取消", this);
			titleBar.getRightButton().setTag(false);
			titleBar.getRightButton().setPadding(0, 0, 20, 0);
		}
	}

	private class MemberListTask implements ApiCallback {

		@Override
		public void onResponse(String responseBody) {
			try {
				JSONObject response = new JSONObject(responseBody);
				if (ApiExecutor.checkResponse(activity, response)) {
					JSONArray data = response.optJSONArray("data");
					if (null != data && 0 < data.length()) {
						for (int i = 0; i < data.length(); i++) {
							members.add(data.optJSONObject(i));
						}
						currentPage = members.size() + 1;
					} else {
						currentPage = members.size();
					}
				}
			} catch (Exception e) {
			} finally {
				// Runs on every outcome, so the empty view, pull indicator, list and loading
				// dialog are settled even when parsing fails.
				if (members.size() <= 0) {
					emptyView.setVisibility(View.VISIBLE);
				} else {
					emptyView.setVisibility(View.GONE);
				}
				listView.onRefreshComplete();
				adapter.notifyDataSetChanged();
				hideLoadingDialog();
			}
		}

		@Override
		public ApiRequest buildRequest() {
			showLoadingDialog();
			ApiRequest request = new ApiRequest("mobileapi.member.get_members");
			// The query is read from the field when each request is built, and trimmed, so later
			// pages use whatever text is there at that moment.
			request.addParam("val", searchEdit.getText().toString().trim());
			request.addParam("cs", "1");
			request.addParam("n_page", String.valueOf(nextPage));
			return request;
		}
	};

	class MemberListAdapter extends BaseAdapter {
		final InviteMemberFragment fragment = InviteMemberFragment.this;

		private MemberListAdapter() {
		}

		@Override
		public int getCount() {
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
			MemberViewHolder holder;
			// Only new rows are inflated and get their views cached in a MemberViewHolder.
			// Recycled rows reuse the holder stored in their tag.
			if (null == convertView) {
				holder = new MemberViewHolder();
				convertView = View.inflate(activity, R.layout.fragment_invite_member_list_item, null);
				holder.avatarView = (RoundImageView) convertView.findViewById(R.id.member_avatar);
				holder.nameView = convertView.findViewById(R.id.name);
				holder.gradeView = convertView.findViewById(R.id.grade);
				holder.upgradeButton = convertView.findViewById(R.id.upgrade);
				convertView.setTag(holder);
			} else {
				holder = (MemberViewHolder) convertView.getTag();
			}
			// Recycled rows must point at the current position
			holder.upgradeButton.setTag(position);
			JSONObject item = (JSONObject) getItem(position);
			convertView.setTag(R.id.tag_object, item);
			String name = null;
			if (!TextUtils.isEmpty(item.optString("name")) && !"null".equals(item.optString("name"))) {
				name = item.optString("name");
			} else {
				name = "未设置昵称";
			}
			holder.nameView.setText(name);
			holder.gradeView.setText("等级:" + item.optString("lv"));
			imageLoader.displayImage(holder.avatarView, item.optString("avatar"));
			// A new listener is attached on every bind. It reads the row position from the button
			// tag set above.
			holder.upgradeButton.setOnClickListener(new UpgradeClickListener(this));
			return convertView;
		}
	}

	private class MemberViewHolder {
		private ImageView avatarView;
		private TextView nameView;
		private TextView gradeView;
		private Button upgradeButton;
	}

	/**
	 * Sends the typed upgrade code for the member at position. On success it removes that row and
	 * finishes the activity with RESULT_OK, and on failure it shows a toast.
	 */
	class UpgradeTask implements ApiCallback {

		private int position;
		String code;

		public UpgradeTask(int position, String code) {
			this.position = position;
			this.code = code;
		}

		public void onResponse(String responseBody) {
			try {
				JSONObject response = new JSONObject(responseBody);
				if (ApiExecutor.checkResponse(activity, response)) {
					// Removal uses the index captured when the upgrade button was tapped.
					members.remove(position);
					ApiExecutor.showToast(activity, "升级成功");
					activity.setResult(Activity.RESULT_OK);
					activity.finish();
				} else {
					ApiExecutor.showToast(activity, "升级失败");
				}

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				listView.onRefreshComplete();
				adapter.notifyDataSetChanged();
			}
		}

		public ApiRequest buildRequest() {
			ApiRequest request = new ApiRequest("mobileapi.member.c_fxmen");
			request.addParam("member_id", ((JSONObject) members.get(position)).optString("cs_mem_id"));
			request.addParam("code", code);
			return request;
		}
	}

}
