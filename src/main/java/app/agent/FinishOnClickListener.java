package app.agent;

import android.view.View;

class FinishOnClickListener implements View.OnClickListener {
    final AgentPage.ResultDialogHost owner;

    FinishOnClickListener(AgentPage.ResultDialogHost dialoghost) {
        this.owner = dialoghost;
    }

    public void onClick(View view) {
        owner.agentPage.getActivity().setResult(-1);
        owner.agentPage.getActivity().finish();
    }

}
