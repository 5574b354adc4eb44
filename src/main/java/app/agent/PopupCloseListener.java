/*
 * Click handler that dismisses its given popup while it is showing.
 */
package app.agent;

import android.view.View;

class PopupCloseListener implements View.OnClickListener {
    final CustomerSoftPopup popup;

    PopupCloseListener(CustomerSoftPopup popup) {
        this.popup = popup;
    }

    @Override
    public void onClick(View v) {
        // Skips dismissal when already hidden.
        if (popup.isShowing()) {
            popup.dismiss();
        }
    }
}
