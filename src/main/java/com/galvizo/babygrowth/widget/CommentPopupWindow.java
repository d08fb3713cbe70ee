/*
 * Wraps an inflated comment layout in a focusable, full-width popup whose edit text and confirm
 * button are wired in the constructor. The constructor inflates the layout, finds the views,
 * routes confirm clicks to the callback and hands the activity to the edit text as its back
 * listener, then configure() applies size, focus and animation; callers read the typed text
 * through getEditText().
 */
package com.galvizo.babygrowth.widget;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvizo.babygrowth.R;
import com.galvizo.babygrowth.base.BaseActivity;
import com.galvizo.babygrowth.callback.DoneCallback;

public class CommentPopupWindow extends PopupWindow {

    RelativeLayout contentView;
    BaseActivity activity;
    private DoneCallback callback;
    private MyEditText editText;
    private TextView confirmButton;

    public CommentPopupWindow(BaseActivity activity, DoneCallback callback) {
        this.callback = callback;
        this.activity = activity;

        contentView = (RelativeLayout) this.activity.getLayoutInflater().inflate(R.layout.comment_layout, null);
        editText = (MyEditText) contentView.findViewById(R.id.my_edit_text);
        confirmButton = (TextView) contentView.findViewById(R.id.edit_confirm);

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only notifies the callback: the popup is not dismissed here and no text is
                // passed, so the callback's owner reads getEditText() and closes the popup itself.
                callback.onFinish();
            }
        });

        try{
            // Succeeds only when the activity implements MyEditText.BackPressListener; otherwise
            // the ClassCastException is caught and printed, and the edit text keeps no back
            // listener.
            editText.setBackListener((MyEditText.BackPressListener) this.activity);
        } catch (Exception e) {
            e.printStackTrace();
        }

        configure();
    }

    public void configure() {
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        setContentView(contentView);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setFocusable(true);
        setAnimationStyle(R.style.mypopwindow_anim_style);
        setOutsideTouchable(true);

        // A non-null background is what PopupWindow relies on to dismiss on outside touches on
        // older platform versions.
        setBackgroundDrawable(new BitmapDrawable());
    }

    public EditText getEditText() {
        return editText;
    }

}
