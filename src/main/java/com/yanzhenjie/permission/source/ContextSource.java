/*
 * Adapts a plain Context to Source: the stored context is returned as the Context and is the one
 * that starts every Intent it is given.
 */
package com.yanzhenjie.permission.source;

import android.content.Context;
import android.content.Intent;

public class ContextSource extends Source {

    private Context context;

    public ContextSource(Context context) {
        this.context = context;
    }

    @Override
    public Context getContext() {
        return this.context;
    }

    @Override
    public void startActivity(Intent intent) {
        this.context.startActivity(intent);
    }

}
