/*
 * Shows a bottom-anchored, full-width dialog with male and female buttons and a cancel link,
 * reporting the choice through OnGenderSelectListener. The constructor only stores the activity
 * and the current gender label. onCreate inflates the layout, routes all three views to this
 * class's onClick and highlights the button whose label equals the stored gender. show() then pins
 * the window to the bottom edge.
 */
package com.galvizo.babygrowth.widget;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.galvizo.babygrowth.R;
import com.galvizo.babygrowth.app.AppHelper;
import com.galvizo.babygrowth.base.BaseActivity;

public class GenderDialog extends Dialog implements View.OnClickListener{

    BaseActivity activity;

    private OnGenderSelectListener listener;
    private Button maleButton;
    private Button femaleButton;
    private TextView cancelView;
    /**
     * Compared with the male and female string resources in onCreate; a value matching neither
     * leaves both buttons unhighlighted.
     */
    private String currentGender;

    public GenderDialog(BaseActivity activity, String gender) {
        super(activity, R.style.MyShareDialog);
        this.activity = activity;
        this.currentGender = gender;
    }

    public interface OnGenderSelectListener {
        /**
         * Receives 0 for male and 1 for female, as sent by onClick.
         */
        public void onGenderSelected(int gender);
    }

    public void setOnGenderSelectListener(OnGenderSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.gender_dialog_cancel) {
            dismiss();
        }
        else if (v.getId() == R.id.gender_dialog_female ) {
            femaleButton.setTextColor(AppHelper.getColor(R.color.text_white));
            femaleButton.setText(AppHelper.getString(R.string.female));

            listener.onGenderSelected(1);
        }
        else if (v.getId() == R.id.gender_dialog_male) {
            maleButton.setTextColor(AppHelper.getColor(R.color.text_white));
            maleButton.setText(AppHelper.getString(R.string.male));

            listener.onGenderSelected(0);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_gender);

        maleButton = (Button) this.findViewById(R.id.gender_dialog_male);
        maleButton.setOnClickListener(this);

        femaleButton = (Button) this.findViewById(R.id.gender_dialog_female);
        femaleButton.setOnClickListener(this);

        cancelView = (TextView) this.findViewById(R.id.gender_dialog_cancel);
        cancelView.setOnClickListener(this);

        // The stored gender is matched against the localized labels, so it must be the display
        // string, not the numeric code the listener receives.
        if (currentGender.equals(AppHelper.getString(R.string.male))) {
            maleButton.setBackground(AppHelper.getDrawable(R.drawable.gender_male_selected));
            maleButton.setTextColor(AppHelper.getColor(R.color.text_white));
        } else if (currentGender.equals(AppHelper.getString(R.string.female))) {
            femaleButton.setBackground(AppHelper.getDrawable(R.drawable.gender_female_selected));
            femaleButton.setTextColor(AppHelper.getColor(R.color.text_white));
        }
    }

    @Override
    public void show() {
        super.show();

        // BOTTOM gravity anchors the window to the bottom edge, while MATCH_PARENT width plus zero
        // decor padding lets the content reach both screen edges.
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        lp.gravity = Gravity.BOTTOM;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        this.getWindow().getDecorView().setPadding(0, 0, 0, 0);
        this.getWindow().setAttributes(lp);
    }
}
