/*
 * Dialog that shows one help image, loaded with Glide, and a close button that dismisses it. The
 * image view exists only after onCreate has run, so create or show must be called before
 * loadImage.
 */
package com.zs.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.zs.aicolorc.R;

public class HelperDialog extends AlertDialog {
    private ImageView imageView;
    private ImageView closeButton;
    private Context context;

    public HelperDialog(Context context, int themeResId) {
        super(context, themeResId);

        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_helper);
        imageView = (ImageView) findViewById(R.id.helper_image);
        closeButton = (ImageView) findViewById(R.id.helper_closebutton);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HelperDialog.this.dismissDialog();
            }
        });
    }

    public void loadImage(int imageID) {
        Glide.with(context).load(imageID).into(imageView);
    }

    public void dismissDialog() {
        dismiss();
    }

    /**
     * Below Lollipop, showing and at once dismissing the dialog forces onCreate to run, so the
     * image view is ready before loadImage.
     */
    @Override
    public void create() {
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            show();
            dismiss();
        } else {
            super.create();
        }
    }
}
