package com.galvizo.babygrowth.utils;

import android.content.Context;

public class DensityUtils {

    /**
     * Rounds to the nearest pixel: 90 dp at density 2.0 gives 180 px.
     */
    public static int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }
}
