package com.galvizo.babygrowth.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvizo.babygrowth.R;
import com.galvizo.babygrowth.utils.DensityUtils;

/**
 * Bottom action sheet with one row per item. A tap closes the sheet and reports the row's index.
 */
public class ActionMenuDialog extends Dialog {

    private String[] items;
    private OnMenuItemClickListener listener;

    public ActionMenuDialog(Context context, String[] items, OnMenuItemClickListener listener) {
        super(context, R.style.MyShareDialog);
        this.items = items;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_action_menu);
        LinearLayout itemsLayout = (LinearLayout) findViewById(R.id.action_menu_items);
        int height = DensityUtils.dpToPx(getContext(), 50);
        for (int i = 0; i < items.length; i++) {
            final int position = i;
            TextView itemView = new TextView(getContext());
            itemView.setText(items[i]);
            itemView.setGravity(Gravity.CENTER);
            itemView.setTextColor(Color.parseColor("#333333"));
            itemView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            itemView.setBackgroundColor(Color.WHITE);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (listener != null) {
                        listener.onMenuItemClick(ActionMenuDialog.this, position);
                    }
                }
            });
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
            // a 1px gap shows the grey layout background as a divider between rows
            params.topMargin = i == 0 ? 0 : 1;
            itemsLayout.addView(itemView, params);
        }
    }

    @Override
    public void show() {
        super.show();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.gravity = Gravity.BOTTOM;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        getWindow().setAttributes(lp);
    }

    public interface OnMenuItemClickListener {
        void onMenuItemClick(Dialog dialog, int position);
    }
}
