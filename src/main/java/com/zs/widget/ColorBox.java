/*
 * Shows a horizontal pair of square swatches, the left for a source color and the right for a
 * target color, and stores threshold values alongside them for other code to read. Colors are
 * applied as view backgrounds, so the border drawable set by showBorder sits on top of the target
 * swatch as its image.
 */
package com.zs.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zs.aicolorc.R;
import com.zs.util.DensityUtil;

public class ColorBox extends LinearLayout {
    private int srcColor;
    private int dstColor;
    private int srcX;
    private int srcY;
    private int dstX;
    private int dstY;
    private int threshold;
    private int st;
    private ImageView srcView;
    private ImageView dstView;

    public ColorBox(Context context) {
        this(context, null);
    }

    public ColorBox(Context context, int srcColor) {
        this(context);
        setSrcColor(srcColor);
    }

    public ColorBox(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    /**
     * Both swatches are 26 dp squares with 4 dp side margins and share one LayoutParams object,
     * under 9 dp of top padding.
     */
    public ColorBox(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);

        int leftMargin = DensityUtil.dpToPx(context, 4.0f);
        int topPadding = DensityUtil.dpToPx(context, 9.0f);
        int rightMargin = DensityUtil.dpToPx(context, 4.0f);
        int size = DensityUtil.dpToPx(context, 26.0f);
        setPadding(0, topPadding, 0, 0);
        srcView = new ImageView(context);
        dstView = new ImageView(context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
        lp.setMargins(leftMargin, 0, rightMargin, 0);
        addView(srcView, lp);
        addView(dstView, lp);

        srcView.setTag("tag_ColorBox");
        dstView.setTag("tag_ColorBox");
    }

    /**
     * Reachable only through the two-argument constructor, so a ColorBox built any other way keeps
     * a source color of 0 and a swatch with no background set.
     */
    private void setSrcColor(int srcColor) {
        srcView.setBackgroundColor(srcColor);
        this.srcColor = srcColor;

    }

    public int getSrcColor() {
        return srcColor;
    }

    public int getSrcX() {
        return srcX;
    }

    public int getSrcY() {
        return srcY;
    }

    /**
     * Updates the stored value and the swatch background together.
     */
    public void setDstColor(int dstColor) {
        dstView.setBackgroundColor(dstColor);
        this.dstColor = dstColor;
    }

    public int getDstColor() {
        return dstColor;
    }

    public int getDstX() {
        return dstX;
    }

    public int getDstY() {
        return dstY;
    }

    public void setThreshold(int threshold) {
        this.threshold = threshold;
    }

    public int getThreshold() {
        return threshold;
    }

    public void setST(int st) {
        this.st = st;
    }

    public int getST() {
        return st;
    }

    /**
     * Draws the border drawable as the target swatch's image over its color; clearDstImage removes
     * only that image and leaves the color.
     */
    public void showBorder() {
        dstView.setImageResource(R.drawable.drawable_colorbox_boarder);
    }

    public void clearDstImage() {
        dstView.setImageDrawable(null);
    }

}
