/*
 * Opens a member's detail screen when a search result row is tapped. It reads the tapped row from
 * the owner's adapter by position. It then copies the avatar, name, mobile, member id, order count
 * and sales total into intent extras for AgentActivity.
 */
package app.agent;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.drararia.westore.activity.AgentActivity;

import org.json.JSONObject;

class MemberItemClickListener implements AdapterView.OnItemClickListener{
	final CustomerSearchFragment owner;

	MemberItemClickListener(CustomerSearchFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// The click position is used directly as an index into the owner's results.
		JSONObject member = (JSONObject) owner.adapter.getItem(position);
		Intent intent = AgentActivity.createIntent(owner.activity, 149);
		intent.putExtra("com.drararia.westore.PARTNER_AVATAR", member.optString("avatar"));
		intent.putExtra("com.drararia.westore.PARTNER_NAME", member.optString("name"));
		intent.putExtra("com.drararia.westore.PARTNER_MOBILE", member.optString("mobile"));
		intent.putExtra("com.drararia.westore.PARTNER_MEMBER_ID", member.optString("fx_mem_id"));
		intent.putExtra("com.drararia.westore.PARTNER_ORDER_NUM", member.optString("order_num"));
		intent.putExtra("com.drararia.westore.PARTNER_ORDER_SALE", member.optString("sale_total"));
		owner.startActivity(intent);
	}
}
