/*
 * Full-width loading dialog built on the FlycoDialog BaseDialog, whose image spins while shown.
 * The rotation is loaded on the first show and restarted on later shows, and dismiss stops it.
 */
package com.zs.widget;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.flyco.dialog.widget.base.BaseDialog;
import com.zs.aicolorc.R;

public class LoadingDialog extends BaseDialog<LoadingDialog>{
    private ImageView loadingImage;

    private Animation rotateAnimation;
    private LinearInterpolator interpolator;
    public LoadingDialog(Context context, boolean isInitNineImg) {
        super(context, isInitNineImg);
    }

    @Override
    public View onCreateView() {
        // mContext is passed as the inflation context.
        View contentView = View.inflate(mContext, R.layout.layout_lodingview, null);
        loadingImage = (ImageView) contentView.findViewById(R.id.iv_loading1);
        return contentView;
    }

    @Override
    public void setUiBeforShow() {
        widthScale(1.0f);
        // Touches outside the dialog do not close it.
        setCanceledOnTouchOutside(false);
        // The animation object is kept between shows, so only the first show loads it from
        // resources and sets the linear interpolator that gives a constant spin speed.
        if (rotateAnimation==null){
            rotateAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_anim);
            interpolator = new LinearInterpolator();
            rotateAnimation.setInterpolator(interpolator);
            loadingImage.setAnimation(rotateAnimation);
            loadingImage.startAnimation(rotateAnimation);
        }else {
            loadingImage.startAnimation(rotateAnimation);
        }

    }
    @Override
    public void dismiss(){
        super.dismiss();
        // Clearing the animation stops the spin on the hidden image; the next show starts it
        // again.
        loadingImage.clearAnimation();
    }
}
