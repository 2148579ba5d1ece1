/*
 * An image view that rises up the screen while drifting sideways, and that pops when its opaque
 * upper part is touched. A FlyTimer calls the inner FlyStepper every 4 ms on the timer's thread.
 * Each tick picks the horizontal direction and posts a move message to the handler, which updates
 * x, y and the layout margins on the handler's thread. A touch sets a request flag that the next
 * tick turns into a 25-tick countdown, after which the view is hidden and its timer stopped.
 */
package com.zs.balloon;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zs.camera.CameraActivity;
import com.zs.util.FlyTimer;

import java.util.Random;

public class BalloonView extends ImageView {
	private Drawable normalDrawable, poppedDrawable;

    private int screenWidth, screenHeight;// 屏幕宽高
    private int x, y;// 元素坐标

    private DisplayMetrics displayMetrics;
    // 操作
    private boolean poked = false;
    /**
     * Set by poke on the touch path and cleared by the stepper on the timer thread.
     */
    private boolean pokeRequested = false;

    private FlyStepper stepper;
    private FlyTimer flyTimer;
    private int flyOrder;

    private int startH, endH;
    public BalloonView(Context context) {
        super(context);
        this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setScaleType(ScaleType.MATRIX);

        screenWidth = CameraActivity.screenWidth;
        screenHeight = CameraActivity.screenHeight;

        displayMetrics = context.getResources().getDisplayMetrics();
        stepper = new FlyStepper();
        flyTimer = new FlyTimer(stepper, 0, 4);
    }

    public void hide()
    {
        setVisibility(View.INVISIBLE);
    }
    
	public void setDrawables(int id_normal, int id_popped)
	{
		normalDrawable = getResources().getDrawable(id_normal);
		poppedDrawable = getResources().getDrawable(id_popped);
	}
	
	public void launch() {
		setImageDrawable(normalDrawable);

		// Staggers start heights below the screen: with screenHeight 1920 and fly order 2, y =
		// 1920 + 960 + 20 = 2900.
		y = screenHeight + flyOrder * 480 + 20;
		Random random = new Random();
		// x falls in [0, screenWidth - 340); moveBy raises it to at least 50 on the first tick.
		x = random.nextInt(screenWidth - 240 - 50 - 50);
		setPosition(x, y);
		setVisibility(VISIBLE);
		poked = false;

		// A launched balloon stays still until restartFlight starts its timer again.
		stopFlight();
	}

	public void poke() {
		setImageDrawable(poppedDrawable);
		poked = true;
		pokeRequested = true;
	}

	public boolean isPoked() {
		return poked;
	}
	
	public void setPosition(int newX, int newY)
	{
		// The cast needs RelativeLayout params, which the view has once it is added to a
		// RelativeLayout.
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)getLayoutParams();
		lp.setMargins(newX, newY, 0, 0);
		setLayoutParams(lp);
	}
	
	public void moveBy(int dx, int dy)
	{
        x+=dx;
        y+=dy;

        if(this.x < 50) this.x=50;
        // x stays within [50, screenWidth - 290]. Once y passes above -480 it wraps to 2520, so a
        // balloon that left the top comes back from below.
        if(this.x > screenWidth - 240 - 50) this.x = screenWidth - 240 - 50;

        if(this.y < -480) this.y = 2520;
		setPosition(x, y);
	}

	public void setFlyOrder(int newOrder) {
		flyOrder = newOrder;
	}

	public void restartFlight() {
		flyTimer.restart();
	}

	public void stopFlight() {
		flyTimer.stop();
	}

	public void setStartH(int startH) {
		this.startH = startH;
	}

	public int getStartH() {
		return startH;
	}

	public void setEndH(int endH) {
		this.endH = endH;
	}

	public int getEndH() {
		return endH;
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message m) {
			// What 0 carries one tick's step; what 1 hides the view.
			switch (m.what) {
			case 0: {
				int move_x = m.getData().getInt("moveX");
				int move_y = m.getData().getInt("moveY");
				moveBy(move_x, move_y);
			}
				break;
			case 1: {
				hide();
			}
				break;
			}
		}
	};

	private class FlyStepper implements FlyTimer.TickListener {
		/**
		 * -1 means no hide is pending; a positive value counts the ticks left before hiding.
		 */
		private int countdown = -1;
		private int dir = -1;
		private long seed;
		Random random;
		int remainSteps;

		FlyStepper() {
			seed = System.currentTimeMillis();
			random = new Random(seed);
			remainSteps = random.nextInt(screenWidth - 240 - 50 - 50);
		}

		  private boolean shouldTurn() {
	            boolean shouldChange = false;

	            // remainSteps counts ticks until the next direction change. At 0 it reports a turn
	            // and draws a new count in [0, screenWidth - 340).
	            if (remainSteps == 0) {
	                shouldChange = true;
	                remainSteps = random.nextInt(screenWidth - 240 - 50 - 50);
	            } else {
	                remainSteps -= 1;
	            }
	            return shouldChange;
	        }

		private boolean checkEdge(){
	            // At either edge the count is zeroed, which forces a turn on this tick.
	            if (x >= screenWidth - 240 -50 || x<=50) {
	                remainSteps = 0;
	            }
	            return shouldTurn();
	        }

        @Override
        public void onTick() {
        	if (checkEdge()) {
        		if (dir == -1)
        			dir = 1;
        		else
        			dir = -1;
        	}
        	// Each tick moves the view by dir pixels sideways and one pixel up. It goes through
        	// the handler because the tick runs off the view's thread.
        	Message msg = handler.obtainMessage();
			msg.what = 0;
			Bundle data = new Bundle();
			data.putInt("moveX", dir);
			data.putInt("moveY", -1);
			msg.setData(data);
			msg.sendToTarget();
			
			if (pokeRequested) {
				pokeRequested = false;
				countdown = 25; // hide after 25 ticks
			}
			if (countdown > 0) {
				--countdown;
			} else if (countdown == 0) {
				msg = handler.obtainMessage();
				msg.what = 1;
				msg.sendToTarget();
				--countdown;
				flyTimer.stop();
			}

        }

    }

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		if (e.getAction() == MotionEvent.ACTION_DOWN) {
			// Only ACTION_DOWN is checked, and every event is consumed by returning true.
			if (!isTransparentAt((int) e.getX(), (int) e.getY())) {
				this.poke();
			}
		}

		return true;
	}

	private boolean isTransparentAt(int x, int y) {
		int myX = getPaddingLeft();
		int myY = getPaddingTop();
		int myHeight = this.getHeight();
		int myWidth = this.getWidth();
		Drawable myDrawable = this.getDrawable();
		// Assumes the current drawable is a BitmapDrawable.
		Bitmap bitmap = ((BitmapDrawable) myDrawable).getBitmap();

		int pixel;
		int realX, realY, realHeight, realWidth;
		realWidth = myDrawable.getIntrinsicWidth();
		realHeight = myDrawable.getIntrinsicHeight();

		// Scales view coordinates to bitmap pixels: a touch at x 100 in a 240-wide view with a
		// 480-wide drawable and no padding reads column 200.
		realX = realWidth * (x - myX) / myWidth;
		realY = realHeight * (y - myY) / myHeight;

		// Only an exact Color.TRANSPARENT pixel counts, so partly transparent pixels still poke.
		pixel = bitmap.getPixel(realX, realY);

		if (y > myHeight * 3 / 5) {
			pixel = Color.TRANSPARENT;
		}

		return pixel == Color.TRANSPARENT; // true when the touched pixel is transparent or in the lower part
	}
}
