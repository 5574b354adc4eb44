/*
 * Sends delete actions to a listener instead of letting the field edit its own text. onKeyDown
 * catches KEYCODE_DEL key presses, and a wrapped InputConnection catches the soft keyboard's
 * backward deletes. With no listener set, both fall back to normal EditText handling.
 */
package com.github.velnelin;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.EditText;

/**
 * @Description: 删除键统一交给监听处理：硬键盘的 KEYCODE_DEL 和输入法的 deleteSurroundingText
 * 都只调用监听，不再由输入框自己删除文字
 */
public class ImeDelBugFixedEditText extends EditText {

    public interface OnDelKeyEventListener {
        void onDeleteClick();
    }

    private OnDelKeyEventListener delKeyEventListener;

    public ImeDelBugFixedEditText(Context context) {
        super(context);
    }

    public ImeDelBugFixedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDelKeyEventListener(OnDelKeyEventListener listener) {
        delKeyEventListener = listener;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DEL && delKeyEventListener != null) {
            delKeyEventListener.onDeleteClick();
            // Returning true consumes the key, so the field does not delete a character itself.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        InputConnection connection = super.onCreateInputConnection(outAttrs);
        // Wraps the framework's connection; a null connection stays null.
        return connection == null ? null : new DelInputConnection(connection);
    }

    private class DelInputConnection extends InputConnectionWrapper {

        DelInputConnection(InputConnection target) {
            // Passing true lets setTarget replace the wrapped connection later.
            super(target, true);
        }

        @Override
        public boolean deleteSurroundingText(int beforeLength, int afterLength) {
            // Only a pure backward delete, with characters before the cursor and none after, goes
            // to the listener, once per call whatever beforeLength is; any other delete passes
            // through.
            if (delKeyEventListener != null && beforeLength > 0 && afterLength == 0) {
                delKeyEventListener.onDeleteClick();
                return true;
            }
            return super.deleteSurroundingText(beforeLength, afterLength);
        }
    }
}
