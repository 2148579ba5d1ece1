/*
 * Draws a vertical column of up to three filled color circles, one per entry, and lets the user
 * pick or delete entries by touch. Each entry keeps a source color, a target color derived from it
 * and two thresholds, and the selected entry gets a black ring. onDraw lays out the circles and
 * also rebuilds each entry's full-width row path, which findBoxAt later tests against the region
 * set in onSizeChanged. A tap selects the row under the finger and a long press removes it. Every
 * change of selection or emptiness is reported through the registered callback.
 */
package com.zs.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.LinkedList;
import java.util.List;

public class CircleColorBoxesLayout extends View {
    /**
     * The layout constants are converted once, when the class loads, using the system display
     * density, so every instance shares the same pixel sizes.
     */
    private static final int leftMargin = dpToPx(4.0f);
    private static final int verticalGap = dpToPx(9.0f);
    private static final int rightMargin = dpToPx(4.0f);
    private static final int circleRadius = dpToPx(13.0f);
    private static final int strokeWidth = dpToPx(3.0f);

    private int width;
    private int height;
    private List<BoxItem> boxes;
    /**
     * Index into boxes of the highlighted entry; addBox and the long-press removal keep it in
     * range, and it is -1 after a long press removes the last entry.
     */
    private int selectedIndex;
    private Paint paint;
    /**
     * Whole-view rectangle set in onSizeChanged; each row path is clipped to it when converted to
     * a hit region.
     */
    private Region bounds;
    private Region hitRegion;
    private Runnable longPressRunnable;
    private BoxCallback callback = null;
    /**
     * True from ACTION_DOWN until the long press fires, a tap is handled or the gesture is
     * cancelled; ACTION_UP treats the touch as a tap only while it is set.
     */
    private boolean longPressPending = false;
    /**
     * Position of the last ACTION_DOWN; both the long-press removal and the movement check measure
     * from it.
     */
    private int touchDownX;
    private int touchDownY;
    private boolean moved = false;

    public CircleColorBoxesLayout(Context context) {
        this(context, null);
    }

    public CircleColorBoxesLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleColorBoxesLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    private void initViews() {
        initPaint();
        initRegionsAndRunnable();

        boxes = new LinkedList<>();
    }

    private void initRegionsAndRunnable() {
        bounds = new Region();
        hitRegion = new Region();

        // A long press removes the box under the finger
        longPressRunnable = new Runnable() {
            @Override
            public void run() {
                // Cleared first so the following ACTION_UP is not also handled as a tap.
                longPressPending = false;
                int index = findBoxAt(touchDownX, touchDownY);
                if(index != -1) {
                    boxes.remove(index);
                    // The next entry slides into the removed slot, so the selection stays at the
                    // same index unless the last entry was removed: with three entries, removing
                    // index 2 selects index 1, removing index 0 selects the former index 1 now at
                    // 0, and removing the only entry leaves -1.
                    if(index < boxes.size()) {
                        selectedIndex = index;
                    } else {
                        selectedIndex = boxes.size() - 1;
                    }

                    // The measured height depends on the entry count, so a new layout pass is
                    // needed, not just a redraw.
                    requestLayout();
                    invalidate();

                    // No selection event is sent when the list is now empty, since selectedIndex
                    // is -1 then.
                    if(boxes.size() > 0) {
                        notifyBoxSelected(selectedIndex);
                    }
                    notifyIfEmpty();
                }
            }
        };
    }

