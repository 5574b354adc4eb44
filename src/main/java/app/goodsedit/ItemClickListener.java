/*
 * Toggles one goods row's selection when tapped, flipping the item's isStatue flag, moving it into
 * or out of the fragment's selectedGoods and adjusting selectedCount. One instance is built per
 * getView call for the item shown in that row.
 */
package app.goodsedit;

import android.annotation.SuppressLint;
import android.view.View;

import org.json.JSONException;
import org.json.JSONObject;

class ItemClickListener implements View.OnClickListener {
	final GoodsEditFragment.GoodsAdapter adapter;
	/**
	 * The same JSONObject held in goods, so the flag flipped here is what getView reads on the
	 * next redraw.
	 */
	final JSONObject item;

	ItemClickListener(GoodsEditFragment.GoodsAdapter goodsAdapter, JSONObject jsonObject) {
		adapter = goodsAdapter;
		item = jsonObject;
	}

	@Override
	@SuppressLint("NewApi")
	public void onClick(View view){
		// Flag, list and counter change together here. MSG_UPDATE_COUNT then refreshes the count, and
		// notifyDataSetChanged redraws the select icon and tags.
		if (item.optBoolean("isStatue")) {
			adapter.owner.selectedCount = adapter.owner.selectedCount - 1;
			adapter.owner.selectedGoods.remove(item);
			item.remove("isStatue");
			try {
				item.put("isStatue", false);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			adapter.owner.selectedCount = adapter.owner.selectedCount + 1;
			adapter.owner.selectedGoods.add(item);
			item.remove("isStatue");
			try {
				item.put("isStatue", true);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		adapter.owner.handler.sendEmptyMessage(GoodsEditFragment.MSG_UPDATE_COUNT);
		adapter.notifyDataSetChanged();
	}
}
