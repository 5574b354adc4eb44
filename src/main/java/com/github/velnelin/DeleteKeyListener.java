/*
 * Handles the delete key for a GridPasswordView by erasing the last filled cell. It walks
 * passwordArr from the end, clears the view text of each empty cell it passes, and stops at the
 * first non-null entry, which it nulls, clears and reports.
 */
package com.github.velnelin;

/**
 * @Description: 删除按键事件
 */
class DeleteKeyListener implements ImeDelBugFixedEditText.OnDelKeyEventListener {

    private final GridPasswordView passwordView;

    DeleteKeyListener(GridPasswordView gridPasswordView) {
        passwordView = gridPasswordView;
    }

    @Override
    public void onDeleteClick() {
        for (int i = passwordView.passwordArr.length - 1; i >= 0; --i) {
            if (passwordView.passwordArr[i] != null) {
                passwordView.passwordArr[i] = null;
                passwordView.viewArr[i].setText(null);
                passwordView.notifyTextChanged();
                // Example: with cells [1,2,null,null], indexes 3 and 2 are cleared and index 1 is
                // removed. If every cell is empty, no change is reported.
                break;
            } else {
                passwordView.viewArr[i].setText(null);
            }
        }
    }
}
