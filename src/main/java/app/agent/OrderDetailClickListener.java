/*
 * Opens the detail screen for one order. The row position is captured at construction, but the
 * order is looked up in the agent page's order list only on click, and its "order_id" is passed as
 * the "orderId" extra of an AgentActivity intent.
 */
package app.agent;

import android.view.View;

import com.drararia.westore.activity.AgentActivity;

import org.json.JSONObject;

class OrderDetailClickListener implements android.view.View.OnClickListener {
    final AgentPage.OrderDialogHost owner;
    final int position;

    OrderDetailClickListener(AgentPage.OrderDialogHost host, int position) {
        this.owner = host;
        this.position = position;
    }

    public void onClick(View view) {
        owner.agentPage.startActivity(AgentActivity.createIntent(owner.agentPage.activity, 24449554).putExtra("orderId", ((JSONObject) owner.agentPage.orders.get(position)).optString("order_id")));
    }

}
