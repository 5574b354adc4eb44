/*
 * Member search screen whose search box sits in the title bar and whose results page into a
 * pull-to-refresh list. Typing switches the right title button between search and cancel; search
 * calls loadPage(0), which clears the rows and starts a MemberSearchCallback request with the
 * trimmed text and page number. The callback appends returned rows to items, moves pageNumber and
 * noMoreData, and redraws the list and empty view, while MemberScrollListener2 and
 * MemberRefreshListener2 call loadPage for the next or first page. The request field marks the
 * current load, so answers to older requests are dropped.
 */
package app.agent;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.callenor.haigou.R;
import com.drararia.westore.AgentApplication;
import com.drararia.westore.ApiExecutor;
import com.drararia.westore.BaseFragment;
import com.drararia.westore.ui.pulltorefresh.lib.PullToRefreshListView;

import api.ApiCallback;
import api.ApiRequest;
import api.ApiTask;
import image.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Member search screen; choosing a member returns its JSON as EXTRA_DATA with RESULT_OK to the
 * calling activity.
 */
public class MemberSearchFragment extends BaseFragment implements TextWatcher  {


    private RelativeLayout headView;
    private EditText searchEdit;
    private PullToRefreshListView listView;
    private RelativeLayout emptyView;
    /**
     * Package-private so the item click listener can read rows through it.
     */
    MemberAdapter adapter;

    /**
     * The latest load; the scroll listener waits while it is running, and callbacks compare
     * against it to drop stale answers.
     */
    ApiTask request;
    /**
     * One-based page number sent as n_page; loadPage sets it to the index plus one.
     */
    int currentPage = 0;

