/*
 * A Hippy text input that swaps in its own input connection, so keyboard input edits the text
 * directly instead of going through the normal IME path. Digit keys from either digit row insert
 * that digit and the delete key removes text, each by rebuilding the whole string in
 * replaceSubstring. Enter is passed on, and every other key is consumed without effect. A released
 * Back key before the IME handles it notifies the optional listener that the keyboard is hiding.
 */
package com.tencent.grobot.nb.component;

import android.content.Context;
import android.util.Log;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;

import com.tencent.mtt.hippy.views.textinput.HippyTextInput;

/**
 * 重写EditText
 */
public class XYEditText extends HippyTextInput {
    /**
     * Optional; when null the Back-key notification is simply skipped.
     */
    private OnKeyEventListener keyEventListener;

    public XYEditText(Context context) {
        super(context);
    }

    public void setKeyEventListener(OnKeyEventListener listener) {
        this.keyEventListener = listener;
    }

    /**
     * 按键操作接口
     */
    public interface OnKeyEventListener {
        void onKeyboardHide();
        void onDeleteClick();
    }

    private class XYInputConnection extends InputConnectionWrapper {
        XYEditText owner;

        public XYInputConnection(InputConnection target, boolean mutable, XYEditText owner) {
            super(target, mutable);
            this.owner = owner;
        }

        private void replaceSubstring(String text) {
            StringBuffer buffer = new StringBuffer(owner.getText().toString());
            int selectionStart = owner.getSelectionStart();
            int selectionEnd = owner.getSelectionEnd();
            int min = Math.min(selectionStart, selectionEnd);
            int max = Math.max(selectionStart, selectionEnd);
            if (min != max) {
                buffer.replace(min, max, text);
            } else if (text.length() > 0) {
                buffer.insert(min, text);
            } else {
                // 考虑特殊情况
                if (min > 0) {
                    min -= 1;
                    buffer.replace(min, min + 1, "");
                }
            }
            // For a deletion this extra step cancels the + 1 below; at caret 0 min becomes -1 so
            // the caret stays at 0.
            if (text.length() == 0) {
                min -= 1;
            }
            owner.getText().clear();
            owner.append(buffer.toString());
            owner.setSelection(min + 1);
        }

        /**
         * A one-character backspace from the IME becomes a synthetic DEL press and release, so it
         * goes through sendKeyEvent and replaceSubstring like a hardware delete.
         */
        @Override
        public boolean deleteSurroundingText(int beforeLength, int afterLength) {
            // 特殊处理键盘删除操作
            if (beforeLength == 1 && afterLength == 0) {
                // 模拟出KEYCODE_DEL事件
                return sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
                        && sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
            }
            return super.deleteSurroundingText(beforeLength, afterLength);
        }

        @Override
        public boolean sendKeyEvent(KeyEvent event) {
            Log.i("XYEditText", "VK: sendKeyEvent " + event.getKeyCode());
            // Only ACTION_DOWN is acted on, except the Enter key-up which is passed on. Other key-up
            // events and keys not listed below are swallowed by the true return.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                // 如果是数字
                if (event.getKeyCode() >= KeyEvent.KEYCODE_0 && event.getKeyCode() <= KeyEvent.KEYCODE_9) {
                    // Digit key codes are consecutive, so KEYCODE_5 minus KEYCODE_0 gives 5 and
                    // the character '5'.
                    replaceSubstring(String.valueOf((char) ('0' + event.getKeyCode() - KeyEvent.KEYCODE_0)));
                }
                // 默认的键盘数字
                else if (event.getKeyCode() >= KeyEvent.KEYCODE_NUMPAD_0 && event.getKeyCode() <= KeyEvent.KEYCODE_NUMPAD_9) {
                    replaceSubstring(String.valueOf((char) ('0' + event.getKeyCode() - KeyEvent.KEYCODE_NUMPAD_0)));
                }
                // 键盘删除键
                else if (event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
                    replaceSubstring("");
                }
                // 键盘确定键
                else if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    super.sendKeyEvent(event);
                }
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                super.sendKeyEvent(event);
            }
            return true;
        }
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo editorInfo) {
        Log.i("XYEditText", "onCreateInputConnection");
        // Every connection handed to the IME is wrapped, so all soft-keyboard key events reach
        // XYInputConnection.sendKeyEvent.
        InputConnection connection = super.onCreateInputConnection(editorInfo);
        XYInputConnection xyConnection = new XYInputConnection(connection, true, this);
        return xyConnection;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // 键盘返回键
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            // Only the release of Back triggers the callback. Returning false leaves the event
            // unconsumed so normal Back handling still runs.
            if(event.getAction() == KeyEvent.ACTION_UP) {
                if (this.keyEventListener != null) {
                    this.keyEventListener.onKeyboardHide();
                }
                super.onKeyPreIme(keyCode, event);
                return false;
            }
        }
        return super.onKeyPreIme(keyCode, event);
    }
}
