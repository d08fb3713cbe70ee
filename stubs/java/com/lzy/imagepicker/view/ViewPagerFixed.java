// Stand-in for com.lzy.imagepicker.view.ViewPagerFixed (lzy ImagePicker library), written from the
// app's calls: the ViewPager used by the image preview screen.
package com.lzy.imagepicker.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * This is a plain ViewPager. The library's version also catches the IllegalArgumentException that
 * touch handling can throw on zoomable pages.
 */
public class ViewPagerFixed extends ViewPager {

    public ViewPagerFixed(Context context) {
        super(context);
    }

    public ViewPagerFixed(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
