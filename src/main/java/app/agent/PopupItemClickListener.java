/*
 * Passes the tapped row's JSON member to the popup's callback, when set, then dismisses the popup
 * either way.
 */
package app.agent;

import android.view.View;
import android.widget.AdapterView;

import org.json.JSONObject;

class PopupItemClickListener implements AdapterView.OnItemClickListener {
    final CustomerSoftPopup popup;

    PopupItemClickListener(CustomerSoftPopup popup) {
        this.popup = popup;
    }

    @Override
    public void onItemClick(AdapterView adapterView, View view, int position, long id) {
        if (popup.callback!=null) {
            CustomerSoftPopup.SelectionCallback callback = popup.callback;
            // List position doubles as the index into members, so both must stay in step.
            JSONObject dict = (JSONObject) popup.members.get(position);
            callback.setSelectedMember(dict);
        }
        popup.dismiss();
    }
}
