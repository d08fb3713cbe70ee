package com.galvizo.babygrowth.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns the two TimePicker columns (age, then month or unit) into one story-time label and back.
 * "0岁"+"百天" gives "百天", "1岁"+"1周岁" gives "1周岁", "2岁"+"3个月" gives "2岁3个月",
 * "5岁"+"周岁" gives "5周岁" and "5岁"+"半岁" gives "5岁半".
 */
public class AgeText {

    private static final String[] NEWBORN_LABELS = {"出生", "满月", "2个月", "3个月", "百天",
            "4个月", "5个月", "6个月", "7个月", "8个月", "9个月", "10个月", "11个月"};

    private static final Pattern WHOLE_YEARS = Pattern.compile("(\\d+)周岁");
    private static final Pattern HALF_YEAR = Pattern.compile("(\\d+)岁半");
    private static final Pattern YEARS_MONTHS = Pattern.compile("(\\d+)周?岁(\\d+)个月");

    public static String combineAgeLabel(String year, String month) {
        if ("0岁".equals(year)) {
            return month;
        }
        String years = year.replace("岁", "");
        if (month.endsWith("周岁")) {
            // "1周岁" already names its year; "周岁" (from 4 years on) gets the number added.
            return month.equals("周岁") ? years + "周岁" : month;
        }
        if (month.equals("半岁")) {
            return years + "岁半";
        }
        return year + month;
    }

    /**
     * Always returns two exact TimePicker labels; text it cannot read gives {"0岁", "出生"}.
     */
    public static String[] splitAgeLabel(String label) {
        String text = label == null ? "" : label.trim();
        for (String newborn : NEWBORN_LABELS) {
            if (newborn.equals(text)) {
                return new String[]{"0岁", text};
            }
        }
        Matcher m = WHOLE_YEARS.matcher(text);
        if (m.matches()) {
            int years = Integer.parseInt(m.group(1));
            if (years >= 1 && years <= 3) {
                return new String[]{years + "岁", years + "周岁"};
            }
            if (years >= 4 && years <= 18) {
                return new String[]{years + "岁", "周岁"};
            }
        }
        m = HALF_YEAR.matcher(text);
        if (m.matches()) {
            int years = Integer.parseInt(m.group(1));
            if (years >= 1 && years <= 3) {
                return new String[]{years + "岁", "6个月"};
            }
            if (years >= 4 && years <= 18) {
                return new String[]{years + "岁", "半岁"};
            }
        }
        m = YEARS_MONTHS.matcher(text);
        if (m.matches()) {
            int years = Integer.parseInt(m.group(1));
            int months = Integer.parseInt(m.group(2));
            if (years >= 1 && years <= 3 && months >= 1 && months <= 11) {
                return new String[]{years + "岁", months + "个月"};
            }
            if (years >= 4 && years <= 18) {
                return new String[]{years + "岁", months < 6 ? "周岁" : "半岁"};
            }
        }
        return new String[]{"0岁", "出生"};
    }
}
