/*
 * Opens the partner detail screen for a tapped member row, copying the row's JSON fields into
 * intent extras. Taps do nothing when the agent name contains "领导" or the row has is_shangxian 1;
 * these are the rows the adapter draws in reduced form. The partner member id is fx_mem_id,
 * falling back to cs_mem_id when that is empty.
 */
package app.agent;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.drararia.westore.activity.AgentActivity;

import org.json.JSONObject;

class PartnerClickListener implements AdapterView.OnItemClickListener {
    final CustomerListFragment2 owner;

    PartnerClickListener(CustomerListFragment2 owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row comes from the adapter, so position must index the customers list directly.
        JSONObject item = ((JSONObject) owner.adapter.getItem(position));
        int isSx = item.optInt("is_shangxian", 0);
        // A missing is_shangxian counts as 0, so such rows can be opened.
        if ((owner.agentInfo == null || !owner.agentInfo.optString("name").contains("领导")) && 1 != isSx) {
            owner.startActivity(AgentActivity.createIntent(owner.activity, 149)
                    .putExtra("com.drararia.westore.PARTNER_AVATAR", item.optString("avatar"))
                    .putExtra("com.drararia.westore.PARTNER_NAME", item.optString("name"))
                    .putExtra("com.drararia.westore.PARTNER_MOBILE", item.optString("mobile"))
                    .putExtra("com.drararia.westore.PARTNER_ORDER_NUM", item.optString("order_num"))
                    .putExtra("com.drararia.westore.PARTNER_MEMBER_ID",
                            TextUtils.isEmpty(item.optString("fx_mem_id")) ? item.optString("cs_mem_id") :
                                    item.optString("fx_mem_id"))
                    .putExtra("com.drararia.westore.COUPON_DATA", item.optString("sxname"))
                    .putExtra("com.drararia.westore.EXTRA_CLASS_ID", item.optString("total"))
                    .putExtra("com.drararia.westore.PARTNER_ORDER_SALE", item.optString("sale_total")));
        }
    }
}