    private ImageLoader imageLoader;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imageLoader = AgentApplication.from(activity).getImageLoader();
    }

    @Override
    public void initView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_member_search, null);
        titleBar.getTitleBar().findViewById(R.id.action_bar_titlebar_left_layout).setVisibility(View.GONE);
        headView = findViewById(R.id.member_head_ll);
        // Detached from the fragment layout because a view can have only one parent before the
        // title bar takes it.
        ApiExecutor.detachFromParent(headView);
        headView.setLayoutParams(new AbsListView.LayoutParams(headView.getLayoutParams()));
        titleBar.setCustomTitleView(headView);
        searchEdit = headView.findViewById(R.id.partner_detail_search);
        searchEdit.addTextChangedListener(this);
        headView.findViewById(R.id.member_search_clear_iv).setOnClickListener(this);

        emptyView = findViewById(R.id.search_error_rl);
        emptyView.setVisibility(View.GONE);
        listView = findViewById(R.id.listView1);
        ((ListView)listView.getRefreshableView()).setAdapter((adapter = new MemberAdapter()));
        ((ListView)listView.getRefreshableView()).setOnScrollListener(new MemberScrollListener2(this));
        listView.setOnRefreshListener(new MemberRefreshListener2(this));
        ((ListView)listView.getRefreshableView()).setOnItemClickListener(new MemberItemClickListener2(this));
        // The box starts empty, so the right button starts as cancel.
        setSearchMode(false);
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        ApiExecutor.showSoftInput(activity, searchEdit);

    }

    /**
     * Rows as JSONObjects, shared by the adapter and the callback; only loadPage(0) clears it.
     */
    private List items = new ArrayList<>();
    /**
     * A page with rows sets pageNumber one past the item count, so loadPage fetches the next
     * page; noMoreData stops paging after an empty page.
     */
    private int pageNumber = 1;
    boolean noMoreData = false;

    /**
     * Index 0 starts a new search; other indexes ask for the page after it. Example: loadPage(0)
     * sends page 1, and after 10 rows pageNumber is 11, so loadPage(1) sends page 2 because 11 is
     * more than 10.
     */
    void loadPage(int pageIndex) {
        currentPage = pageIndex + 1;
        // The first page drops the old rows and paging state and resets the pull-to-refresh list.
        if(currentPage == 1) {
            items.clear();
            noMoreData = false;
            adapter.notifyDataSetChanged();
            listView.reset();
            pageNumber = 1;
        }

        if(pageNumber > items.size()) {
            // The new task is stored before the callback is built, since the callback's task field
            // captures request at construction.
            request = new ApiTask();
            ApiExecutor.execute(request, new ApiCallback[]{new MemberSearchCallback()});
        }
    }

    class MemberAdapter extends BaseAdapter implements View.OnClickListener {

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(activity, R.layout.item_member_view, null);

            }
            // A row can be null when a data entry was not a JSON object, since optJSONObject
            // returns null then; such a row is left unbound.
            JSONObject jsonObject = (JSONObject) items.get(position);
            if (jsonObject != null) {
                imageLoader.displayImage(convertView.findViewById(R.id.member_head_portrait_iv), jsonObject.optString("avatar"));
                ((TextView) convertView.findViewById(R.id.member_name_tv)).setText(jsonObject.optString("name"));
                ((TextView) convertView.findViewById(R.id.member_lv_tv)).setText(jsonObject.optString("lv"));
                // Each bound row is its own click target, with its JSON in the tag for onClick.
                convertView.setOnClickListener(this);
                convertView.setTag(jsonObject);
            }
            return convertView;
        }

        @Override
        public void onClick(View v) {
            JSONObject jsonObject = (JSONObject) v.getTag();
            if(jsonObject != null) {
                Intent intent = new Intent();
                intent.putExtra("com.drararia.westore.EXTRA_DATA", jsonObject.toString());
                // Returns the member JSON with RESULT_OK, then closes the screen.
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hides the empty view on every resume; the next answer shows it again if there are no
        // rows.
        emptyView.setVisibility(View.GONE);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.member_search_clear_iv:
                // Clearing the text fires afterTextChanged, which puts the right button back to
                // cancel.
                searchEdit.getText().clear();
                break;
            case R.id.action_bar_titlebar_right:
                // The tag is the boolean set by setSearchMode: true searches from page one, false
                // closes the screen.
                boolean isHandler = (boolean) v.getTag();
                if(isHandler) {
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
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Any text, even spaces only, counts as a search; buildRequest trims it before sending.
        if(s.length() > 0) {
            setSearchMode(true);
        } else {
            setSearchMode(false);
        }
    }

    private void setSearchMode(boolean isSearch) {
        if(isSearch) {
            titleBar.setRightText("搜索", this);
            titleBar.getRightButton().setTag(true);
            titleBar.getRightButton().setPadding(0, 0,  20, 0);
            headView.findViewById(R.id.member_search_clear_iv).setVisibility(View.VISIBLE);
        } else {
            titleBar.setRightText("取消", this);
            titleBar.getRightButton().setTag(false);
            titleBar.getRightButton().setPadding(0, 0,  20, 0);
            headView.findViewById(R.id.member_search_clear_iv).setVisibility(View.GONE);
        }
    }

    private class MemberSearchCallback implements ApiCallback {
        // The request this answer belongs to; a newer search or refresh makes it stale.
        private final ApiTask task = request;

        @Override
        public void onResponse(String response) {
            // Stale answers return before the try, so they touch neither the rows, the empty view
            // nor the refresh state.
            if (task != request) {
                return;
            }
            try {
                JSONObject json = new JSONObject(response);
                // A failed check leaves rows and flags unchanged, but finally still updates the
                // views.
                if(ApiExecutor.checkResponse(activity, json)) {
                    // This local items shadows the field, so rows are added through
                    // MemberSearchFragment.this.items.
                    JSONArray items = json.optJSONArray("data");
                    if(items != null && items.length() > 0) {
                        // Rows clear noMoreData, re-enabling the scroll paging that
                        // MemberScrollListener2 blocked before the load.
                        noMoreData = false;
                        for(int i = 0; i < items.length(); i++) {
                            MemberSearchFragment.this.items.add(items.optJSONObject(i));
                        }
                        pageNumber = MemberSearchFragment.this.items.size() + 1;
                    } else
                    {
                        // An empty page stops scroll paging until a new search resets the flag.
                        noMoreData = true;
                    }
                }
            } catch (Exception ex) {
                // Returning here still runs finally, so a parse error ends the refresh and redraws
                // the list.
                return;
            }
            finally {
                // Here items is the field again; the empty view shows only when no rows are held
                // at all.
                if(items.size() <= 0) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                }
                listView.onRefreshComplete();
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public ApiRequest buildRequest() {
            ApiRequest request = new ApiRequest("mobileapi.member.get_members");
            // The trimmed search text is sent with the page number set in loadPage.
            request.addParam("val", searchEdit.getText().toString().trim());
            request.addParam("n_page", String.valueOf(currentPage));
            return  request;
        }
    }

}
