/*
 * Image view that shows its background drawable while pressed or focused and its source drawable
 * otherwise, by packing both into one StateListDrawable set as the image.
 */
package com.zs.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class PressImageView extends AppCompatImageView {
    private Drawable normalDrawable = null;
    private Drawable pressedDrawable = null;

    public PressImageView(Context context) {
        this(context, null);
    }

    public PressImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PressImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setupStateDrawable();
    }

    /**
     * Reads the source image and background as they are at construction, then clears the
     * background so the pressed drawable appears only as the image. setClickable is needed for the
     * view to enter the pressed state on touch.
     */
    public void setupStateDrawable() {
        normalDrawable = getDrawable();
        pressedDrawable = getBackground();
        setClickable(true);

        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[]{android.R.attr.state_enabled,
                android.R.attr.state_pressed}, pressedDrawable);
        stateListDrawable.addState(new int[]{android.R.attr.state_enabled,
                android.R.attr.state_focused}, pressedDrawable);
        // Order matters: StateListDrawable uses the first matching entry, so the pressed and
        // focused entries must come before this one and the disabled fallback after it.
        stateListDrawable.addState(new int[]{android.R.attr.state_enabled,
                -android.R.attr.state_pressed}, normalDrawable);
        // An empty state set matches any state, so a disabled view also shows the normal drawable.
        stateListDrawable.addState(new int[]{}, normalDrawable);

        setBackground(null);
        setImageDrawable(stateListDrawable);
    }
}
