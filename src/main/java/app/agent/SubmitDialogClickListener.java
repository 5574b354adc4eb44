/*
 * Submit handler for the agent page's order dialog: it starts a new ApiTask whose callback is the
 * page's SubmitCallback, then dismisses the dialog and clears the page's reference to it.
 */
package app.agent;

import android.view.View;

import com.drararia.westore.ApiExecutor;

import api.ApiCallback;
import api.ApiTask;

class SubmitDialogClickListener implements android.view.View.OnClickListener {
    final AgentPage.OrderDialogHost owner;

    SubmitDialogClickListener(AgentPage.OrderDialogHost host) {
        this.owner = host;
    }

    public void onClick(View view) {
        ApiExecutor.execute(new ApiTask(), new ApiCallback[] {
            owner.agentPage.new SubmitCallback()
        });
        owner.agentPage.dialog.dismiss();
        owner.agentPage.dialog = null;
    }
}
