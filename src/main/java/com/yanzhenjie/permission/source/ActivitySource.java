/*
 * Adapts an Activity to Source: the activity itself serves as the Context and launches every
 * Intent that Source callers pass in.
 */
package com.yanzhenjie.permission.source;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class ActivitySource extends Source {

    private Activity activity;

    public ActivitySource(Activity activity) {
        this.activity = activity;
    }

    @Override
    public Context getContext() {
        return activity;
    }

    @Override
    public void startActivity(Intent intent) {
        this.activity.startActivity(intent);
    }

}
