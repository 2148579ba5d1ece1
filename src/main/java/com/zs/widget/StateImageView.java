/*
 * Image view that shows either its source image or its background drawable, never both. Both are
 * captured at construction and the background is cleared, so the view starts with the image only;
 * showNormal and showBackground switch between the two.
 */
package com.zs.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class StateImageView extends AppCompatImageView {
    private Drawable normalDrawable = null;
    private Drawable backgroundDrawable = null;
    private boolean backgroundShown = false;

    public StateImageView(Context context) {
        this(context, null);
    }

    public StateImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StateImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        normalDrawable = getDrawable();
        backgroundDrawable = getBackground();

        setBackground(null);
    }

    public void showNormal() {
        setImageDrawable(normalDrawable);
        setBackground(null);
        backgroundShown = false;
    }

    public void showBackground() {
        setImageDrawable(null);
        setBackground(backgroundDrawable);
        backgroundShown = true;
    }
}
