// Stand-in for the flyco base dialog, over android.app.Dialog: the subclass gives the content view
// (onCreateView()) and its set-up before showing (setUiBeforShow()); the width is a share of the
// screen width.
package com.flyco.dialog.widget.base;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

public abstract class BaseDialog<T extends BaseDialog<T>> extends Dialog {

    protected Context mContext;

    private float widthScale = 1.0f;

    // The flag the callers pass is kept in the signature; nothing here reads it.
    public BaseDialog(Context context, boolean flag) {
        super(context);
        this.mContext = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /** Creates the content view. */
    public abstract android.view.View onCreateView();

    /** Called before each showing, once the content view exists. */
    public abstract void setUiBeforShow();

    /** Width as a share of the screen width. */
    @SuppressWarnings("unchecked")
    public T widthScale(float widthScale) {
        this.widthScale = widthScale;
        return (T) this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(onCreateView());
    }

    @Override
    protected void onStart() {
        super.onStart();
        setUiBeforShow();
        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        int width = (int) (mContext.getResources().getDisplayMetrics().widthPixels * widthScale);
        window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /** Shows the dialog placed by gravity, offset by x and y. */
    public void showAt(int gravity, int x, int y) {
        Window window = getWindow();
        window.setGravity(gravity);
        WindowManager.LayoutParams params = window.getAttributes();
        params.x = x;
        params.y = y;
        window.setAttributes(params);
        show();
    }

}
