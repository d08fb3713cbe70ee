package com.galvizo.babygrowth.utils.texttype;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

/**
 * The card font (the system serif face) for card titles, descriptions and story times.
 */
public class TextTypeHelper {

    /**
     * The card font is set per view through applyTextType, so the activity's
     * base context is used as it is.
     */
    public static Context wrapContext(Context context) {
        return context;
    }

    public static void applyTextType(TextView textView) {
        textView.setTypeface(Typeface.SERIF);
    }
}
