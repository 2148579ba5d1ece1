/*
 * ViewPager sized to its largest child that switches to a page when a touch is released over one
 * of its children. On ACTION_UP it finds the child whose on-screen horizontal span contains the
 * finger and, if that child's tag is an Integer, makes that value the current item before normal
 * touch handling continues.
 */
package com.zs.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class WrapContentViewPager extends ViewPager {
    public WrapContentViewPager(Context context) {
        super(context);
    }

    public WrapContentViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if(ev.getAction() == MotionEvent.ACTION_UP) {
            View view = findChildAtX(ev);
            if(view != null && view.getTag() instanceof Integer) {
                setCurrentItem((int)view.getTag());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Compares the raw screen x with each child's screen position, so both sides use screen
     * coordinates. The bounds are exclusive, so a release exactly on a child's edge matches
     * nothing; returns the first match in child order, or null.
     */
    private View findChildAtX(MotionEvent ev) {
        View result = null;

        int childCount = getChildCount();
        View child = null;
        for(int i = 0; i < childCount; ++i) {
            child = getChildAt(i);
            int[] location = new int[2];
            child.getLocationOnScreen(location);
            int left = location[0];
            int right = left + child.getWidth();

            float x = ev.getRawX();
            if(x > left && x < right) {
                result = child;
                break;
            }
        }

        return result;
    }

    /**
     * Each child is measured with no size limit, and the pager then measures itself at exactly the
     * widest child width and tallest child height, ignoring the parent's limits; with no children
     * that is 0 by 0.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int childCount = getChildCount();
        int maxHeight = 0;
        int maxWidth = 0;
        View child = null;

        // 遍历所有子视图，取最大宽高
        for (int index = 0; index < childCount; ++index) {
            child = getChildAt(index);
            child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(
                    0, MeasureSpec.UNSPECIFIED));

            int h = child.getMeasuredHeight();
            int w = child.getMeasuredWidth();
            maxHeight = maxHeight > h ? maxHeight : h;
            maxWidth = maxWidth > w ? maxWidth : w;
        }
        // 根据子视图计算的大小  对自身视图的大小进行设置
        super.onMeasure(MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.EXACTLY));
    }
}
