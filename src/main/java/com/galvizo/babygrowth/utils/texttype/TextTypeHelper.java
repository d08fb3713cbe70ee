package com.galvizo.babygrowth.utils.texttype;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

/**
 * The card font (assets/fonts/card_font.ttf) for card titles, descriptions and story times. It is
 * loaded once and shared.
 */
public class TextTypeHelper {

    private static final String CARD_FONT = "fonts/card_font.ttf";

    private static Typeface cardTypeface;

    /**
     * The card font is set per view through apply/applyTextType/setTypeface, so the activity's
     * base context is used as it is.
     */
    public static Context wrapContext(Context context) {
        return context;
    }

    public static void applyTextType(TextView textView) {
        textView.setTypeface(getCardTypeface(textView.getContext()));
    }

    public static void apply(TextView textView) {
        applyTextType(textView);
    }

    public static void setTypeface(TextView textView) {
        applyTextType(textView);
    }

    private static synchronized Typeface getCardTypeface(Context context) {
        if (cardTypeface == null) {
            cardTypeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(), CARD_FONT);
        }
        return cardTypeface;
    }
}
