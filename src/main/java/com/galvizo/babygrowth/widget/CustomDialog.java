/*
 * Builds a styled AlertDialog lazily: setters called before show() only store values in fields,
 * and the first show() creates a DialogHolder whose constructor creates and shows the dialog,
 * swaps in the custom window layout and applies the stored values. Later show() calls redisplay
 * that same dialog. Once it exists, only setCustomView and setCancelable push changes through the
 * holder; the other stored values are read once. Resource-id fields use -1 or 0 for "unset", text
 * and drawable fields use null or empty, and where both forms are set the direct value is applied
 * second and wins.
 */
package com.galvizo.babygrowth.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galvizo.babygrowth.R;

/**
 * Simple wrapper class for a material-styled AlertDialog.
 *
 *
 * **/

public class CustomDialog {
    private Context context;
    private AlertDialog dialog;
    private DialogHolder holder;
    private View customView;
    private CharSequence message;
    private CharSequence title;

    /**
     * 0 means unset for titleResId, messageResId and contentLayoutResId, while the constructor
     * marks backgroundResId and both button text ids unset with -1 instead.
     */
    private int titleResId;
    private int messageResId;
    private String positiveText;
    private String negativeText;
    private int positiveTextResId;
    private int negativeTextResId;
    private int backgroundResId;
    private Drawable background;
    private int contentLayoutResId;
    private View contentView;
    /**
     * False until the first show(); it decides between building the holder and redisplaying the
     * existing dialog.
     */
    private boolean shown = false;
    private boolean cancelable;
    private DialogInterface.OnDismissListener dismissListener;

    View.OnClickListener positiveClickListener;
    View.OnClickListener negativeClickListener;

    private Button positiveButton;
    private Button negativeButton;

    public CustomDialog(Context context) {
        this.context = context;
        backgroundResId = -1;
        positiveTextResId = -1;
        negativeTextResId = -1;
    }

    /**
     * Gives the list its full content height: each item is measured unconstrained and the heights
     * are summed, then one divider per gap is added. For example, three 48px items with a 2px
     * divider give 144 + 2 * 2 = 148px. With no adapter the height is left unchanged.
     */
    private void measureListViewHeight(ListView mListView) {
        ListAdapter listAdapter = mListView.getAdapter();
        if (listAdapter != null) {
            int totalHeight = 0;
            for (int i = 0; i < listAdapter.getCount(); i++) {
                View listItem = listAdapter.getView(i, null, mListView);
                // 计算子项View 的宽高
                listItem.measure(0, 0);
                // 计算所有子项的高度和
                totalHeight += listItem.getMeasuredHeight();
            }
            ViewGroup.LayoutParams params = mListView.getLayoutParams();
            params.height = totalHeight
                    + (mListView.getDividerHeight() * (listAdapter.getCount() - 1));
            // listView.getDividerHeight()获取子项间分隔符的高度
            mListView.setLayoutParams(params);
        }
    }

    private boolean isEmptyText(String text) {
        return text == null || text.isEmpty();
    }

    /**
     * View.setElevation exists from API 21 (Lollipop), so the button elevation calls are guarded
     * with this check.
     */
    private static boolean supportsElevation() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    private class DialogHolder {
        private Window window;
        private TextView titleView;
        private TextView messageView;
        private ViewGroup messageRoot;
        private LinearLayout buttonLayout;

        /**
         * Instantiates the holder and builds the dialog.
         *
         * */
        private DialogHolder() {
            // The dialog is shown before its window content is replaced, because AlertDialog
            // installs its own layout when first shown and would otherwise overwrite the custom
            // one.
            dialog = new AlertDialog.Builder(context).create();
            dialog.show();
            // Clearing these flags lets views inside the custom content, such as edit fields, take
            // focus and bring up the soft keyboard.
            dialog.getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                            | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            dialog.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_MASK_STATE);

            //改变默认颜色
            window = dialog.getWindow();
            window.setBackgroundDrawable(new ColorDrawable(0));
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.my_dialog_bg, null);
            view.setFocusable(true);
            view.setFocusableInTouchMode(true);

