package com.ee.jaldatix.core.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A Button whose typeface can be set from the core's font list.
 */
public class CustomFontButtonView extends Button {
    public CustomFontButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
