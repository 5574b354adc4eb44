/*
 * Reports RESULT_OK and then finishes the activity hosting the agent page; the result must be set
 * before finish so the caller receives it.
 */
package app.agent;

import android.app.Activity;
import android.view.View;

class FinishOnClickListener implements View.OnClickListener {
    final AgentPage.ResultDialogHost owner;

    FinishOnClickListener(AgentPage.ResultDialogHost host) {
        this.owner = host;
    }

    public void onClick(View view) {
        owner.agentPage.getActivity().setResult(Activity.RESULT_OK);
        owner.agentPage.getActivity().finish();
    }

}
