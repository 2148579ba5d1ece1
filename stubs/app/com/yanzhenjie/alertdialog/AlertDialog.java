// Stand-in for the yanzhenjie alert dialog builder, over android.app.AlertDialog.
package com.yanzhenjie.a;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public final class a_2 {

    private final AlertDialog.Builder builder;

    private a_2(Context context) {
        builder = new AlertDialog.Builder(context);
    }

    public static a_2 a(Context context) {
        return new a_2(context);
    }

    /** Cancelable. */
    public a_2 a(boolean cancelable) {
        builder.setCancelable(cancelable);
        return this;
    }

    /** Title. */
    public a_2 a(CharSequence title) {
        builder.setTitle(title);
        return this;
    }

    /** Message. */
    public a_2 b(CharSequence message) {
        builder.setMessage(message);
        return this;
    }

    /** Positive button. */
    public a_2 a(CharSequence text, DialogInterface.OnClickListener listener) {
        builder.setPositiveButton(text, listener);
        return this;
    }

    /** Negative button. */
    public a_2 b(CharSequence text, DialogInterface.OnClickListener listener) {
        builder.setNegativeButton(text, listener);
        return this;
    }

    /** Shows the dialog. */
    public AlertDialog b() {
        return builder.show();
    }

}