            window.setBackgroundDrawableResource(R.drawable.material_dialog_window);
            window.setContentView(view);

            titleView = (TextView) window.findViewById(R.id.title);
            messageView = (TextView) window.findViewById(R.id.message);
            buttonLayout = (LinearLayout) window.findViewById(R.id.buttonLayout);
            positiveButton = (Button) buttonLayout.findViewById(R.id.btn_p);
            negativeButton = (Button) buttonLayout.findViewById(R.id.btn_n);
            messageRoot = (ViewGroup) window.findViewById(R.id.message_content_root);

            // The setView view replaces every child of R.id.contentView; it is read only here, so
            // setting it after the first show has no effect.
            if (customView != null) {
                LinearLayout contentLayout = (LinearLayout)window.findViewById(R.id.contentView);
                contentLayout.removeAllViews();
                contentLayout.addView(customView);
            }

            if (titleResId != 0)
                setTitle(titleResId);

            // Applied after the resource title, so a CharSequence title wins when both are set;
            // the message below follows the same order.
            if (title != null)
                setTitle(title);

            // With neither title form set, the title row is removed from the layout rather than
            // left blank.
            if (title == null && titleResId == 0)
                titleView.setVisibility(View.GONE);

            if (messageResId != 0)
                setMessage(messageResId);

            if (message != null)
                setMessage(message);

            // Any id other than -1 shows the button and attaches the stored click listener, which
            // may be null.
            if (positiveTextResId != -1) {
                positiveButton.setVisibility(View.VISIBLE);
                positiveButton.setText(positiveTextResId);
                positiveButton.setOnClickListener(positiveClickListener);
                if (supportsElevation())
                    positiveButton.setElevation(0.0f);
            }

            if (negativeTextResId != -1) {
                negativeButton.setVisibility(View.VISIBLE);
                negativeButton.setText(negativeTextResId);
                negativeButton.setOnClickListener(negativeClickListener);
                if (supportsElevation())
                    negativeButton.setElevation(0.0f);
            }


            // String labels are applied after resource labels, so a non-empty string wins over a
            // resource id.
            if (!isEmptyText(positiveText)) {
                positiveButton.setVisibility(View.VISIBLE);
                positiveButton.setText(positiveText);
                positiveButton.setOnClickListener(positiveClickListener);
                if (supportsElevation())
                    positiveButton.setElevation(0.0f);
            }

            if (!isEmptyText(negativeText)) {
                negativeButton.setVisibility(View.VISIBLE);
                negativeButton.setText(negativeText);
                negativeButton.setOnClickListener(negativeClickListener);
                if (supportsElevation())
                    negativeButton.setElevation(0.0f);
            }

            // A button is hidden only when it has neither a non-empty string label nor a resource
            // label.
            if (isEmptyText(positiveText) && positiveTextResId == -1)
                positiveButton.setVisibility(View.GONE);
            if (isEmptyText(negativeText) && negativeTextResId == -1)
                negativeButton.setVisibility(View.GONE);

            if (backgroundResId != -1) {
                LinearLayout backgroundView = (LinearLayout)window.findViewById(R.id.material_background);
                backgroundView.setBackgroundResource(backgroundResId);
            }

            // A Drawable background is set after the resource background and so replaces it when
            // both are given.
            if (background != null) {
                LinearLayout backgroundView = (LinearLayout)window.findViewById(R.id.material_background);
                backgroundView.setBackground(background);
            }

            // A view from setCustomView takes precedence over a layout id, and setCustomView also
            // zeroes contentLayoutResId, so the two never both apply.
            if (contentView != null)
                setContentView(contentView);
            else if (contentLayoutResId != 0)
                inflateMessageContent(contentLayoutResId);

            // Outside-touch cancelling and back-key cancelling always follow the same flag, which
            // defaults to false unless setCancelable(true) was called.
            dialog.setCanceledOnTouchOutside(cancelable);
            dialog.setCancelable(cancelable);

