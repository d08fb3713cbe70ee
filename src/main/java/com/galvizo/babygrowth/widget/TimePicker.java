/*
 * Presents a dialog with two linked picker columns: the left lists year labels, the right column's
 * labels depend on the chosen year, and confirm passes both selected strings to
 * OnTimeSelectedListener. The constructor builds the dialog and wires the cancel, close and
 * confirm views. show() then fills the columns, registers the selection listeners and applies the
 * starting year and month before displaying the dialog. selectedYear and selectedMonth are shared
 * state, written by the column listeners and setSelectedDate and read on confirm.
 */
package com.galvizo.babygrowth.widget;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.galvizo.babygrowth.R;

import java.util.ArrayList;

public class TimePicker {

    private Dialog dialog;
    private DatePickerView yearPicker;
    private DatePickerView monthPicker;
    private ArrayList<String> years;
    private ArrayList<String> months;
    private OnTimeSelectedListener listener;
    private ImageView cancelView;
    private ImageView confirmView;
    private ImageView closeView;
    private Context context;
    /**
     * True from construction and cleared for good by show() with an empty year or month; after
     * that, show, setLoop, setCancelable and setSelectedDate do nothing.
     */
    private boolean ready = false;

    /**
     * Empty until show() or a column selection sets them; confirm reports whatever they hold.
     */
    private String selectedYear = "";
    private String selectedMonth = "";

    /**
     * Nineteen entries, indices 0 to 18; only the first four pick a dedicated month list in
     * updateMonths.
     */
    private String[] ageYearLabels = {"0岁", "1岁", "2岁", "3岁", "4岁", "5岁",
            "6岁", "7岁", "8岁", "9岁", "10岁",
            "11岁", "12岁", "13岁", "14岁", "15岁",
            "16岁", "17岁", "18岁"};

    private String[] newbornMonthLabels = {"出生", "满月", "2个月", "3个月", "百天",
            "4个月", "5个月", "6个月", "7个月", "8个月", "9个月", "10个月", "11个月"};

    private String[] oneYearMonthLabels = {"1周岁", "1个月", "2个月", "3个月",
            "4个月", "5个月", "6个月", "7个月", "8个月", "9个月", "10个月", "11个月"};

    private String[] twoYearMonthLabels = {"2周岁", "1个月", "2个月", "3个月",
            "4个月", "5个月", "6个月", "7个月", "8个月", "9个月", "10个月", "11个月"};

    private String[] threeYearMonthLabels = {"3周岁", "1个月", "2个月", "3个月",
            "4个月", "5个月", "6个月", "7个月", "8个月", "9个月", "10个月", "11个月"};

    /**
     * Month column for every year label past the first four, and for any year text that matches
     * none of them.
     */
    private String[] unitLabels = {"周岁", "半岁"};

    public TimePicker(Context context, OnTimeSelectedListener listener) {
        ready = true;
        this.context = context;
        this.listener = listener;
        createDialog();
        bindViews();
    }

