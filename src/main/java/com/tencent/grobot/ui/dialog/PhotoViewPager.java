/*
 * A ViewPager with both standard constructors, so the photo browser layout can inflate it.
 */
package com.tencent.grobot.ui.dialog;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * The pager of the photo browser (layout dialog_photo_browsing).
 */
public class PhotoViewPager extends ViewPager {
    public PhotoViewPager(Context context) {
        super(context);
    }

    public PhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
