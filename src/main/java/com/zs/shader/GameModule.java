/*
 * Base for the game modes: each mode holds its hosting activity, sets its title and its renderer
 * while it is being constructed, and exposes the hooks the activity drives for binding views,
 * preview frames, taps, touches, reset, hiding, showing and help. Subclasses fill in title and
 * renderer through the two abstract creation hooks.
 */
package com.zs.shader;

import android.view.MotionEvent;
import android.view.View;

import com.google.android.cameraview.CameraView;
import com.zs.aicolorc.MainWindowActivity;
import com.zs.widget.HelperDialog;

/**
 * 游戏模式的基类：每种模式有自己的名字、滤镜(renderer)和界面控件。
 */
public abstract class GameModule {

    protected MainWindowActivity cameraActivity;

    protected String title;

    public BeautyProcessor renderer;

    /**
     * Simple name of the concrete mode's class, so each subclass logs under its own tag.
     */
    protected final String logTag = getClass().getSimpleName();

    public GameModule(MainWindowActivity cameraActivity) {
        this.cameraActivity = cameraActivity;
        // Both hooks run inside this constructor, before any subclass field initializers, so
        // implementations must not rely on the subclass's own fields already being set.
        loadTitle();
        createRenderer();
    }

    public String getName() {
        return title;
    }

    protected String getString(int resId) {
        return cameraActivity.getString(resId);
    }

    protected View findView(int id) {
        return cameraActivity.findViewById(id);
    }

    /**
     * 触摸事件，需要的模式重载。
     */
    public void onTouch(MotionEvent event, int x, int y) {
    }

    protected abstract void loadTitle();

    protected abstract void createRenderer();

    public abstract void bindViews();

    public abstract void onPreviewFrame(CameraView view, byte[] data, int width, int height, int facing);

    public abstract void onTap(int x, int y, int color);

    public abstract void reset();

    public abstract void onHide();

    public abstract void onShow();

    public abstract void showHelp(HelperDialog helperDialog);
}
