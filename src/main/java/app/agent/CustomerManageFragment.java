/*
 * Shows a customer page with one or two tabs over a ViewPager, a search field in the title bar and
 * a member picker popup. The tab count is fixed in initView: the first list is always added, and
 * the second only when the login session grants partner access. Tab clicks, page changes and popup
 * dismissal all restyle the tabs through the shared selectedLayout field. A members request fills
 * the members list, which the popup shares. Its first entry becomes the selected member, which is
 * passed to the first list page.
 */
package app.agent;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.callenor.haigou.R;
import com.drararia.westore.AgentApplication;
import com.drararia.westore.ApiExecutor;
import com.drararia.westore.BaseFragment;
import com.drararia.westore.LoginSession;
import com.drararia.westore.activity.AgentActivity;
import api.ApiCallback;
import api.ApiRequest;
import api.ApiTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CustomerManageFragment extends BaseFragment implements ViewPager.OnPageChangeListener ,
		PopupWindow.OnDismissListener,CustomerSoftPopup.SelectionCallback{
	/**
	 * 上一次被选中的View
	 */
	private RelativeLayout selectedLayout;
	/**
	 * Read in onCreate; when it is null, initView shows only the first tab.
	 */
	private LoginSession session;
	/**
	 * Pager pages in tab order: index 0 is the first tab's list and index 1, if present, the
	 * second tab's; the adapter, onClick and setSelectedMember rely on that order.
	 */
	private List fragments = new ArrayList();
	private RelativeLayout headLayout,itemOneLayout,itemTwoLayout;
	private EditText searchInput;
	private CustomerSoftPopup popup;
	/**
	 * Shared by reference with the popup, so rows added by MembersCallback appear there after
	 * refresh; the MembersCallback constructor empties it.
	 */
	private List members = new ArrayList();
	/**
	 * Intent extra read in onCreate; initView only checks whether it is null, to decide whether to
	 * open on the second tab.
	 */
	private String extraData;
	/**
	 * Member last chosen in the popup or taken from the members response; the popup checks rows by
	 * comparing against its name.
	 */
	private JSONObject selectedMember;
	/**
	 * 用于标记是否展示了第二个选项卡
	 */
	private boolean hasSecondTab = false;
	private ViewPager viewPager;
	@Override
	public void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_customer_manage_new, null);
		headLayout = findViewById(R.id.custom_head_ll);
		// The head layout is detached through ApiExecutor and installed as the title bar's custom
		// view, so its layout params are rebuilt as RelativeLayout params.
		ApiExecutor.detachFromParent(headLayout);
		headLayout.setLayoutParams(new RelativeLayout.LayoutParams(headLayout.getLayoutParams()));
		titleBar.setCustomTitleView(headLayout);
		headLayout.setOnClickListener(this);
		searchInput = headLayout.findViewById(R.id.customer_search);
		searchInput.setOnClickListener(this);
		
		itemOneLayout = findViewById(R.id.customer_item_1);
		itemOneLayout.setOnClickListener(this);
		
		
		itemTwoLayout = findViewById(R.id.customer_item_2);
		itemTwoLayout.setOnClickListener(this);
		
		// The first tab's list is always added, so fragments is never empty; the second list is
		// added only with partner access.
		fragments.add(new CustomerListFragment2());
		if (session != null && session.hasPartnerAccess()) {
			itemTwoLayout.setVisibility(View.VISIBLE);
			hasSecondTab = true;
			fragments.add(new CustomerListFragment());
		}else{
			itemTwoLayout.setVisibility(View.GONE);
		}
		

		viewPager = findViewById(R.id.customer_viewpager);
		// The offscreen limit equals the page count, so every page stays alive while swiping.
		viewPager.setOffscreenPageLimit(fragments.size());
		viewPager.setAdapter(new CustomerPagerAdapter());
		viewPager.setOnPageChangeListener(this);

		// The intent extra opens the page on the second tab, when the session has that tab.
		if (extraData != null && hasSecondTab) {
			selectedLayout = itemTwoLayout;
			selectedLayout.setSelected(true);
			viewPager.setCurrentItem(1);
			selectedLayout.getChildAt(0).setVisibility(View.VISIBLE);
			selectedLayout.getChildAt(1).setVisibility(View.INVISIBLE);
			((TextView) itemOneLayout.getChildAt(0))
					.setCompoundDrawablesWithIntrinsicBounds(0, 0,R.drawable.all_unselect_down, 0);
		} else {
			selectedLayout = itemOneLayout;
			selectedLayout.setSelected(true);
			((TextView) itemOneLayout.getChildAt(0))
					.setCompoundDrawablesWithIntrinsicBounds(0, 0,R.drawable.all_down, 0);
		}

		// Constructing MembersCallback clears members before the request is sent.
		ApiExecutor.execute(new ApiTask(),new ApiCallback[]{new MembersCallback()});
	}
	@Override
	public void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		session = AgentApplication.getLoginSession(activity);	
		titleBar.setTitle(R.string.main_customer_manage);
		extraData = activity.getIntent().getStringExtra("com.drararia.westore.EXTRA_DATA");
	}
	@Override
	public void onClick(View v) {
		// Clears the old highlight first. Each branch picks the new selectedLayout, and the lines
		// after the switch select it again and show its indicator.
		selectedLayout.setSelected(false);
		selectedLayout.getChildAt(1).setVisibility(View.INVISIBLE);
		switch (v.getId()) {
		// selectedLayout still holds the previous tab here, so search opens the other activity
		// only while the first tab is active; the lines after the switch then reselect that same
		// tab.
		case R.id.customer_search:
			if(selectedLayout == itemOneLayout ){
				Intent intent = AgentActivity.createIntent(activity, 594198);
				startActivity(intent);
			}
			break;
		case R.id.customer_item_1:
			// A second click on the already active first tab flips its arrow up and toggles the
			// member popup; a click that arrives from the second tab only restores the down arrow
			// and switches pages.
			if(selectedLayout == itemOneLayout ){
							((TextView) itemOneLayout.getChildAt(0))
							.setCompoundDrawablesWithIntrinsicBounds(0, 0,R.drawable.all_up, 0);
							showCustomerPopup(v);
			}else{
					((TextView) itemOneLayout.getChildAt(0))
							.setCompoundDrawablesWithIntrinsicBounds(0, 0,R.drawable.all_down, 0);
			}
			
			selectedLayout = itemOneLayout;
			// Without a second tab, only the first tab's indicator is shown.
			if(hasSecondTab){
				itemOneLayout.getChildAt(1).setVisibility(View.VISIBLE);
				itemTwoLayout.getChildAt(1).setVisibility(View.GONE);
			}else{
				itemOneLayout.getChildAt(1).setVisibility(View.VISIBLE);
			}
			
			viewPager.setCurrentItem(0);
			break;
		case R.id.customer_item_2:
			selectedLayout = itemTwoLayout;
			// When the page actually changes, setCurrentItem also fires onPageSelected, which
			// restyles the header and sets selectedLayout again.
			viewPager.setCurrentItem(1);
			((TextView) itemOneLayout.getChildAt(0))
					.setCompoundDrawablesWithIntrinsicBounds(0, 0,R.drawable.all_unselect_down, 0);
			if(hasSecondTab){
				itemOneLayout.getChildAt(1).setVisibility(View.GONE);
				itemTwoLayout.getChildAt(1).setVisibility(View.VISIBLE);
			}
			break;
		default:
			// Clicks on the head layout and other views fall through to the base class, after
			// which the previously selected tab is highlighted again.
			super.onClick(v);
			break;
		}
		selectedLayout.setSelected(true);
		selectedLayout.getChildAt(1).setVisibility(View.VISIBLE);
	}
	@SuppressLint("NewApi")
	private void showCustomerPopup(View item){
		// Created once and kept; it receives the same members list and this fragment as its
		// selection callback.
		if(popup == null){
			popup = new CustomerSoftPopup(activity, this,members);
			popup.setOnDismissListener(this);
		}
		if (popup.isShowing()) {
			popup.dismiss();
		} else {
			popup.setAnimationStyle(android.R.style.Animation_Dialog);
			popup.showAsDropDown(item, 0, 1);
		}
		// Refreshed on every toggle so the check marks follow the current selectedMember and the
		// latest members.
		popup.refresh();
	}
	@Override
	public void onPageScrollStateChanged(int state) {}
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
	@Override
	public void onPageSelected(int position) {
		// Runs both for swipes and for setCurrentItem calls; the tab is chosen from the pager's
		// current item, not from the click that caused the change.
		selectedLayout.setSelected(false);
		selectedLayout.getChildAt(1).setVisibility(View.INVISIBLE);
		// Page 0 turns the header into a search field with an icon and a background; any other
		// page shows it as a plain title on white.
		if(viewPager.getCurrentItem() == 0){
			searchInput.setHint("搜索姓名/电话");
			searchInput.setTextSize(15);
			searchInput.setHintTextColor(getResources().getColor(R.color.black_translucent));
			headLayout.findViewById(R.id.imageView1).setVisibility(View.VISIBLE);
			headLayout.findViewById(R.id.custom_head_child_ll).setBackgroundResource(R.drawable.icon_order_custom_head_bg);
			selectedLayout = itemOneLayout;
			((TextView) itemOneLayout.getChildAt(0))
					.setCompoundDrawablesWithIntrinsicBounds(0, 0,R.drawable.all_down, 0);
		}else{
			searchInput.setHint(R.string.main_customer_manage);
			searchInput.setTextSize(18);
			searchInput.setHintTextColor(getResources().getColor(R.color.black));
			headLayout.findViewById(R.id.imageView1).setVisibility(View.INVISIBLE);
			headLayout.findViewById(R.id.custom_head_child_ll).setBackgroundColor(getResources().getColor(R.color.white));
			selectedLayout = itemTwoLayout;
			((TextView) itemOneLayout.getChildAt(0))
					.setCompoundDrawablesWithIntrinsicBounds(0, 0,R.drawable.all_unselect_down, 0);
		}
		
		selectedLayout.setSelected(true);
		selectedLayout.getChildAt(1).setVisibility(View.VISIBLE);
		
	}
	
	private class CustomerPagerAdapter extends FragmentPagerAdapter {
		public CustomerPagerAdapter() {
			super(getChildFragmentManager());
		}
		@Override
		public Fragment getItem(int position) {
			return (Fragment) fragments.get(position);
		}
		@Override
		public int getCount() {
			return fragments.size();
		}
	}

	@Override
	public JSONObject getSelectedMember() {
		return selectedMember;
	}

	@Override
	public void setSelectedMember(JSONObject selected) {
		this.selectedMember = selected;
		// The choice reaches the first list page and its tab label only while the first tab is
		// active; selected must be non-null because its name is read.
		if(selectedLayout == itemOneLayout ){
			BaseFragment fragment = (BaseFragment) fragments.get(0);
			if(fragment instanceof CustomerListFragment2){
				((CustomerListFragment2) fragment).setAgentInfo(selected);
			}
			
			((TextView) itemOneLayout.getChildAt(0)).setText(selected.optString("name"));
			
		}
		
	}

	@Override
	public void onDismiss() {
		// Restores the down arrow that onClick turned up before showing the popup; nothing changes
		// while the second tab is active.
		if(selectedLayout == itemOneLayout ){
			((TextView) selectedLayout.getChildAt(0))
			.setCompoundDrawablesWithIntrinsicBounds(0, 0,R.drawable.all_down, 0);
		}
	}
	
	
	private class MembersCallback implements ApiCallback{
		private MembersCallback(){
			// Clearing here, when initView constructs the callback, keeps repeated view creation
			// from stacking duplicate members.
			members.clear();
		}
		@Override
		public void onResponse(String response) {
			try{
				JSONObject obj = new JSONObject(response);
				if(ApiExecutor.checkResponse(activity, obj)){
					JSONArray array = obj.optJSONArray("data");
					if(array != null && array.length() > 0){
						for (int i = 0; i < array.length(); i++) {
							// Members whose name equals this one value are left out of the picker.
							if(!array.optJSONObject(i).optString("name").equals("上线")){
								members.add(array.optJSONObject(i));
							}
							
						}
					}
				}
			}catch(Exception e){}finally{
				// Runs even when parsing fails; whenever members holds anything, its first entry
				// labels the first tab and becomes the selection.
				if(members.size() > 0){
					JSONObject member = (JSONObject) members.get(0);
					((TextView) itemOneLayout.getChildAt(0)).setText(member.optString("name"));
					setSelectedMember(member);
				}
			}
			
		}
		@Override
		public ApiRequest buildRequest() {
			// Endpoint whose data array fills the member picker.
			return new ApiRequest("mobileapi.member.my_members_lv");
		}
	}
}
