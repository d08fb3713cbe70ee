package com.galvizo.babygrowth.widget;

import com.galvizo.babygrowth.base.BaseActivity;
import com.galvizo.babygrowth.callback.DoneCallback;

/**
 * CommentPopupWindow (input field and confirm button) under the name the baby-info screen uses. A
 * host activity that is a MyEditText.OnInputDoneListener hears when the input is left with Back.
 */
public class InputPopup extends CommentPopupWindow {

    public InputPopup(BaseActivity activity, DoneCallback callback) {
        super(activity, callback);
        // Only a host that implements the listener is wired; the cast requires the popup's edit
        // field to be a MyEditText.
        if (activity instanceof MyEditText.OnInputDoneListener) {
            ((MyEditText) getEditText()).setOnInputDoneListener((MyEditText.OnInputDoneListener) activity);
        }
    }
}
