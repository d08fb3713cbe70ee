/*
 * Builds a three-wheel year/month/day picker limited to a start and end date, and reports the
 * chosen date to a listener as a "yyyy-MM-dd" string. setup parses the bounds, computeBounds
 * caches their parts and range flags, populateLists fills the lists from the start date and hands
 * them to the wheels, bindListeners wires the wheels, and setSelectedTime moves them to a given
 * date. The wheels, the three string lists and selectedCalendar are shared state: each wheel
 * selection writes one field of selectedCalendar, then rebuilds the lists of the lower wheels so
 * they stay inside the bounds. init runs from every constructor, and setup must run before
 * setSelectedTime does anything.
 */
package com.galvizo.babygrowth.widget;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.galvizo.babygrowth.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class BirthdayTimePicker extends LinearLayout {
    private DatePickerView yearPicker;
    private DatePickerView monthPicker;
    private DatePickerView dayPicker;
    private ArrayList<String> years;
    private ArrayList<String> months;
    private ArrayList<String> days;
    /**
     * Date assembled from the wheel selections; notifyListener formats this calendar, so each
     * listener path updates it before notifying.
     */
    private Calendar selectedCalendar;
    private Calendar startCalendar; // 开始时间
    private Calendar endCalendar; // 结束时间
    private OnDateChangeListener listener;
    private Context context;

    private int startYear;
    private int startMonth;
    private int startDay;
    private int endYear;
    private int endMonth;
    private int endDay;
    /**
     * Range flags that pick the branch in populateLists; when start and end fall on the same day
     * all three are false and every list stays empty.
     */
    private boolean yearDiffers;
    private boolean sameYearDiffersMonth;
    private boolean sameMonthDiffersDay;

    /**
     * Set by setup; until then setSelectedTime ignores its argument.
     */
    private boolean initialized = false;

    public BirthdayTimePicker(Context context) {
        super(context);
        init(context);
    }

    public BirthdayTimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BirthdayTimePicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Two-digit form used for every month and day entry, e.g. 7 gives "07" and 12 stays "12".
     */
    private String padTwoDigits(int value) {
        return value < 10 ? "0" + String.valueOf(value) : String.valueOf(value);
    }

    // 选择框数据变动时使用的波动动画
    private void pulse(View view) {
        // Fades out and back in while scaling to 1.3 and back, all within 200 ms.
        PropertyValuesHolder alphaHolder = PropertyValuesHolder.ofFloat("alpha", 1f, 0f, 1f);
        PropertyValuesHolder scaleXHolder = PropertyValuesHolder.ofFloat("scaleX", 1f, 1.3f, 1f);
        PropertyValuesHolder scaleYHolder = PropertyValuesHolder.ofFloat("scaleY", 1f, 1.3f, 1f);
        ObjectAnimator.ofPropertyValuesHolder(view, alphaHolder, scaleXHolder, scaleYHolder)
                .setDuration(200)
                .start();
    }

    private void initViews() {
        // Inflated without a parent and then added as a child of this layout.
        View rootView = View.inflate(context,R.layout.birthday_picker, null);
        yearPicker = rootView.findViewById(R.id.year_pv);
        monthPicker = rootView.findViewById(R.id.month_pv);
        dayPicker = rootView.findViewById(R.id.day_pv);
        yearPicker.setIsLoop(false);
        monthPicker.setIsLoop(false);
        dayPicker.setIsLoop(false);
        addView(rootView);
    }

    // 核心，确定标记范围年月日的限制，存在三种范围选择情况：1.年不同 2.年同月不同 3.年同月同日期不同
    private void computeBounds() {
        // 起始年月日
        startYear = startCalendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so one is added to get 1 to 12, the form used in the
        // lists.
        startMonth = startCalendar.get(Calendar.MONTH) + 1;
        startDay = startCalendar.get(Calendar.DAY_OF_MONTH);
        // 结束年月日
        endYear = endCalendar.get(Calendar.YEAR);
        endMonth = endCalendar.get(Calendar.MONTH) + 1;
        endDay = endCalendar.get(Calendar.DAY_OF_MONTH);
        // 不是同一年
        yearDiffers = startYear != endYear;
        // 同一年，不同月
        sameYearDiffersMonth = !yearDiffers && (startMonth != endMonth);
        // 同一年，同月，不同日
        sameMonthDiffersDay = !sameYearDiffersMonth && (startDay != endDay);

        // The selection starts at the start date, matching the first entries that populateLists
        // selects.
        selectedCalendar.setTime(startCalendar.getTime());
    }

    // 核心，依据计算的边界生成一个在起始时间和结束时间范围内的初始化年月日列表
    private void populateLists() {
        resetLists();
        // Lists begin at the start date. Example: start 2023-11-20 and end 2024-02-05 give years
        // 2023 to 2024, months 11 to 12 and days 20 to 30, since November has 30 days.
        if (yearDiffers) {
            // 开始年与结束年不同
            for (int i = startYear; i <= endYear; i++) {
                years.add(String.valueOf(i));
            }
            for (int i = startMonth; i <= 12; i++) {
                months.add(padTwoDigits(i));
            }
            // getActualMaximum uses the start month's real length, e.g. 29 for February in a leap
            // year.
            for (int i = startDay; i <= startCalendar.getActualMaximum(Calendar.DAY_OF_MONTH); i++) {
                days.add(padTwoDigits(i));
            }
        } else if (sameYearDiffersMonth) {
            // 年相同，月不同
            years.add(String.valueOf(startYear));
            for (int i = startMonth; i <= endMonth; i++) {
                months.add(padTwoDigits(i));
            }
            for (int i = startDay; i <= startCalendar.getActualMaximum(Calendar.DAY_OF_MONTH); i++) {
                days.add(padTwoDigits(i));
            }
        } else if (sameMonthDiffersDay) {
            // 年，月相同，日不同
            years.add(String.valueOf(startYear));
            months.add(padTwoDigits(startMonth));
            for (int i = startDay; i <= endDay; i++) {
                days.add(padTwoDigits(i));
            }
        }
        // The wheels then show these lists and select their first entries.
        updatePickers();
    }

    private void resetLists() {
        if (years == null) years = new ArrayList<>();
        if (months == null) months = new ArrayList<>();
        if (days == null) days = new ArrayList<>();
        years.clear();
        months.clear();
        days.clear();
    }

    // 将初始化后年月日列表的数据显示在选择框中
    private void updatePickers() {
        // 设置可以选择的年份列表数据
        yearPicker.setData(years);
        // 设置可以选择的月份的数据
        monthPicker.setData(months);
        // 设置可以选择的日的数据
        dayPicker.setData(days);
        // 默认选择第一个数据
        yearPicker.setSelected(0);
        monthPicker.setSelected(0);
        dayPicker.setSelected(0);
        // A wheel with one entry or none cannot scroll.
        updateScrollable();
    }

    // 给年月日选择框设置选择监听，选中后更新下级列表并通知外部
    private void bindListeners() {
        yearPicker.setOnSelectListener(new DatePickerView.OnSelectListener() {
            @Override
            public void onSelected(String text) {
                // Lower wheels are rebuilt for the new year before the listener receives the date.
                selectedCalendar.set(Calendar.YEAR, Integer.parseInt(text));
                updateMonths();
                updateDays();
                notifyListener(); // 通知外部日期发生变化
            }
        });

        monthPicker.setOnSelectListener(new DatePickerView.OnSelectListener() {
            @Override
            public void onSelected(String text) {
                // Day is set to 1 before the month so a day the new month lacks cannot roll the
                // lenient Calendar forward, e.g. 31 January moved to February would otherwise land
                // in early March.
                selectedCalendar.set(Calendar.DAY_OF_MONTH, 1);
                selectedCalendar.set(Calendar.MONTH, Integer.parseInt(text) - 1);
                updateDays();
                notifyListener();
            }
        });

        dayPicker.setOnSelectListener(new DatePickerView.OnSelectListener() {
            @Override
            public void onSelected(String text) {
                selectedCalendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(text));
                notifyListener();
            }
        });
    }

    // 年份变化后更新月份列表
    private void updateMonths() {
        months.clear();
        int chooseYear = selectedCalendar.get(Calendar.YEAR);

        // Example with start 2023-11 and end 2024-02: choosing 2023 gives 11 to 12, 2024 gives 01
        // to 02, and any year between gives all twelve.
        if (chooseYear == startYear) {
            for (int i = startMonth; i <= 12; i++) {
                months.add(padTwoDigits(i));
            }
        } else if (chooseYear == endYear) {
            for (int i = 1; i <= endMonth; i++) {
                months.add(padTwoDigits(i));
            }
        } else {
            for (int i = 1; i <= 12; i++) {
                months.add(padTwoDigits(i));
            }
        }
        // Selection moves to day 1 of the first listed month, matching the wheel's first entry,
        // with the same roll-over reason as the month listener.
        selectedCalendar.set(Calendar.DAY_OF_MONTH, 1);
        selectedCalendar.set(Calendar.MONTH, Integer.parseInt(months.get(0)) - 1);
        monthPicker.setData(months);
        monthPicker.setSelected(0);
        pulse(monthPicker);
        // 100ms后再更新日列表
        monthPicker.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateDays();
            }
        }, 100);
    }

    // 年份或月份变化后更新日列表
    private void updateDays() {
        days.clear();
        int chooseYear = selectedCalendar.get(Calendar.YEAR);
        int chooseMonth = selectedCalendar.get(Calendar.MONTH) + 1;
        // 选中的是起始时间所在的月
        if (chooseYear == startYear && chooseMonth == startMonth) {
            for (int i = startDay; i <= selectedCalendar.getActualMaximum(Calendar.DAY_OF_MONTH); i++) {
                days.add(padTwoDigits(i));
            }
        } else if (chooseYear == endYear && chooseMonth == endMonth) { // 选中的是在结束时间的月
            for (int i = 1; i <= endDay; i++) {
                days.add(padTwoDigits(i));
            }
        } else {
            for (int i = 1; i <= selectedCalendar.getActualMaximum(Calendar.DAY_OF_MONTH); i++) {
                days.add(padTwoDigits(i));
            }
        }
        // The selected day becomes the first entry, so the calendar and the wheel agree.
        selectedCalendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(days.get(0)));
        dayPicker.setData(days);
        dayPicker.setSelected(0);
        pulse(dayPicker);
    }

    private void updateScrollable() {
        yearPicker.setCanScroll(years.size() > 1);
        monthPicker.setCanScroll(months.size() > 1);
        dayPicker.setCanScroll(days.size() > 1);
    }

    // 将当前选中的日期通知给监听器
    public void notifyListener() {
        // Output looks like "2024-01-15".
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        listener.onDateChanged(format.format(selectedCalendar.getTime()));
    }

    // 日期变化监听回调
    public interface OnDateChangeListener {
        public void onDateChanged(String dateTime);
    }

    /**
     * Calendars start at the current time until setup replaces them.
     */
    public void init(Context context) {
        this.context = context;
        selectedCalendar = Calendar.getInstance();
        startCalendar = Calendar.getInstance();
        endCalendar = Calendar.getInstance();
        // 初始化年月日选择框
        initViews();
    }

    // 当前设置的时间和开始时间和结束时间
    public void setup(String currentTime, String startTime, String endTime, OnDateChangeListener listener) {
        // Fresh calendars are created here, so a repeated setup call does not carry over earlier
        // fields.
        this.listener = listener;
        selectedCalendar = Calendar.getInstance();
        startCalendar = Calendar.getInstance();
        endCalendar = Calendar.getInstance();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        // If a parse fails, every bound not yet set keeps the current time, because getInstance
        // seeded it and setTime is skipped.
        try {
            startCalendar.setTime(format.parse(startTime));
            endCalendar.setTime(format.parse(endTime));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Set before the final setSelectedTime call so it is not ignored; computeBounds must
        // precede populateLists because the lists read its fields.
        initialized = true;
        computeBounds();
        // 按照computeBounds初始化年月日选择框
        populateLists();
        // 给年月日选择框加上监听事件，准备之后状态变更的回调
        bindListeners();
        // 选中的某个时间
        setSelectedTime(currentTime);
    }

    // 外部选择了某个时间，需要在所有选择框中渲染显示
    public void setSelectedTime(String time) {
        // Does nothing before setup has run.
        if (initialized) {
            // Only the part before the first space is used, e.g. "2024-01-15 08:00" gives "2024",
            // "01" and "15"; input without three dash-separated parts throws
            // ArrayIndexOutOfBoundsException.
            String[] arr = time.split(" ")[0].split("-");
            yearPicker.setSelected(arr[0]);
            selectedCalendar.set(Calendar.YEAR, Integer.parseInt(arr[0]));
            months.clear();
            int chooseYear = selectedCalendar.get(Calendar.YEAR);
            if (chooseYear == startYear) {
                // In a range within one year the months end at the end month.
                for (int i = startMonth; i <= (chooseYear == endYear ? endMonth : 12); i++) {
                    months.add(padTwoDigits(i));
                }
            } else if (chooseYear == endYear) {
                for (int i = 1; i <= endMonth; i++) {
                    months.add(padTwoDigits(i));
                }
            } else {
                for (int i = 1; i <= 12; i++) {
                    months.add(padTwoDigits(i));
                }
            }
            monthPicker.setData(months);
            // The list entries are two-digit strings such as "01".
            monthPicker.setSelected(arr[1]);
            // Day is reset to 1 before the month changes, for the same roll-over reason as in the
            // month listener.
            selectedCalendar.set(Calendar.DAY_OF_MONTH, 1);
            selectedCalendar.set(Calendar.MONTH, Integer.parseInt(arr[1]) - 1);
            pulse(monthPicker);

            // Same three-case rule as updateDays, except that a start and end in the same month
            // cap the days at endDay.
            days.clear();
            int chooseMonth = selectedCalendar.get(Calendar.MONTH) + 1;
            // 选中的是起始时间所在的月
            if (chooseYear == startYear && chooseMonth == startMonth) {
                // In a range within one month the days end at the end day.
                for (int i = startDay; i <= (chooseYear == endYear && chooseMonth == endMonth ? endDay : selectedCalendar.getActualMaximum(Calendar.DAY_OF_MONTH)); i++) {
                    days.add(padTwoDigits(i));
                }
            } else if (chooseYear == endYear && chooseMonth == endMonth) { // 选中的是在结束时间的月
                for (int i = 1; i <= endDay; i++) {
                    days.add(padTwoDigits(i));
                }
            } else {
                for (int i = 1; i <= selectedCalendar.getActualMaximum(Calendar.DAY_OF_MONTH); i++) {
                    days.add(padTwoDigits(i));
                }
            }
            dayPicker.setData(days);
            dayPicker.setSelected(arr[2]);
            // The day is written as given, so selectedCalendar takes it even when it lies outside
            // the listed range.
            selectedCalendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(arr[2]));
            pulse(dayPicker);

            // This path rebuilds the wheels without calling notifyListener.
            updateScrollable();
        }
    }
}
