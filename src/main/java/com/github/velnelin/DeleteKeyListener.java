package com.github.velnelin;

/**
 * @Description: 删除按键事件
 */
class DeleteKeyListener implements ImeDelBugFixedEditText.a_2 {

    private final GridPasswordView passwordView;

    DeleteKeyListener(GridPasswordView gridPasswordView) {
        passwordView = gridPasswordView;
    }

    @Override
    public void a() {
        for (int i = passwordView.q.length - 1; i >= 0; --i) {
            if (passwordView.q[i] != null) {
                passwordView.q[i] = null;
                passwordView.r[i].setText(null);
                passwordView.e();
                break;
            } else {
                passwordView.r[i].setText(null);
            }
        }
    }
}
