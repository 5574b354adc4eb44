/*
 * Watches the payment password grid and, once input finishes, hands the password to the dialog's
 * callback and closes the shared dialog.
 */
package app.agent;

import android.text.TextUtils;

import com.github.velnelin.GridPasswordView;

class PasswordChangeListener implements GridPasswordView.OnPasswordChangedListener {
    final PasswordDialog dialog;

    PasswordChangeListener(PasswordDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onTextChanged(String password) {
    }

    @Override
    public void onInputFinish(String password) {
        // A complete password has at least six digits
        if(!TextUtils.isEmpty(password) && password.length() >= 6 ) {
            // With no callback, the password is dropped and the dialog stays open.
            if (dialog.callback != null) {
                dialog.callback.onPasswordEntered(password);
                PasswordDialog.current.dismissCurrent();
            }
        }
    }
}
