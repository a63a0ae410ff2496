/*
 * A plain Button subtype that has only the inflation constructor.
 */
package com.melviro.orangediary.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A Button placed in layouts (the Settings upgrade button); its icon and text come from the layout.
 */
public class IconButton extends Button {

    /**
     * The two-argument form is the one that layout inflation calls.
     */
    public IconButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