    private void createDialog() {
        if (dialog == null) {
            dialog = new Dialog(context, R.style.time_dialog);
            // Not cancelable by default, so the back key does not close the dialog; cancel, close
            // and confirm are the ways out unless setCancelable(true) is called.
            dialog.setCancelable(false);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.baby_time_picker);

            Window window = dialog.getWindow();
            window.setGravity(Gravity.CENTER);
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics outMetrics = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(outMetrics);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = outMetrics.widthPixels;
            window.setAttributes(lp);

            // This replaces the full width set above: the final size is 85% of the display width
            // with wrapped height, so 1080px gives 918px.
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = (int) (outMetrics.widthPixels * 0.85);
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setLayout(params.width, params.height);
        }
    }

    /**
     * Plays one 200ms flash: alpha goes 1 to 0 to 1 while both scales go 1 to 1.3 to 1, leaving
     * the view as it was.
     */
    private void pulse(View view) {
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat("alpha", 1.0f, 0.0f, 1.0f),
                PropertyValuesHolder.ofFloat("scaleX", 1.0f, 1.3f, 1.0f),
                PropertyValuesHolder.ofFloat("scaleY", 1.0f, 1.3f, 1.0f));
        animator.setDuration(200);
        animator.start();
    }

    private void bindViews() {
        yearPicker = (DatePickerView) dialog.findViewById(R.id.year_pv);
        monthPicker = (DatePickerView) dialog.findViewById(R.id.month_pv);
        cancelView = (ImageView) dialog.findViewById(R.id.time_picker_cancle);
        confirmView = (ImageView) dialog.findViewById(R.id.time_picker_confirm);
        closeView = (ImageView) dialog.findViewById(R.id.time_picker_close);

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is called before dismissal with whatever the two selected fields
                // hold at that moment.
                listener.onTimeSelected(selectedYear, selectedMonth);
                dialog.dismiss();
            }
        });
    }

    /**
     * Each show() resets the columns to the full year list and the newborn month list, both at
     * index 0; setSelectedDate then moves them to the requested values.
     */
    private void populateData() {
        if (years == null) {
            years = new ArrayList<>();
        }

        if (months == null) {
            months = new ArrayList<>();
        }

        years.clear();
        months.clear();

        for (int i = 0; i < ageYearLabels.length; ++i)
            years.add(ageYearLabels[i]);

        for (int i = 0; i < newbornMonthLabels.length; ++i)
            months.add(newbornMonthLabels[i]);

        yearPicker.setData(years);
        monthPicker.setData(months);
        yearPicker.setSelected(0);
        monthPicker.setSelected(0);

        // Scrolling is enabled only for a column with more than one entry, judged from the lists
        // as filled here.
        updateScrollable();
    }

    private void updateMonths(String year, String month) {
        months.clear();

        // Years are matched by exact label. For example, ageYearLabels[2] loads the 12
        // twoYearMonthLabels and resets selectedMonth to that list's first entry.
        if (year.equals(ageYearLabels[0])) {
            for (int i = 0; i < newbornMonthLabels.length; ++i)
                months.add(newbornMonthLabels[i]);

            selectedMonth = newbornMonthLabels[0];
        } else if (year.equals(ageYearLabels[1])) {
            for (int i = 0; i < oneYearMonthLabels.length; ++i)
                months.add(oneYearMonthLabels[i]);

            selectedMonth = oneYearMonthLabels[0];
        } else if (year.equals(ageYearLabels[2])) {
            for (int i = 0; i < twoYearMonthLabels.length; ++i)
                months.add(twoYearMonthLabels[i]);

            selectedMonth = twoYearMonthLabels[0];
        } else if (year.equals(ageYearLabels[3])) {
            for (int i = 0; i < threeYearMonthLabels.length; ++i)
                months.add(threeYearMonthLabels[i]);

            selectedMonth = threeYearMonthLabels[0];
        } else {
            for (int i = 0; i < unitLabels.length; ++i)
                months.add(unitLabels[i]);

            selectedMonth = unitLabels[0];
        }

        monthPicker.setData(months);

        // An empty month selects index 0, which matches the selectedMonth set above; otherwise the
        // month text goes to the picker's text-based setSelected.
        if (month.equals("")) {
            monthPicker.setSelected(0);
        } else {
            monthPicker.setSelected(month);
        }

        pulse(monthPicker);
    }

    private void bindSelectListeners() {
        yearPicker.setOnSelectListener(new DatePickerView.OnSelectListener() {
            @Override
            public void onSelected(String text) {
                selectedYear = text;
                // Choosing a year rebuilds the month column and resets the month to the new list's
                // first entry, since the old month label may not exist in the new list.
                updateMonths(text, "");
            }
        });

        monthPicker.setOnSelectListener(new DatePickerView.OnSelectListener() {
            @Override
            public void onSelected(String text) {
                selectedMonth = text;
            }
        });
    }

    private void updateScrollable() {
        yearPicker.setCanScroll(years.size() > 1);
        monthPicker.setCanScroll(months.size() > 1);
    }

    public void show(String currentYear, String currentMonth) {
        if (ready) {
            // Either value empty disables this picker instead of showing it.
            if (TextUtils.isEmpty(currentYear) || TextUtils.isEmpty(currentMonth)) {
                ready = false;
            } else {
                ready = true;
                // The lists must be filled before the selection listeners and setSelectedDate act
                // on the columns.
                populateData();
                bindSelectListeners();
                setSelectedDate(currentYear, currentMonth);
                dialog.show();
            }
        }
    }

    public void setLoop(boolean isLoop) {
        if (ready) {
            yearPicker.setIsLoop(isLoop);
            monthPicker.setIsLoop(isLoop);
        }
    }

    public void setCancelable(boolean cancelable) {
        if (ready) {
            dialog.setCancelable(cancelable);
        }
    }

    public void setSelectedDate(String year, String month) {
        if (ready) {
            yearPicker.setSelected(year);
            selectedYear = year;
            // Rebuilds the month column for this year and selects the given month, or index 0 when
            // the month is empty.
            updateMonths(year, month);
            // After updateMonths, which resets selectedMonth to the first entry of the list.
            selectedMonth = month;
        }
    }

    public interface OnTimeSelectedListener {
        public void onTimeSelected(String year, String month);
    }

}
