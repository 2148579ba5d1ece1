/*
 * Paints the layout's background color only inside a vertical capsule that grows from a single
 * circle at the bottom to the full height as a progress value goes from 0 to 1. open and close run
 * 500 ms animators that drive progress and move the state through EXPENDING to OPENED or through
 * COLLAPSING to CLOSED, reporting each change to the callback, while an optional view turns 180
 * degrees alongside. Each draw also stores the capsule as a region, and touch downs outside it are
 * swallowed so children there never start a gesture.
 */
package com.zs.widget;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Region;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.LinearLayout;

public class ECMenu extends LinearLayout{
    private ValueAnimator openAnimator;
    private ValueAnimator closeAnimator;
    private RotateAnimation expandRotate;
    private RotateAnimation collapseRotate;
    private ValueAnimator.AnimatorUpdateListener updateListener;
    private Animator.AnimatorListener animatorListener;
    private Region bounds;
    private Region hitRegion;
    private Path clipPath;

    private int backgroundColor;
    private int centerX;
    private int width;
    private int height;
    private int topY;
    private int bottomY;

    /**
     * 1 is the fully open capsule and 0 the bottom circle alone; it starts at 1 to match the
     * OPENED state.
     */
    private float progress = 1.0f;

    private State state = State.OPENED;
    private View rotateView = null;
    private StateCallback callback = null;

    public enum State {
        OPENED, EXPENDING, COLLAPSING, CLOSED
    }

    public interface StateCallback {
        void onStateChanged(State state);
    }

    public ECMenu(Context context) {
        this(context, null);
    }

    public ECMenu(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ECMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initState();
    }

    private void initState() {
        initDrawing();
        initListeners();
        initAnimators();
    }

    private void initDrawing() {
        setWillNotDraw(false);

        bounds = new Region();
        hitRegion = new Region();
        clipPath = new Path();
    }

