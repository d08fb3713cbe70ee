/*
 * EditText that passes the Back key, as seen before the input method handles it, to up to two
 * listeners: the back listener first, then the input-done listener.
 */
package com.galvizo.babygrowth.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

public class MyEditText extends EditText {

    /**
     * Each setter replaces the single stored listener; passing null stops its callbacks.
     */
    private BackPressListener backListener;
    private OnInputDoneListener inputDoneListener;

    public MyEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyEditText(Context context) {
        super(context);
    }

    /**
     * Sees Back before the keyboard does, so the listeners hear it while the IME is open.
     * Returning false still lets the keyboard close as usual.
     */
    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && backListener != null) {
            backListener.onBackPressed(this);
        }
        // Only the key code is checked, not the action, so one Back press can reach both listeners
        // for both the down and up events.
        if (keyCode == KeyEvent.KEYCODE_BACK && inputDoneListener != null) {
            inputDoneListener.onInputDone(this);
        }
        return false;
    }

    public void setBackListener(BackPressListener backListener) {
        this.backListener = backListener;
    }

    public interface BackPressListener {
        void onBackPressed(TextView v);
    }

    public void setOnInputDoneListener(OnInputDoneListener inputDoneListener) {
        this.inputDoneListener = inputDoneListener;
    }

    public interface OnInputDoneListener {
        void onInputDone(TextView v);
    }

}
