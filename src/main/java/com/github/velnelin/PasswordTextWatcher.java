/*
 * Receives typed characters for a GridPasswordView through its inputView, which is kept holding
 * only the first password character. A one-character text is stored as passwordArr[0]. A
 * two-character text means a new character followed it, and that character fills the first empty
 * cell and its view.
 */
package com.github.velnelin;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * @Description: 监听及接收用户输入密码事件
 */
class PasswordTextWatcher implements TextWatcher {

    private final GridPasswordView passwordView;

    PasswordTextWatcher(GridPasswordView gridPasswordView) {
        passwordView = gridPasswordView;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (s != null) {
            String text = s.toString();
            // Texts of any other length are ignored.
            if (text.length() == 1) {
                passwordView.passwordArr[0] = text;
                passwordView.notifyTextChanged();
            } else if (text.length() == 2) {
                // Example: text "12" with cells [1,null,null] puts "2" at index 1.
                String lastText = text.substring(1);
                for (int i = 0; i < passwordView.passwordArr.length; ++i) {
                    if (passwordView.passwordArr[i] == null) {
                        passwordView.passwordArr[i] = lastText;
                        passwordView.viewArr[i].setText(lastText);
                        passwordView.notifyTextChanged();
                        break;
                    }
                }
                /**
                 * 1、获取选点，需要取第一位；
                 * 2、重置选点位置，在输入下一个密码把第一位密码再次存入下一次输入判断中判断；
                 * */
                passwordView.inputView.removeTextChangedListener(this);
                passwordView.inputView.setText(passwordView.passwordArr[0]);
                passwordView.inputView.setSelection(1);
                passwordView.inputView.addTextChangedListener(this);
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
