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
 * @Description: 六格密码输入框。第一格就是输入框 p（它只保留第一位密码，后面输入的字符由
 * PasswordTextWatcher 填进后面的格子），删除键由 DeleteKeyListener 处理，点后面的格子由
 * ClearButtonListener 清空并重新输入。
 */
public class GridPasswordView extends LinearLayout implements PasswordViewApi {

    private static final int LENGTH = 6;

    public interface a_2 {
        /** 六位都已输入时回调 */
        void a(String password);

        /** 每次密码变化时回调 */
        void b(String password);
    }

    ImeDelBugFixedEditText p;
    String[] q;
    TextView[] r;

    private PasswordTextWatcher textWatcher;
    private a_2 listener;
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
        q = new String[LENGTH];
        r = new TextView[LENGTH];

        p = new ImeDelBugFixedEditText(context);
        p.setCursorVisible(false);
        p.setDelKeyEventListener(new DeleteKeyListener(this));
        textWatcher = new PasswordTextWatcher(this);
        p.addTextChangedListener(textWatcher);

        ClearButtonListener clearListener = new ClearButtonListener(this);
        for (int i = 0; i < LENGTH; i++) {
            TextView cell = i == 0 ? p : new TextView(context);
            GradientDrawable border = new GradientDrawable();
            border.setColor(Color.WHITE);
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
            r[i] = cell;
            addView(cell, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        setPasswordType(PasswordType.NUMBER);
    }

    /** 清空密码，通知监听，并让输入框重新获得焦点弹出键盘 */
    void d() {
        clear();
        e();
        p.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(p, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /** 通知监听：每次变化调用 b，六位填满时再调用 a */
    void e() {
        if (listener == null) {
            return;
        }
        String password = getPassWord();
        listener.b(password);
        if (password.length() == LENGTH) {
            listener.a(password);
        }
    }

    @Override
    public void setOnPasswordChangedListener(a_2 listener) {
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
                passwordVisible = true;
                break;
            case TEXTWEB:
                inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD;
                break;
            default:
                inputType = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD;
                break;
        }
        p.setInputType(inputType);
        setPasswordVisibility(passwordVisible);
    }

    @Override
    public void setPasswordVisibility(boolean visible) {
        passwordVisible = visible;
        for (TextView cell : r) {
            cell.setTransformationMethod(visible ? null : PasswordTransformationMethod.getInstance());
        }
    }

    @Override
    public void setPassword(String password) {
        clear();
        if (password != null) {
            p.removeTextChangedListener(textWatcher);
            for (int i = 0; i < password.length() && i < LENGTH; i++) {
                q[i] = password.substring(i, i + 1);
                r[i].setText(q[i]);
            }
            p.setSelection(p.length());
            p.addTextChangedListener(textWatcher);
        }
        e();
    }

    @Override
    public void clear() {
        p.removeTextChangedListener(textWatcher);
        for (int i = 0; i < LENGTH; i++) {
            q[i] = null;
            r[i].setText(null);
        }
        p.addTextChangedListener(textWatcher);
    }

    @Override
    public String getPassWord() {
        StringBuilder password = new StringBuilder();
        for (String s : q) {
            if (s != null) {
                password.append(s);
            }
        }
        return password.toString();
    }

    @Override
    public void refresh() {
        p.removeTextChangedListener(textWatcher);
        for (int i = 0; i < LENGTH; i++) {
            r[i].setText(q[i]);
        }
        p.setSelection(p.length());
        p.addTextChangedListener(textWatcher);
    }
}
