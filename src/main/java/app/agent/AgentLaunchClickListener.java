/*
 * Closes the order confirm screen on click, first opening AgentActivity with the fragment's class
 * id when one is set.
 */
package app.agent;

import android.content.Intent;
import android.view.View;

import com.drararia.westore.activity.AgentActivity;

class AgentLaunchClickListener implements View.OnClickListener {
    final OrderConfirmFragment fragment;

    AgentLaunchClickListener(OrderConfirmFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        if (this.fragment.classId != null) {
            // FLAG_ACTIVITY_NO_HISTORY keeps the new AgentActivity off the back stack once the
            // user leaves it.
            this.fragment.startActivity(AgentActivity.createIntent(this.fragment.activity, 259).setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY).putExtra("com.drararia.westore.EXTRA_CLASS_ID", this.fragment.classId));
            this.fragment.activity.finish();
        } else {
            this.fragment.activity.finish();
        }

    }
}
