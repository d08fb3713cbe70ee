package com.galvizo.babygrowth.widget;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.galvizo.babygrowth.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Bottom dialog with year, month, day, hour and minute wheels, limited to the begin..end range
 * given as "yyyy-MM-dd HH:mm". Confirm reports the choice in the same pattern.
 */
public class CustomDatePicker {

    private static final int YEAR = 0;
    private static final int MONTH = 1;
    private static final int DAY = 2;
    private static final int HOUR = 3;
    private static final int MINUTE = 4;

    // Widest range of each column when no bound applies; the day column ends at the month's length.
    private static final int[] MIN_VALUES = {0, 1, 1, 0, 0};
    private static final int[] MAX_VALUES = {0, 12, 31, 23, 59};

    private Context context;
    private OnDateSelectedListener listener;
    private Dialog dialog;
    private DatePickerView[] pickers = new DatePickerView[5];
    private ArrayList<ArrayList<String>> columns = new ArrayList<>();

    private int[] begin;
    private int[] end;
    private int[] selected = new int[5];

    private boolean canShowAnim = true;

    public CustomDatePicker(Context context, OnDateSelectedListener listener, String beginTime, String endTime) {
        this.context = context;
        this.listener = listener;
        Date now = new Date();
        begin = toFields(parse(beginTime, now));
        end = toFields(parse(endTime, now));
        for (int i = 0; i < pickers.length; i++) {
            columns.add(new ArrayList<String>());
        }
        initDialog();
        initViews();
    }

    private void initDialog() {
        dialog = new Dialog(context, R.style.time_dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_custom_date_picker);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
    }

    private void initViews() {
        pickers[YEAR] = (DatePickerView) dialog.findViewById(R.id.date_picker_year);
        pickers[MONTH] = (DatePickerView) dialog.findViewById(R.id.date_picker_month);
        pickers[DAY] = (DatePickerView) dialog.findViewById(R.id.date_picker_day);
        pickers[HOUR] = (DatePickerView) dialog.findViewById(R.id.date_picker_hour);
        pickers[MINUTE] = (DatePickerView) dialog.findViewById(R.id.date_picker_minute);
        TextView cancelView = (TextView) dialog.findViewById(R.id.date_picker_cancel);
        TextView confirmView = (TextView) dialog.findViewById(R.id.date_picker_confirm);

        for (int i = 0; i < pickers.length; i++) {
            final int column = i;
            // The range has two ends, so the wheels stop there instead of wrapping round.
            pickers[i].setIsLoop(false);
            pickers[i].setOnSelectListener(new DatePickerView.OnSelectListener() {
                @Override
                public void onSelected(String text) {
                    selected[column] = Integer.parseInt(text);
                    // The columns below depend on this one, so their ranges are rebuilt.
                    refreshColumns(column + 1, canShowAnim);
                }
            });
        }

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onDateSelected(format(selected));
                dialog.dismiss();
            }
        });
    }

    /**
     * Accepts "yyyy-MM-dd HH:mm" or a date alone ("yyyy-MM-dd", read as 00:00); other text
     * opens at the end of the range. A time outside the range opens at the nearer end.
     */
    public void show(String time) {
        Date date = parse(time, null);
        int[] fields = date == null ? end.clone() : toFields(date);
        if (compare(fields, begin) < 0) {
            fields = begin.clone();
        } else if (compare(fields, end) > 0) {
            fields = end.clone();
        }
        selected = fields;
        refreshColumns(YEAR, false);
        dialog.show();
    }

    /**
     * Whether the lower columns pulse when a higher one changes.
     */
    public void setCanShowAnim(boolean canShowAnim) {
        this.canShowAnim = canShowAnim;
    }

    /**
     * false hides the hour and minute wheels; the reported time keeps the opening hour and minute.
     */
    public void setCanShowPreciseTime(boolean canShowPreciseTime) {
        int visibility = canShowPreciseTime ? View.VISIBLE : View.GONE;
        pickers[HOUR].setVisibility(visibility);
        pickers[MINUTE].setVisibility(visibility);
    }

    /**
     * Rebuilds the values of every column from the given one down, keeping each selection where
     * it still fits and moving it to the nearer end of the new range otherwise.
     */
    private void refreshColumns(int from, boolean animate) {
        for (int column = from; column < pickers.length; column++) {
            int low = lowerBound(column);
            int high = upperBound(column);
            selected[column] = Math.max(low, Math.min(high, selected[column]));
            ArrayList<String> values = columns.get(column);
            values.clear();
            for (int value = low; value <= high; value++) {
                values.add(column == YEAR ? String.valueOf(value) : padTwoDigits(value));
            }
            pickers[column].setData(values);
            pickers[column].setSelected(selected[column] - low);
            pickers[column].setCanScroll(values.size() > 1);
            if (animate) {
                pulse(pickers[column]);
            }
        }
    }

    /**
     * A column is bounded by the range's start only while every higher column sits on the
     * start's own value (e.g. months start at the begin month only in the begin year).
     */
    private int lowerBound(int column) {
        if (column == YEAR) {
            return begin[YEAR];
        }
        return onBound(begin, column) ? begin[column] : MIN_VALUES[column];
    }

    private int upperBound(int column) {
        if (column == YEAR) {
            return end[YEAR];
        }
        if (onBound(end, column)) {
            return end[column];
        }
        return column == DAY ? daysInMonth(selected[YEAR], selected[MONTH]) : MAX_VALUES[column];
    }

    private boolean onBound(int[] bound, int column) {
        for (int i = 0; i < column; i++) {
            if (selected[i] != bound[i]) {
                return false;
            }
        }
        return true;
    }

    private int daysInMonth(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, 1);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    private void pulse(View view) {
        ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat("alpha", 1f, 0f, 1f),
                PropertyValuesHolder.ofFloat("scaleX", 1f, 1.3f, 1f),
                PropertyValuesHolder.ofFloat("scaleY", 1f, 1.3f, 1f))
                .setDuration(200)
                .start();
    }

    private static String padTwoDigits(int value) {
        return value < 10 ? "0" + value : String.valueOf(value);
    }

    private static int compare(int[] a, int[] b) {
        for (int i = 0; i < a.length; i++) {
            if (a[i] != b[i]) {
                return a[i] < b[i] ? -1 : 1;
            }
        }
        return 0;
    }

    private static Date parse(String time, Date fallback) {
        if (time != null) {
            String text = time.trim();
            try {
                return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).parse(text);
            } catch (ParseException e) {
                try {
                    return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(text);
                } catch (ParseException e2) {
                    e2.printStackTrace();
                }
            }
        }
        return fallback;
    }

    private static int[] toFields(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return new int[]{calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE)};
    }

    private static String format(int[] fields) {
        return fields[YEAR] + "-" + padTwoDigits(fields[MONTH]) + "-" + padTwoDigits(fields[DAY])
                + " " + padTwoDigits(fields[HOUR]) + ":" + padTwoDigits(fields[MINUTE]);
    }

    public interface OnDateSelectedListener {
        void onDateSelected(String time);
    }
}
