/*
 * Builds a row of six equal-width bordered cells for a six-character password; the first cell is
 * the editable inputView and the other five are plain text views. Entered characters live in
 * passwordArr, one per slot, and getPassWord joins the non-null slots. clear, setPassword and
 * refresh copy that array into the cells with the text watcher detached, so these changes do not
 * reach it. notifyTextChanged reports each change to the listener and also reports completion once
 * six characters are held.
 */
package com.github.velnelin;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * @Description: 六格密码输入框。第一格就是输入框 inputView（它只保留第一位密码，后面输入的字符由
 * PasswordTextWatcher 填进后面的格子），删除键由 DeleteKeyListener 处理，点后面的格子由
 * ClearButtonListener 清空并重新输入。
 */
public class GridPasswordView extends LinearLayout implements PasswordViewApi {

    /**
     * Sets the number of cells, sizes both arrays, and is the length that notifyTextChanged treats
     * as finished.
     */
    private static final int LENGTH = 6;

    public interface OnPasswordChangedListener {
        /** 六位都已输入时回调 */
        void onInputFinish(String password);

        /** 每次密码变化时回调 */
        void onTextChanged(String password);
    }

    ImeDelBugFixedEditText inputView;
    /**
     * Holds one single-character string per cell, or null for an empty cell; getPassWord skips
     * nulls, so gaps make the result shorter.
     */
    String[] passwordArr;
    TextView[] viewArr;

    private PasswordTextWatcher textWatcher;
    private OnPasswordChangedListener listener;
    private boolean passwordVisible;

    public GridPasswordView(Context context) {
        super(context);
        init(context);
    }

    public GridPasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        float density = getResources().getDisplayMetrics().density;
        passwordArr = new String[LENGTH];
        viewArr = new TextView[LENGTH];

        inputView = new ImeDelBugFixedEditText(context);
        inputView.setCursorVisible(false);
        inputView.setDelKeyEventListener(new DeleteKeyListener(this));
        textWatcher = new PasswordTextWatcher(this);
        inputView.addTextChangedListener(textWatcher);

        ClearButtonListener clearListener = new ClearButtonListener(this);
        for (int i = 0; i < LENGTH; i++) {
            // Cell 0 is the input field itself, and only the later cells get the click listener.
            TextView cell = i == 0 ? inputView : new TextView(context);
            GradientDrawable border = new GradientDrawable();
            border.setColor(Color.WHITE);
            // The border is at least 1 px, so it does not round to 0 on densities below 1.
            border.setStroke(Math.max(1, (int) density), Color.LTGRAY);
            cell.setBackground(border);
            cell.setGravity(Gravity.CENTER);
            cell.setTextColor(Color.BLACK);
            cell.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            cell.setPadding(0, 0, 0, 0);
            cell.setMinHeight((int) (44 * density));
            if (i > 0) {
                cell.setOnClickListener(clearListener);
            }
            viewArr[i] = cell;
            // Zero width with weight 1 splits the row evenly among the six cells.
            addView(cell, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        setPasswordType(PasswordType.NUMBER);
    }

    /** 清空密码，通知监听，并让输入框重新获得焦点弹出键盘 */
    void restartInput() {
        clear();
        notifyTextChanged();
        inputView.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(inputView, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /** 通知监听：每次变化调用 onTextChanged，六位填满时再调用 onInputFinish */
    void notifyTextChanged() {
        if (listener == null) {
            return;
        }
        String password = getPassWord();
        listener.onTextChanged(password);
        // Completion fires on every change that leaves six characters, so setPassword with a
        // six-character string also fires onInputFinish.
        if (password.length() == LENGTH) {
            listener.onInputFinish(password);
        }
    }

    @Override
    public void setOnPasswordChangedListener(OnPasswordChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public void setPasswordType(PasswordType passwordType) {
        int inputType;
        switch (passwordType) {
            case TEXT:
                inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
                break;
            case TEXTVISIBLE:
                inputType = InputType.TYPE_CLASS_TEXT
                        | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
                // Only TEXTVISIBLE changes passwordVisible here; the other types keep the current
                // setting, which is reapplied to all cells just below.
                passwordVisible = true;
                break;
            case TEXTWEB:
                inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD;
                break;
            default:
                inputType = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD;
                break;
        }
        inputView.setInputType(inputType);
        setPasswordVisibility(passwordVisible);
    }

    @Override
    public void setPasswordVisibility(boolean visible) {
        passwordVisible = visible;
        for (TextView cell : viewArr) {
            // A null transformation shows the characters as typed; otherwise each cell shows dots.
            cell.setTransformationMethod(visible ? null : PasswordTransformationMethod.getInstance());
        }
    }

    @Override
    public void setPassword(String password) {
        clear();
        if (password != null) {
            // The watcher is detached so that setting cell 0's text does not fire it; it is added
            // back after the loop.
            inputView.removeTextChangedListener(textWatcher);
            // Longer strings are cut to six characters: "abcdefgh" fills the cells with a to f.
            for (int i = 0; i < password.length() && i < LENGTH; i++) {
                passwordArr[i] = password.substring(i, i + 1);
                viewArr[i].setText(passwordArr[i]);
            }
            inputView.setSelection(inputView.length());
            inputView.addTextChangedListener(textWatcher);
        }
        // The listener is told even for a null password, after clear has emptied every cell.
        notifyTextChanged();
    }

    @Override
    public void clear() {
        inputView.removeTextChangedListener(textWatcher);
        for (int i = 0; i < LENGTH; i++) {
            passwordArr[i] = null;
            viewArr[i].setText(null);
        }
        inputView.addTextChangedListener(textWatcher);
    }

    @Override
    public String getPassWord() {
        StringBuilder password = new StringBuilder();
        for (String s : passwordArr) {
            if (s != null) {
                password.append(s);
            }
        }
        return password.toString();
    }

    @Override
    public void refresh() {
        // Rebuilds the cells from passwordArr without firing the watcher, for example after the
        // array is changed directly.
        inputView.removeTextChangedListener(textWatcher);
        for (int i = 0; i < LENGTH; i++) {
            viewArr[i].setText(passwordArr[i]);
        }
        inputView.setSelection(inputView.length());
        inputView.addTextChangedListener(textWatcher);
    }
}
