/*
 * Shows the cart as a paged list with its deduction and payable totals, and removes an item after
 * a confirm dialog. Every load goes through loadPage(): index 0 starts over, later indexes append
 * until a short page sets lastPage. PageCallback stores the rows and totals, signals priceHandler,
 * and always ends the pull-to-refresh and redraws the list. Removing goes through RemoveCallback,
 * which reloads from index 0 on success; the back key and the title bar's back run the same
 * listener.
 */
package app.agent;

import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.callenor.haigou.R;
import com.drararia.westore.ApiExecutor;
import com.drararia.westore.BaseFragment;
import com.drararia.westore.ui.DialogBuilder;
import com.drararia.westore.ui.pulltorefresh.lib.PullToRefreshListView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import api.ApiCallback;
import api.ApiRequest;
import api.ApiTask;

/**
 * The cart: its items a page of ten at a time (pull down reloads, scrolling near the end loads
 * the next page), the deduction and the payable amount, and a remove dialog on each row.
 */
public class OrderConfirmFragment extends BaseFragment {

	/**
	 * A page shorter than this is taken as the last one.
	 */
	private static final int PAGE_SIZE = 10;

	String classId;
	ApiTask loadTask;
	/** Pages loaded so far, so also the index of the next one. */
	int currentPage;
	private boolean lastPage;

	TextView deductView, payableView;
	final DecimalFormat formatter = new DecimalFormat("0.00");
	double deductAmount, totalAmount;
	DialogBuilder dialog;

	private final Handler priceHandler = new PriceHandler(this);
	private final List<JSONObject> items = new ArrayList<JSONObject>();
	private PullToRefreshListView listView;
	private CartAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		classId = activity.getIntent().getStringExtra("com.drararia.westore.EXTRA_CLASS_ID");
	}

	@Override
	public void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.screen_order_confirm, null);
		titleBar.setTitle(R.string.screen_cart_title);
		titleBar.getBackButton().setOnClickListener(new AgentLaunchClickListener(this));
		deductView = findViewById(R.id.screen_cart_deduct);
		payableView = findViewById(R.id.screen_cart_payable);
		listView = findViewById(R.id.screen_cart_list);
		ListView list = listView.getRefreshableView();
		list.setEmptyView(findViewById(R.id.screen_cart_empty));
		list.setAdapter(adapter = new CartAdapter());
		list.setOnScrollListener(new ScrollLoadListener(this));
		listView.setOnRefreshListener(new RefreshListener(this));
		loadPage(0);
	}

	/** The back key goes back the way the title bar's back does. */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return false;
		}
		// Passes null for the view, doing what a tap on the title bar's back does.
		new AgentLaunchClickListener(this).onClick(null);
		return true;
	}

	/**
	 * Loads the page of that index; index 0 starts over. Past the last page it does nothing.
	 */
	void loadPage(int page) {
		// Index 0 is never blocked, so a refresh reloads even after the last page was reached.
		if (page > 0 && lastPage) {
			return;
		}
		loadTask = new ApiTask();
		ApiExecutor.execute(loadTask, new ApiCallback[] { new PageCallback(page) });
	}

	private class PageCallback implements ApiCallback {

		private final int page;

		PageCallback(int page) {
			this.page = page;
		}

		@Override
		public ApiRequest buildRequest() {
			// The server counts pages from 1, so index 0 asks for n_page 1.
			return new ApiRequest("mobileapi.cart.get_list").addParam("n_page", String.valueOf(page + 1));
		}

		@Override
		public void onResponse(String body) {
			try {
				JSONObject result = new JSONObject(body);
				if (ApiExecutor.checkResponse(activity, result)) {
					JSONObject data = result.optJSONObject("data");
					JSONArray rows = data.optJSONArray("items");
					if (page == 0) {
						// Cleared only once the first page's reply succeeds, so a failed refresh
						// keeps the old rows.
						items.clear();
					}
					for (int i = 0; rows != null && i < rows.length(); i++) {
						items.add(rows.getJSONObject(i));
					}
					// For example, a reply for index 2 makes currentPage 3, the index the next
					// load asks for.
					currentPage = page + 1;
					// For example, 10 rows leave a next page possible, while 7 rows or no items
					// array end the list; a cart of exactly ten items costs one more request,
					// which comes back empty.
					lastPage = rows == null || rows.length() < PAGE_SIZE;
					totalAmount = data.optDouble("total_amount", 0);
					deductAmount = data.optDouble("deduct_amount", 0);
					// Sent after both amounts are stored, so the handler reads the new values.
					priceHandler.sendEmptyMessage(0);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// In finally, so the refresh indicator stops and the list redraws even on a failed
				// or unparsable reply.
				listView.onRefreshComplete();
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Sends the remove request it was given, then loads the cart again from the first page.
	 */
	class RemoveCallback implements ApiCallback {

		private final ApiRequest request;

		RemoveCallback(ApiRequest request) {
			this.request = request;
		}

		@Override
		public ApiRequest buildRequest() {
			showLoadingDialog();
			// The caller builds the request; this callback only adds the loading dialog around it.
			return request;
		}

		@Override
		public void onResponse(String body) {
			hideLoadingDialog();
			try {
				if (ApiExecutor.checkResponse(activity, new JSONObject(body))) {
					// Reloads from the first page, so the list and the totals both come fresh from
					// the server.
					loadPage(0);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private class CartAdapter extends BaseAdapter implements View.OnClickListener {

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
		public View getView(int position, View view, ViewGroup parent) {
			if (view == null) {
				view = LayoutInflater.from(activity).inflate(R.layout.screen_order_confirm_item, null);
				// The adapter becomes the listener once per inflated view; the tag set below tells
				// it which item to act on.
				view.findViewById(R.id.screen_cart_item_remove).setOnClickListener(this);
			}
			JSONObject item = items.get(position);
			((TextView) view.findViewById(R.id.screen_cart_item_name)).setText(item.optString("name"));
			((TextView) view.findViewById(R.id.screen_cart_item_price))
					.setText(getString(R.string.confirm_order_fee, item.optString("price")));
			((TextView) view.findViewById(R.id.screen_cart_item_quantity)).setText(ApiExecutor.join("x", item.optString("quantity")));
			// Set on every bind, since a recycled view would otherwise point to its old item.
			view.findViewById(R.id.screen_cart_item_remove).setTag(item);
			return view;
		}

		/** A row's remove button: asks first, RemoveCartItemClickListener does it. */
		@Override
		public void onClick(View v) {
			JSONObject item = (JSONObject) v.getTag();
			dialog = new DialogBuilder(activity).setTitle(getString(R.string.screen_cart_remove_title))
					.setMessage(item.optString("name")).setCancelable(true).setCanceledOnTouchOutside(true);
			dialog.setNegativeButton(getString(R.string.screen_cancel), null);
			dialog.setPositiveButton(getString(R.string.screen_cart_remove), new RemoveCartItemClickListener(OrderConfirmFragment.this, item));
			dialog.show();
		}
	}
}
