package com.galvizo.babygrowth.widget;

import android.content.Context;
import android.view.View;

/**
 * A CustomDialog holding one chooser view (e.g. view_dialog_item: gallery or camera).
 */
public class ItemDialog {

    private CustomDialog dialog;

    public ItemDialog(Context context) {
        // Built up front, so setView and setCancelOutside may be called before showDialog.
        dialog = new CustomDialog(context);
    }

    /**
     * true lets a touch outside the dialog close it.
     */
    public void setCancelOutside(boolean cancelOutside) {
        dialog.setCancelable(cancelOutside);
    }

    public void setView(View view) {
        dialog.setCustomView(view);
    }

    public void showDialog() {
        dialog.show();
    }

    /**
     * Valid only after showDialog().
     */
    public void close() {
        dialog.dismiss();
    }
}