            if (dismissListener != null)
                dialog.setOnDismissListener(dismissListener);
        }

        /**
         * Sets the title.
         *
         *
         * @param resid
         *            is the title String resource.
         *
         * */
        public void setTitle(int resid) {
            titleView.setText(resid);
        }

        /**
         * Sets the message content View.
         *
         *
         * @param view
         *            is the custom view.
         *
         * */
        public void setContentView(View view) {
            // Params are set before measuring because measureListViewHeight reads and overwrites
            // them, and a view not yet added to a parent may have none; for a ListView the
            // MATCH_PARENT height is then replaced by the summed row height.
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));

            if (view instanceof ListView)
                measureListViewHeight((ListView) view);

            int childCount = 0;
            // If the layout has no R.id.message_content_view, nothing is added and the focus loop
            // below does nothing.
            LinearLayout root = (LinearLayout) window.findViewById(R.id.message_content_view);
            if (root != null) {
                root.removeAllViews();
                root.addView(view);
                childCount = root.getChildCount();
            }

            // After removeAllViews and a single addView, the root holds only the new view, so this
            // loop just checks whether that view is an AutoCompleteTextView and, if so, gives it
            // focus.
            for (int i = 0; i < childCount; ++i) {
                if (root.getChildAt(i) instanceof AutoCompleteTextView) {
                    AutoCompleteTextView textView = (AutoCompleteTextView) root.getChildAt(i);
                    textView.setFocusable(true);
                    textView.requestFocus();
                    textView.setFocusableInTouchMode(true);
                }
            }
        }

        /**
         * Sets the title.
         *
         *
         * @param text
         *            is the title String content.
         *
         * */
        public void setTitle(CharSequence text) {
            titleView.setText(text);
        }

        /**
         * Sets the View's cancelable state.
         *
         *
         * @param flag
         *            if true then detecting the touch on View's outside will
         *            directly dismiss the View.
         *
         * */
        public void setCancelable(boolean flag) {
            dialog.setCanceledOnTouchOutside(flag);
            dialog.setCancelable(flag);
        }

        /**
         * Sets the message.
         *
         *
         * @param resid
         *            is the message String resource.
         *
         * */
        public void setMessage(int resid) {
            if (messageView != null)
                messageView.setText(resid);
        }

        /**
         * Sets the message.
         *
         *
         * @param text
         *            is the message String content.
         *
         * */
        public void setMessage(CharSequence text) {
            if (messageView != null)
                messageView.setText(text);
        }

        /**
         * Inflates the custom layout as the Dialog's content.
         *
         *
         * @param layout
         *            is the layout's resource id.
         *
         * */
        public void inflateMessageContent(int layout) {
            // Clears the message root and inflates the layout directly into it, so the new layout
            // becomes its only content.
            messageRoot.removeAllViews();
            LayoutInflater.from(messageRoot.getContext()).inflate(layout, messageRoot);
        }

    }

    /**
     * Sets the View's custom UI content.
     *
     *
     * @param view
     *            is the View.
     *
     * @return the CustomDialog itself.
     *
     * */
    public CustomDialog setCustomView(View view) {
        // Zeroing contentLayoutResId stops a previously set layout id from being used at first
        // show; if the dialog already exists, the view is swapped in immediately.
        contentView = view;
        contentLayoutResId = 0;
        if (holder != null) {
            holder.setContentView(contentView);
        }
        return this;
    }

    /**
     * Replaces the whole content area with the view; read when the dialog is first shown.
     */
    public CustomDialog setView(View view) {
        customView = view;
        return this;
    }

    /**
     * Sets the View's cancelable state.
     *
     *
     * @param flag
     *            if true, detecting the touch on View's outside will directly
     *            dismiss the View.
     *
     * @return the CustomDialog itself.
     *
     * */
    public CustomDialog setCancelable(boolean flag) {
        cancelable = flag;
        if (holder != null) {
            holder.setCancelable(cancelable);
        }
        return this;
    }

    /**
     * Shows the View.
     *
     * */
    public void show() {
        // The first call builds the holder, which creates and shows the dialog; later calls reshow
        // that same dialog, so a dismissed dialog keeps its content.
        if (!shown)
            holder = new DialogHolder();
        else
            dialog.show();

        shown = true;
    }


    public void dismiss() {
        dialog.dismiss();
    }
}
