/*
 * Vertical icon-over-label item whose two icons and text come from custom XML attributes;
 * showNormal and showSelected swap the icon and record which one is shown. The label is white 10
 * sp text unless setTextColor changes it.
 */
package com.zs.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zs.aicolorc.R;
import com.zs.util.DensityUtil;

public class StateImageTextView extends LinearLayout {
    private Drawable normalDrawable;
    private Drawable selectedDrawable;
    private ImageView imageView;
    private String text;
    private TextView textView;

    private boolean selected = false;

    public StateImageTextView(Context context) {
        this(context, null);
    }

    public StateImageTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StateImageTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // All three attributes are optional; a missing one is read as null, leaving an empty image
        // or empty text.
        TypedArray styleArray = context.obtainStyledAttributes(attrs, R.styleable.StateImageTextView);
        normalDrawable = styleArray.getDrawable(R.styleable.StateImageTextView_normalDrawable);
        selectedDrawable = styleArray.getDrawable(R.styleable.StateImageTextView_selectedDrawable);
        text = styleArray.getString(R.styleable.StateImageTextView_text);
        // The styled attribute array must be recycled once its values are read.
        styleArray.recycle();

        int topPadding = DensityUtil.dpToPx(context, 0f);
        int leftPadding = DensityUtil.dpToPx(context, 7f);
        int rightPadding = DensityUtil.dpToPx(context, 7f);
        int iconBottomPadding = DensityUtil.dpToPx(context, 10f);

        setPadding(leftPadding, topPadding, rightPadding, 0);

        imageView = new ImageView(context);
        imageView.setImageDrawable(normalDrawable);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Leaves 10 dp between the icon and the label.
        lp.setMargins(0, 0, 0, iconBottomPadding);
        addView(imageView, lp);

        textView = new TextView(context);
        textView.setText(text);
        // Without font padding, the gap between icon and label is just the 10 dp margin, with no
        // extra space above the text.
        textView.setIncludeFontPadding(false);
        textView.setTextSize(10);
        textView.setTextColor(Color.WHITE);
        addView(textView);

        // Orientation and gravity can be set after the children are added, because LinearLayout
        // applies them during layout.
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
    }

    public void showNormal() {
        imageView.setImageDrawable(normalDrawable);
        selected = false;
    }

    public void showSelected() {
        imageView.setImageDrawable(selectedDrawable);
        selected = true;
    }

    public void setTextColor(int textColor) {
        textView.setTextColor(textColor);
    }
}
