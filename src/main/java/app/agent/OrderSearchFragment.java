/*
 * Searches orders by the text typed in the title bar and shows the results in a paged
 * pull-to-refresh list. Typing switches the title bar's right button between search and close.
 * Search, pull-down and near-end scrolling all go through loadPage, which starts an ApiTask whose
 * OrderSearchTask callback builds the request from the current text and page and appends the
 * returned orders. The orders list, page, totalResults and request are shared with the nested
 * adapter and the listener classes. Tapping a row opens a dialog with the order's login name and
 * id, whose button copies the id.
 */
package app.agent;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.callenor.haigou.R;
import com.drararia.westore.BaseFragment;
import com.drararia.westore.ApiExecutor;
import com.drararia.westore.activity.account.DialogHelper;
import com.drararia.westore.ui.pulltorefresh.lib.PullToRefreshListView;

import api.ApiCallback;
import api.ApiRequest;
import api.ApiTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderSearchFragment extends BaseFragment implements TextWatcher {

    /**
     * Starts at 1 so the first load passes the totalResults > orders.size() check while the list
     * is empty; after that it holds the server's "total_results".
     */
    private int totalResults = 1;
    private List orders = new ArrayList();
    private PullToRefreshListView listView;
    private LinearLayout headLayout;
    private RelativeLayout errorLayout;
    private EditText searchEdit;
    /**
     * Sent as comtype "1" when true and "0" when false.
     */
    private boolean comType;

    @Override
    public void onCreate(Bundle bundle) {

        super.onCreate(bundle);
        try {
            // Defaults to true when the intent lacks the extra; if reading the intent throws, the
            // field stays false.
            comType = activity.getIntent().getBooleanExtra("com.drararia.westore.EXTRA_DATA", true);
        } catch (Exception e) {
        }
    }

    @Override
    public void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_order_search, null);
        updateRightButton(false);
        titleBar.getTitleBar().findViewById(R.id.action_bar_titlebar_left_layout).setVisibility(View.GONE);
        headLayout = findViewById(R.id.goods_class_head_ll);
        // A view may have only one parent, so the header is removed from the inflated layout
        // before the title bar takes it as its custom title view.
        ApiExecutor.detachFromParent(headLayout);
        headLayout.setLayoutParams(new AbsListView.LayoutParams(headLayout.getLayoutParams()));
        titleBar.setCustomTitleView(headLayout);
        searchEdit = headLayout.findViewById(R.id.goods_class_search);
        searchEdit.addTextChangedListener(this);
        errorLayout = findViewById(R.id.search_error_rl);
        errorLayout.setVisibility(View.GONE);
        listView = findViewById(R.id.listView1);
        // With errorLayout set as the empty view, the list switches between showing it and showing
        // rows as the adapter's item count changes.
        listView.getRefreshableView().setEmptyView(errorLayout);
        listView.getRefreshableView().setVisibility(View.GONE);
        listView.getRefreshableView().setAdapter(this.adapter = new OrderListAdapter());
        listView.getRefreshableView().setOnScrollListener(new OrderListScrollListener(this));
        listView.setOnRefreshListener(new OrderRefreshListener(this));
        ApiExecutor.showSoftInput(activity, searchEdit);
    }

    /**
     * One-based number of the page last requested, sent as n_page; the scroll listener passes it
     * back to loadPage to ask for the following page.
     */
    int          page    = 0;
    /**
     * Most recent search task; the scroll listener checks its running flag so scrolling does not
     * start another page while this one is still running.
     */
    ApiTask request;

    // Page 0 restarts the search; later pages load only while results remain.
    void loadPage(int pageIndex) {

        // Example: loadPage(0) sets page to 1, then clears the orders, resets the list and resets
        // totalResults; loadPage(1) sets page to 2 and keeps the rows already loaded.
        page = pageIndex + 1;
        if (page == 1) {
            orders.clear();
            adapter.notifyDataSetChanged();
            listView.reset();
            totalResults = 1;
        }

        // Stops paging once every result is held. For example, with total_results 25 and 25 orders
        // loaded, no request is made. A reply without total_results sets it to 0, which also ends
        // paging.
        if (totalResults > orders.size()) {
            request = new ApiTask();
            ApiExecutor.execute(request, new ApiCallback[] { new OrderSearchTask() });
        }
    }

    /**
     * Supplies the request parameters and handles the JSON reply for one page of search results.
     */
    private class OrderSearchTask implements ApiCallback {

        @Override
        public void onResponse(String response) {

            hideLoadingDialog();
            try {
                JSONObject jsonobject = new JSONObject(response);
                // totalResults is updated and orders are appended only when checkResponse accepts
                // the reply.
                if (ApiExecutor.checkResponse(activity, jsonobject)) {
                    totalResults = jsonobject.optInt("total_results");
                    JSONArray jsonarray = jsonobject.optJSONArray("data");
                    int i = jsonarray != null ? jsonarray.length() : 0;
                    if (i > 0) {
                        for (int k = 0; k < jsonarray.length(); k++) {
                            orders.add(jsonarray.optJSONObject(k));
                        }
                    }
                }
            } catch (JSONException jsonexception) {
                // On malformed JSON nothing is added, but the finally block still ends the refresh
                // animation and redraws the list.
                return;
            } finally {
                listView.onRefreshComplete();
                adapter.notifyDataSetChanged();
            }

        }

        @Override
        public ApiRequest buildRequest() {

            // The loading dialog opened here is closed at the start of onResponse.
            showLoadingDialog();
            ApiRequest apirequest = new ApiRequest("mobileapi.member.search");
            // The search value is the trimmed text of the title bar's edit field, and n_page is
            // the page set by the loadPage call that started this task.
            apirequest.addParam("value", searchEdit.getText().toString().trim());
            apirequest.addParam("comtype", comType ? "1" : "0");
            apirequest.addParam("n_page", String.valueOf(page));
            return apirequest;
        }

    }

    private OrderListAdapter adapter;

    /**
     * Adapter over the orders list. Each row shows the login name, order id and money, and a row
     * tap opens a dialog whose copy button is wired to CopyOrderIdClickListener.
     */
    class OrderListAdapter extends BaseAdapter implements View.OnClickListener{
        /**
         * Dialog opened by the most recent row tap, kept so CopyOrderIdClickListener can dismiss
         * it.
         */
        Dialog dialog;
        // Enclosing fragment, used by the copy listener.
        final OrderSearchFragment fragment = OrderSearchFragment.this;
        
        public Object getItem(int i) {
            return getOrder(i);
        }

        public int getCount() {
            return orders.size();
        }

        public JSONObject getOrder(int i) {
            return (JSONObject) orders.get(i);
        }

        public long getItemId(int i) {
            // Every row reports id 0.
            return 0L;
        }

        public View getView(int i, View view, ViewGroup viewgroup) {

            if (view == null)
                view = LayoutInflater.from(activity).inflate(R.layout.item_view_custom_order, null);
            JSONObject order = getOrder(i);
            if (order != null) {
                ((TextView) view.findViewById(R.id.item_view_custom_order1)).setText(order.optString("login_name"));
                ((TextView) view.findViewById(R.id.item_view_custom_order2)).setText(order.optString("order_id"));
                ((TextView) view.findViewById(R.id.item_view_custom_order3)).setText(order.optString("money"));
                // The order is stored as the row's tag so onClick can recover it without knowing
                // the position.
                view.setTag(order); 
                view.setOnClickListener(this);
            }
            return view;
        }

        private OrderListAdapter() {
        }

        @Override
        public void onClick(View v) {

    		JSONObject jsonObject = (JSONObject) v.getTag();
    		if (null != jsonObject) {
    			StringBuffer buffer = new StringBuffer();
    			buffer.append(
    					"" + jsonObject.optString("login_name") + "\n\n").append("" + jsonObject.optString("order_id"));
    	
    			// The copy listener receives this adapter so it can reach the fragment and dismiss
    			// the dialog stored here.
    			dialog = DialogHelper.showDialog(activity, buffer.toString(), null, "", null,
    					new CopyOrderIdClickListener(this, jsonObject), false, null);
    		}
            
        }   
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hides the error view each time the fragment resumes.
        errorLayout.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.action_bar_titlebar_right:
                // The tag is the Boolean set by updateRightButton. True means the search box has
                // text, so the button starts a new search from page 0; false closes the activity.
                boolean type = (Boolean) v.getTag();
                if (type) {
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
    public void afterTextChanged(Editable editable) {
        // Any non-empty text turns the button into search, and clearing the field turns it back
        // into close.
        if (editable.length() > 0) {
            updateRightButton(true);
        } else {
            updateRightButton(false);
        }     
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    // The right button's tag tells onClick whether to search or to close.
    private void updateRightButton(boolean type) {
    
        // This fragment is registered as the click handler each time, so its onClick receives the
        // button press and reads the tag set here.
        if (type) {
            titleBar.setRightButton("", this);
            titleBar.getRightButton().setTag(true);
            titleBar.getRightButton().setPadding(0, 0, 20, 0);
        } else {
            titleBar.setRightButton("", this);
            titleBar.getRightButton().setTag(false);
            titleBar.getRightButton().setPadding(0, 0, 20, 0);
        }      
    }
}