    private void initListeners() {
        updateListener = new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each animation frame stores the new progress and redraws, which also rebuilds
                // the touch region.
                progress = (Float)animation.getAnimatedValue();
                invalidate();
            }
        };

        animatorListener = new Animator.AnimatorListener() {
            @Override public void onAnimationStart(Animator animation) {}
            @Override public void onAnimationCancel(Animator animation) {}
            @Override public void onAnimationRepeat(Animator animation) {}

            @Override
            public void onAnimationEnd(Animator animation) {
                // Only the end of an animation started by open or close moves the state on; in any
                // other state the end changes nothing.
                if(ECMenu.this.state == State.EXPENDING) {
                    ECMenu.this.setState(State.OPENED);
                } else if(ECMenu.this.state == State.COLLAPSING) {
                    ECMenu.this.setState(State.CLOSED);
                }
            }
        };
    }

    private void initAnimators() {
        // The shape animations last as long as the rotations, so the turning view finishes
        // together with the capsule.
        openAnimator = ValueAnimator.ofFloat(0.0f, 1.0f).setDuration(500L);
        closeAnimator = ValueAnimator.ofFloat(1.0f, 0.0f).setDuration(500L);
        openAnimator.addUpdateListener(updateListener);
        closeAnimator.addUpdateListener(updateListener);
        openAnimator.addListener(animatorListener);
        closeAnimator.addListener(animatorListener);
        expandRotate = createRotateAnimation(0, 180);
        collapseRotate = createRotateAnimation(180, 0);
    }

    private RotateAnimation createRotateAnimation(int fromDegrees, int toDegrees) {
        RotateAnimation rotate = new RotateAnimation(
                fromDegrees, toDegrees, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setInterpolator(new LinearInterpolator());
        rotate.setDuration(500L);
        // fillAfter keeps the view turned after the rotation ends instead of snapping back.
        rotate.setFillAfter(true);
        rotate.setRepeatCount(0);

        return rotate;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        width = w;
        height = h;
        bounds.set(0, 0, width, height);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // A press outside the drawn capsule is reported as handled without reaching children, and
        // other actions pass through. Before the first draw the region is empty, so every press is
        // swallowed.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                int curX = (int)event.getX();
                int curY = (int)event.getY();
                if(hitRegion.contains(curX, curY)) {
                    return super.dispatchTouchEvent(event);
                } else {
                    return true;
                }
            default:
                return super.dispatchTouchEvent(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Half the width serves both as the capsule's horizontal center and as the radius of its
        // end caps.
        centerX = width / 2;

        bottomY = height - centerX;
        if(bottomY < 0) bottomY = 0;

        // The top circle moves with the animation progress
        topY = bottomY;
        // The top cap rises by progress times the height not covered by one circle diameter: with
        // width 100 and height 400, bottomY is 350, and topY is 50 at progress 1 (capsule fills 0
        // to 400) and 350 at progress 0 (bottom circle only).
        topY = (int)(topY - progress * (height - width));
        if(topY < 0) topY = 0;

        clipPath.reset();
        clipPath.addCircle(centerX, topY, centerX, Path.Direction.CW);
        clipPath.addRect(0, topY, width, bottomY, Path.Direction.CW);
        clipPath.addCircle(centerX, bottomY, centerX, Path.Direction.CW);
        // The same path clips the background color and becomes the region read by
        // dispatchTouchEvent.
        hitRegion.setPath(clipPath, bounds);
        canvas.clipPath(clipPath);
        canvas.drawColor(backgroundColor);

        super.onDraw(canvas);
    }

    /**
     * Only a plain color is taken, and super is not called, so no standard background is drawn;
     * the color appears only inside the clipped capsule, and other drawables are ignored.
     */
    @Override
    public void setBackground(Drawable drawable) {
        if(drawable instanceof ColorDrawable) {
            backgroundColor = ((ColorDrawable)drawable).getColor();
        }
    }

    /**
     * The callback fires only on an actual change, so repeated calls with the same state are
     * silent.
     */
    private void setState(State state) {
        if(this.state != state) {
            this.state = state;
            if(callback != null) {
                callback.onStateChanged(state);
            }
        }
    }

    public State getCurrentState() {
        return this.state;
    }

    public void open() {
        open(true);
    }

    /**
     * Acts only from CLOSED, so calls while open or mid-animation do nothing. Without animation
     * the state goes straight to OPENED, skipping EXPENDING, and the rotate view's vertical scale
     * is reset to 1 instead of rotating it.
     */
    public void open(boolean animated) {
        if(this.state == State.CLOSED) {
            if(animated) {
                setState(State.EXPENDING);
                openAnimator.start();
                if(rotateView != null) {
                    rotateView.startAnimation(expandRotate);
                }
            } else {
                setState(State.OPENED);
                progress = 1.0f;
                if(rotateView != null) {
                    rotateView.setScaleY(1.0f);
                }
                invalidate();
            }
        }
    }

    public void close() {
        close(true);
    }

    /**
     * Mirror of open: acts only from OPENED, and without animation it goes straight to CLOSED and
     * flips the rotate view with a vertical scale of -1.
     */
    public void close(boolean animated) {
        if(this.state == State.OPENED) {
            if(animated) {
                setState(State.COLLAPSING);
                closeAnimator.start();
                if(rotateView != null) {
                    rotateView.startAnimation(collapseRotate);
                }
            } else {
                setState(State.CLOSED);
                progress = 0.0f;
                if(rotateView != null) {
                    rotateView.setScaleY(-1.0f);
                }
                invalidate();
            }
        }
    }

    /**
     * Nothing is applied to the view when it is set; it is only animated or scaled on the next
     * open or close.
     */
    public void setRotateView(View rotateView) {
        if(this.rotateView != rotateView) {
            this.rotateView = rotateView;
        }
    }

    public void setCallback(StateCallback callback) {
        this.callback = callback;
    }
}
