/*
 * Dismisses the owning popup on any key event while it is showing; otherwise the key is left
 * unhandled.
 */
package app.agent;

import android.view.KeyEvent;
import android.view.View;

class PopupKeyListener implements View.OnKeyListener {

	final CustomerSoftPopup owner;

	PopupKeyListener(CustomerSoftPopup owner) {
		this.owner = owner;
	}
	/**
	 * 有按键时隐藏正在显示的PopupWindow
	 */
	@Override
	public boolean onKey(View view, int keyCode, KeyEvent event) {
		if (owner.isShowing()) {
			owner.dismiss();
			// Returning true consumes the event so it goes no further.
			return true;
		} else {
			return false;
		}
	}

}
