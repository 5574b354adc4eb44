/*
 * Close button handler for the payment password dialog; it dismisses through the static current
 * dialog, not through its dialog field.
 */
package app.agent;

import android.view.View;

class CloseClickListener implements View.OnClickListener {
    final PasswordDialog dialog;

    CloseClickListener(PasswordDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        PasswordDialog.current.dismissCurrent();
    }
}
