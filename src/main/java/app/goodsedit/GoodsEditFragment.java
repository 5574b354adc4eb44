/*
 * Edits one special, identified by the special_id and special_name in the JSON that the launching
 * intent carries: it lists goods, marks those already in the special, lets the user toggle them,
 * and on save sends the changes and any new name to the server. onCreate parses the intent data,
 * and initView builds the list and starts GoodsLoadCallback, which fills goods, selectedGoods and
 * originalSelected and sets each item's isStatue flag. ItemClickListener and GoodsEditHandler work
 * directly on the fragment's goods, selectedGoods, selectedCount, handler and countText fields.
 * The save click compares selectedGoods with the originalSelected snapshot to build
 * comma-separated id lists for ProductsUpdateCallback and SaveCallback, and starts RenameCallback
 * when the name changed.
 */
package app.goodsedit;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import api.ApiCallback;
import api.ApiRequest;
import api.ApiTask;

import com.android.volley.toolbox.NetworkImageView;
import com.callenor.haigou.R;
import com.drararia.westore.AgentApplication;
import com.drararia.westore.ApiExecutor;
import com.drararia.westore.BaseFragment;
import com.drararia.westore.ui.FlowLayout;

import image.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GoodsEditFragment extends BaseFragment {
	private BaseAdapter adapter;
	private LayoutInflater inflater;
	private ListView listView;
	private EditText nameEdit;
	private ApiTask request;
	private ImageLoader imageLoader;
	/**
	 * The special being edited; every request reads special_id from it, and the name field and
	 * selected-row tags read special_name.
	 */
	private JSONObject specialData = new JSONObject();
	TextView countText;
	/**
	 * The message GoodsEditHandler handles to redraw the count label.
	 */
	static final int MSG_UPDATE_COUNT = 0x00000100;
	/**
	 * Every loaded item in server order, backing the adapter; each carries a boolean isStatue that
	 * getView reads to draw it as selected or not.
	 */
	ArrayList<JSONObject> goods = new ArrayList<JSONObject>();
	private int mode;
	/**
	 * Items that were in the special at load time, filled only by GoodsLoadCallback, so save can
	 * tell what was added and removed since; they are the same objects held in goods and
	 * selectedGoods, which is how contains() finds them.
	 */
	private ArrayList originalSelected = new ArrayList<JSONObject>();
	/**
	 * Current selection, kept in step by ItemClickListener with each item's isStatue flag and with
	 * selectedCount.
	 */
	ArrayList selectedGoods = new ArrayList<JSONObject>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		imageLoader = ((AgentApplication) activity.getApplication())
				.getImageLoader();
		titleBar.setShowTitleBar(false);
		// specialData stays empty if there is no intent, no extra, or the extra is not valid JSON.
		Intent intent = activity.getIntent();
		if (intent != null) {
			String data = intent.getStringExtra("com.drararia.westore.EXTRA_DATA");
			try {
				specialData = new JSONObject(data);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void initView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.initView(inflater, container, savedInstanceState);
		this.inflater = inflater;
		// The layout is inflated with no parent, and the views below are looked up in it through
		// findViewById.
		rootView = inflater.inflate(R.layout.goods_edit_main, null);
		listView = findViewById(R.id.goods_edit_listview);
		countText = findViewById(R.id.goods_edit_num);
		nameEdit = findViewById(R.id.goods_edit_name);
		// Both clicks go to onClick below; a long press on back goes through BackLongClickListener
		// instead.
		findViewById(R.id.goods_edit_save).setOnClickListener(this);
		findViewById(R.id.goods_edit_back).setOnClickListener(this);
		findViewById(R.id.goods_edit_back).setOnLongClickListener(new BackLongClickListener(this));
		if (specialData != null) {
			String name = specialData.optString("special_name");
			nameEdit.setText(name);
			// Puts the cursor after the last character of the loaded name.
			nameEdit.setSelection(name.length());
		}

		adapter = new GoodsAdapter();
		listView.setAdapter(adapter);

		// Starts the goods load; GoodsLoadCallback.buildRequest shows the loading dialog and
		// onResponse hides it.
		ApiExecutor.execute(new ApiTask(),new ApiCallback[] { new GoodsLoadCallback() });
	}


	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.goods_edit_back:
			activity.finish();
			break;
		case R.id.goods_edit_save:
			// arrayList gets the removed items (originally selected, now not) and arrayList1 the
			// added ones (selected now, not originally).
			List<JSONObject> arrayList = new ArrayList();
			List<JSONObject> arrayList1 = new ArrayList();
			// Example: original {A, B} and selection {B, C} give arrayList [A] and arrayList1 [C],
			// while B, unchanged, goes in neither.
			for (int i = 0; i < originalSelected.size(); i++) {
				JSONObject object = (JSONObject) originalSelected.get(i);
				if (!selectedGoods.contains(object)) {
					arrayList.add(object);
				}
			}
			for (int i = 0; i < selectedGoods.size(); i++) {
				JSONObject object = (JSONObject) selectedGoods.get(i);
				if (!originalSelected.contains(object)) {
					arrayList1.add(object);
				}
			}
			// Joins goods_id values with commas and no trailing comma, so ids 7 and 9 give "7,9"
			// and one id 7 gives "7".
			String ids = "";
			for (int i = 0; i < arrayList1.size(); i++) {
				ids += arrayList1.get(i).optString("goods_id");
				if (i != (arrayList1.size() -1)) {
					ids += ",";
				}
			}
			//为空 说明没有添加商品
			if (TextUtils.isEmpty(ids)) {
				//判断是否是移除商品
				if (arrayList.size() > 0) {
					String rIds = "";
					for (int i = 0; i < arrayList.size(); i++) {
						rIds += arrayList.get(i).optString("goods_id");
						if (i != (arrayList.size() -1)) {
							rIds += ",";
						}
					}
					if (!TextUtils.isEmpty(rIds)) {
						// Only removals: the removed ids go through ProductsUpdateCallback, which
						// sends them without a special_id, and no SaveCallback runs.
						ApiExecutor.execute(new ApiTask(),new ApiCallback[] { new ProductsUpdateCallback(rIds) });
					}
					
				}
			} else {
				// Additions, possibly with removals: any removal request is started first, then
				// SaveCallback with the added ids.
				if (arrayList.size() > 0) {
					String rIds = "";
					for (int i = 0; i < arrayList.size(); i++) {
						rIds += arrayList.get(i).optString("goods_id");
						if (i != (arrayList.size() -1)) {
							rIds += ",";
						}
					}
					if (!TextUtils.isEmpty(rIds)) {
						ApiExecutor.execute(new ApiTask(),new ApiCallback[] { new ProductsUpdateCallback(rIds) });
					}
				}
				// On success SaveCallback shows a toast and finishes the activity.
				ApiExecutor.execute(new ApiTask(),new ApiCallback[] { new SaveCallback(ids) });
			}
			// The name is checked whether or not goods changed: a non-empty name that differs from
			// the loaded special_name starts RenameCallback, and an empty name only shows a toast
			// without stopping any goods request already started.
			String curName = nameEdit.getText().toString();
			if (!specialData.optString("special_name").equals(curName) && !TextUtils.isEmpty(curName)) {
				ApiExecutor.execute(new ApiTask(), new ApiCallback[] { new RenameCallback(curName) });
			} else {
				if (TextUtils.isEmpty(curName)) {
					ApiExecutor.showToast(activity, "类名不能为空");
				}
			}
			
			break;
		default:
			break;
		}
	}

	/**
	 * Returns true when any entry of array has a special_id equal to the edited special's, and
	 * false for a null or empty array; e.g. entries with special_id "3" and "5" against special
	 * "5" match at index 1.
	 */
	public boolean isInSpecial(JSONArray array) {
		boolean is = false;
		if (array == null) {
			return is;
		}
		for (int i = 0; i < array.length(); i++) {
			JSONObject object = array.optJSONObject(i);
			String id = object.optString("special_id");
			if (specialData.optString("special_id").equals(id)) {
				is = true;
				break;
			}
		}
		
		return is;
	}

	/**
	 * Row views cached in each row's default tag, so recycled rows skip the findViewById lookups.
	 */
	private class ItemViewHolder {
		private NetworkImageView icon;
		private ImageView selectIcon;
		private TextView nameView;
		private FlowLayout tagLayout;
	}

	/**
	 * Rows come straight from goods, and a row's position doubles as its id.
	 */
	class GoodsAdapter extends BaseAdapter implements View.OnClickListener {
		// Lets ItemClickListener reach the fragment's state
		final GoodsEditFragment owner = GoodsEditFragment.this;

		private GoodsAdapter(){}

		@Override
		public Object getItem(int position) {
			return getObject(position);
		}

		@Override
		public int getCount() {
			return goods.size();
		}

		public JSONObject getObject(int p) {
			return goods.get(p);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ItemViewHolder holder = null;
			if (convertView == null) {
				holder = new ItemViewHolder();
				convertView = inflater.inflate(R.layout.goods_edit_item, null);
				
				holder.selectIcon = convertView.findViewById(R.id.edit_icon_select);
				holder.icon = convertView.findViewById(R.id.edit_icon);
				holder.nameView = convertView.findViewById(R.id.edit_name);
				holder.tagLayout = convertView.findViewById(R.id.edit_tag_rel);
				convertView.setTag(holder);
			} else {
				holder = (ItemViewHolder) convertView.getTag();
			}
			final JSONObject item = getObject(position);
			// The item is also stored under R.id.tag_object, next to the holder in the default
			// tag.
			convertView.setTag(R.id.tag_object, item);
			// Tags are rebuilt on every bind so a recycled row never keeps the previous item's
			// tags; one tag per special the item belongs to, shown only when marketable is false.
			JSONArray array = item.optJSONArray("special_id");
			holder.tagLayout.removeAllViews();
			if (array != null && array.length() > 0) {
				for (int i = 0; i < array.length(); i++) {
					JSONObject j = array.optJSONObject(i);
					if (j != null) {
						if (!item.optBoolean("marketable")) {
							TextView tView = (TextView) inflater.inflate(R.layout.fragement_tag, null);
							tView.setText(j.optString("special_name"));
							holder.tagLayout.addView(tView);
						}
					}
					
				}
			}
			// A selected row drops the tags above and shows a single tag with the edited special's
			// name.
			if (item.optBoolean("isStatue")) {
				holder.selectIcon.setImageResource(R.drawable.goods_select);
				holder.tagLayout.removeAllViews();
				TextView tView = (TextView) inflater.inflate(R.layout.fragement_tag, null);
				tView.setText(specialData.optString("special_name"));
				holder.tagLayout.addView(tView);
			} else {
				holder.selectIcon.setImageResource(R.drawable.goods_no_select);
			}
			
			// Picture and name come from the nested goods object, not from the item itself.
			JSONObject goods = item.optJSONObject("goods");
			imageLoader.displayImage(holder.icon, goods.optString("img"));
			holder.nameView.setText(goods.optString("name"));
			// A fresh listener is bound each time, so a recycled row toggles the item now at its
			// position.
			convertView.setOnClickListener(new ItemClickListener(this,item));
			// The item's own picture stands in only for goods without one.
			if (TextUtils.isEmpty(goods.optString("img"))) {
				imageLoader.displayImage(holder.icon, item.optString("ipad_image_url"));
			}
			return convertView;
		}

		@Override
		public void onClick(View v) {
		}
	}

	/**
	 * Loads all goods for the list, marks the members of the edited special, and refreshes the
	 * count label and list.
	 */
	class GoodsLoadCallback implements ApiCallback {

		@Override
		public void onResponse(String response) {
			try {
				hideLoadingDialog();
				JSONObject result = new JSONObject(response);
				if (ApiExecutor
						.checkResponse(activity, result)) {
					JSONArray array = result.optJSONArray("data");
					if (array != null && array.length() > 0) {
						for (int i = 0; i < array.length(); i++) {
							JSONObject object = array.optJSONObject(i);
							JSONArray sArray = object.optJSONArray("special_id");
							// Items already in the special go into both selectedGoods and
							// originalSelected and raise selectedCount, so the count starts at the
							// number of members.
							boolean is = isInSpecial(sArray);
							if (is) {
								selectedGoods.add(object);
								originalSelected.add(object);
								selectedCount++;
								// Both branches end with isStatue true, overwriting any value the
								// server sent; the branches below do the same with false.
								if (object.isNull("isStatue")) {
									object.put("isStatue", true);
								} else {
									object.remove("isStatue");
									object.put("isStatue", true);
								}
							} else {
								if (object.isNull("isStatue")) {
									object.put("isStatue", false);
								} else {
									object.remove("isStatue");
									object.put("isStatue", false);
								}
							}
							// Every item is appended whether selected or not, so goods.size() is
							// the total shown in the count label.
							goods.add(object);
						}
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Runs even when parsing fails, so the label and list show whatever was added
				// before the failure.
				handler.sendEmptyMessage(MSG_UPDATE_COUNT);
				adapter.notifyDataSetChanged();
			}
		}

		@Override
		public ApiRequest buildRequest() {
			showLoadingDialog();
			// The request carries no parameters, only the method name.
			ApiRequest request = new ApiRequest("microshop.special.get_goods_sp");
			return request;
		}

	}


	/**
	 * Adds the given comma-separated goods ids to the edited special, then closes the screen on
	 * success.
	 */
	class SaveCallback implements ApiCallback {
		String goodsIds;
		public SaveCallback(String goodsIds) {
			this.goodsIds = goodsIds;
		}

		@Override
		public void onResponse(String response) {
			try {
				hideLoadingDialog();
				JSONObject result = new JSONObject(response);
				if (ApiExecutor
						.checkResponse(activity, result)) {
					ApiExecutor.showToast(activity, "保存成功");
					activity.finish();
					
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				adapter.notifyDataSetChanged();
			}
		}

		@Override
		public ApiRequest buildRequest() {
			showLoadingDialog();
			ApiRequest request = new ApiRequest(
					"microshop.special.edit_products");
			String id = specialData.optString("special_id");
			request.addParam("special_id", id);
			request.addParam("goods_id", goodsIds);
			return request;
		}

	}
	
	/**
	 * Sends the removed goods ids to the same method as SaveCallback, but without a special_id; on
	 * success it only shows a toast and the screen stays open.
	 */
	class ProductsUpdateCallback implements ApiCallback {
		String goodsIds;
		public ProductsUpdateCallback(String goodsIds) {
			this.goodsIds = goodsIds;
		}

		@Override
		public void onResponse(String response) {
			try {
				hideLoadingDialog();
				JSONObject result = new JSONObject(response);
				if (ApiExecutor
						.checkResponse(activity, result)) {
					ApiExecutor.showToast(activity, "修改成功");
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				adapter.notifyDataSetChanged();
			}
		}

		@Override
		public ApiRequest buildRequest() {
			showLoadingDialog();
			ApiRequest request = new ApiRequest(
					"microshop.special.edit_products");
			request.addParam("goods_id", goodsIds);
			return request;
		}

	}
	/**
	 * Renames the edited special and closes the screen on success.
	 */
	class RenameCallback implements ApiCallback {
		String name;
		public RenameCallback(String name) {
			this.name = name;
		}

		@Override
		public void onResponse(String response) {
			try {
				hideLoadingDialog();
				JSONObject result = new JSONObject(response);
				if (ApiExecutor
						.checkResponse(activity, result)) {
					ApiExecutor.showToast(activity, "修改类名成功");
					activity.finish();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				adapter.notifyDataSetChanged();
			}
		}

		@Override
		public ApiRequest buildRequest() {
			showLoadingDialog();
			ApiRequest request = new ApiRequest(
					"microshop.special.edit");
			String id = specialData.optString("special_id");
			request.addParam("special_id", id);
			request.addParam("special_name", name);
			return request;
		}

	}
	/**
	 * Built when the fragment is constructed, so it is bound to that thread's Looper; the load
	 * callback and ItemClickListener post MSG_UPDATE_COUNT to it.
	 */
	Handler handler = new GoodsEditHandler(this);
	/**
	 * Number of selected items, raised on load and changed by each toggle; it should match
	 * selectedGoods.size().
	 */
	int selectedCount;
}