    private void initPaint() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(strokeWidth);
    }

    private void notifyIfEmpty() {
        if(boxes.size() == 0 && callback != null) {
            callback.onBoxesEmpty();
        }
    }

    /**
     * Returns the index of the first entry whose row contains the point, or -1. Row paths are
     * filled only in onDraw, so before the first draw, or for an entry added since the last draw,
     * no row matches.
     */
    private int findBoxAt(int x, int y) {
        int index = -1;

        for(int i = 0, size = boxes.size(); i < size; ++i) {
            // Region.setPath turns the row path into pixels clipped to the view bounds, reusing
            // one region for every test.
            hitRegion.setPath(boxes.get(i).getPath(), bounds);
            if(hitRegion.contains(x, y)) {
                index = i;
                break;
            }
        }

        return index;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = true;
        int curX, curY;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new gesture clears the movement flag and schedules the long press after the
                // system long-press timeout.
                moved = false;
                touchDownX = curX = (int) event.getX();
                touchDownY = curY = (int) event.getY();
                longPressPending = true;
                postDelayed(longPressRunnable, ViewConfiguration.getLongPressTimeout());
                // Returns true without calling super so this view keeps receiving the rest of the
                // gesture.
                return result;
            case MotionEvent.ACTION_UP:
                // Only a touch that has not yet become a long press counts as a tap, and the row
                // is looked up at the release point, not the press point.
                if(longPressPending) {
                    removeCallbacks(longPressRunnable);
                    longPressPending = false;

                    curX = (int) event.getX();
                    curY = (int) event.getY();
                    int index = findBoxAt(curX, curY);
                    if(index != -1) {
                        selectedIndex = index;
                        invalidate();
                        notifyBoxSelected(selectedIndex);
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if(!moved) {
                    curX = (int) event.getX();
                    curY = (int) event.getY();
                    // Moving more than 20 px on either axis from the press point cancels the
                    // pending long press; the check stops once moved is set.
                    if(Math.abs(touchDownX - curX) > 20 || Math.abs(touchDownY - curY) > 20) {
                        moved = true;
                        removeCallbacks(longPressRunnable);
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                removeCallbacks(longPressRunnable);
                longPressPending = false;
                break;
            default:
                break;
        }
        // Every action except ACTION_DOWN also goes through the base View handling, and its result
        // is returned.
        result = super.onTouchEvent(event);
        return result;
    }

    /**
     * Reports the given entry's target color and thresholds; index must be a valid position in
     * boxes.
     */
    private void notifyBoxSelected(int index) {
        if(callback != null) {
            BoxItem boxItem = boxes.get(index);
            int dstColor = boxItem.getDstColor();
            int hueThreshold = boxItem.getHueThreshold();
            int satThreshold = boxItem.getSatThreshold();
            callback.onBoxChanged(dstColor, hueThreshold, satThreshold);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        width = w;
        height = h;

        bounds.set(0, 0, width, height);
    }

    /**
     * Parent measure specs are ignored: the width is one circle plus both side margins, and the
     * height stacks one gap plus one circle per entry below a top gap. At density 2.0, three
     * entries give 8 + 52 + 8 = 68 px wide and (18 + 52) * 3 + 18 = 228 px high; with no entries
     * the view is 18 px high.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int size = boxes.size();
        int preferredW = leftMargin + circleRadius * 2 + rightMargin;
        int preferredH = (verticalGap + circleRadius * 2) * size + verticalGap;
        setMeasuredDimension(preferredW, preferredH);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int circleY, pathTop, pathBottom;
        for(int i = 0, size = boxes.size(); i < size; ++i) {
            // Row i starts one gap below the previous circle, pathTop = gap + (gap + 2r) * i, so
            // with an 18 px gap and a 26 px radius row 1 spans 88 to 140 px.
            pathTop = verticalGap + (verticalGap + circleRadius * 2) * i;
            pathBottom = pathTop + circleRadius * 2;
            // Each entry's hit path is rebuilt on every draw to match its drawn row and spans the
            // whole view width.
            Path path = boxes.get(i).getPath();
            path.reset();
            path.addRect(0, pathTop, width, pathBottom, Path.Direction.CW);

            paint.setStyle(Paint.Style.FILL);
            paint.setColor(boxes.get(i).getDstColor());

            int circleX = leftMargin + circleRadius;
            // circleY is the vertical center of the row, pathTop plus the radius.
            circleY = verticalGap + circleRadius + (verticalGap + circleRadius * 2) * i;
            canvas.drawCircle(circleX, circleY, circleRadius, paint);

            // The selected entry gets a black outline of the stroke width drawn over its fill.
            if(i == selectedIndex) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(Color.BLACK);
                canvas.drawCircle(circleX, circleY, circleRadius, paint);
            }
        }
    }

    /**
     * Adds an entry for a picked source color and is ignored once three exist. The target color
     * keeps the source's saturation, so pure red (hue 0, saturation 1) becomes cyan. The hue
     * threshold defaults to 70 and the saturation threshold to 0. The new entry becomes the
     * selection and is reported through onBoxChanged.
     */
    public void addBox(int srcColor) {
        if(boxes.size() >= 3) {
            return;
        }

        BoxItem item = new BoxItem();
        float[] hsv = new float[3];
        Color.colorToHSV(srcColor, hsv);
        // Default target color: hue 180 at full value
        hsv[0] = 180;
        hsv[2] = 1.0f;
        item.setSrcColor(srcColor);
        item.setDstColor(Color.HSVToColor(hsv));
        item.setHueThreshold(70);
        item.setSatThreshold(0);
        boxes.add(item);
        selectedIndex = boxes.size() - 1;

        if(callback != null) {
            int dstColor = item.getDstColor();
            int hueThreshold = item.getHueThreshold();
            int satThreshold = item.getSatThreshold();
            callback.onBoxChanged(dstColor, hueThreshold, satThreshold);
        }

        // Adding a row changes the measured height, hence requestLayout before the redraw.
        requestLayout();
        invalidate();
    }

    /**
     * The three setters change only the selected entry and do nothing when the list is empty; they
     * do not request a redraw, so the circle shows a new target color on the next draw.
     */
    public void setDstColor(int dstColor) {
        if(boxes.size() > 0) {
            boxes.get(selectedIndex).setDstColor(dstColor);
        }
    }

    public void setHueThreshold(int hueThreshold) {
        if(boxes.size() > 0) {
            boxes.get(selectedIndex).setHueThreshold(hueThreshold);
        }
    }

    public void setSatThreshold(int satThreshold) {
        if(boxes.size() > 0) {
            boxes.get(selectedIndex).setSatThreshold(satThreshold);
        }
    }

    /**
     * Each fill method copies one field per entry, in display order, into the caller's array,
     * which must hold at least getCount() values, and returns how many were written.
     */
    public int fillSrcColors(int[] colors) {
        for(int i = 0, size = boxes.size(); i < size; ++i) {
            colors[i] = boxes.get(i).getSrcColor();
        }
        return boxes.size();
    }

    public int fillDstColors(int[] colors) {
        for(int i = 0, size = boxes.size(); i < size; ++i) {
            colors[i] = boxes.get(i).getDstColor();
        }
        return boxes.size();
    }

    public int fillHueThresholds(int[] hueThresholds) {
        for(int i = 0, size = boxes.size(); i < size; ++i) {
            hueThresholds[i] = boxes.get(i).getHueThreshold();
        }
        return boxes.size();
    }

    public int fillSatThresholds(int[] satThresholds) {
        for(int i = 0, size = boxes.size(); i < size; ++i) {
            satThresholds[i] = boxes.get(i).getSatThreshold();
        }
        return boxes.size();
    }

    public int getCount() {
        return boxes.size();
    }

    /**
     * Empties the list, shrinks the view to its top gap and reports onBoxesEmpty; selectedIndex is
     * not changed here, and the next addBox sets it again.
     */
    public void clearBoxes() {
        boxes.clear();

        requestLayout();
        invalidate();

        notifyIfEmpty();
    }

    /**
     * Rounds to the nearest pixel: at density 2.0, 4 dp is 8.0 + 0.5, truncated to 8 px, and 13 dp
     * becomes 26 px.
     */
    private static int dpToPx(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public void setCallback(BoxCallback callback) {
        this.callback = callback;
    }

    /**
     * onBoxChanged carries the values of the entry just selected or added; onBoxesEmpty fires when
     * a long press removes the last entry or the list is cleared.
     */
    public interface BoxCallback {
        void onBoxesEmpty();
        void onBoxChanged(int dstColor, int hueThreshold, int satThreshold);
    }

    /**
     * Per-entry data; path is the entry's hit-test row, written by onDraw and read by findBoxAt.
     */
    private class BoxItem {
        int srcColor;
        int dstColor;
        int hueThreshold;
        int satThreshold;
        Path path;

        BoxItem() {
            path = new Path();
        }

        void setSrcColor(int color) {
            this.srcColor = color;
        }

        void setDstColor(int color) {
            this.dstColor = color;
        }

        void setHueThreshold(int threshold) {
            this.hueThreshold = threshold;
        }

        void setSatThreshold(int threshold) {
            this.satThreshold = threshold;
        }

        int getSrcColor() {
            return this.srcColor;
        }

        int getDstColor() {
            return this.dstColor;
        }

        int getHueThreshold() {
            return this.hueThreshold;
        }

        int getSatThreshold() {
            return this.satThreshold;
        }

        Path getPath() {
            return path;
        }
    }
}
