/*
 * Adapts a support-library Fragment to Source, using its host activity as the Context and starting
 * Intents through the fragment itself.
 */
package com.yanzhenjie.permission.source;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

public class SupportFragmentSource extends Source {

    private Fragment fragment;

    public SupportFragmentSource(Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public Context getContext() {
        // Returns null while the fragment is not attached to an activity.
        return this.fragment.getActivity();
    }

    @Override
    public void startActivity(Intent intent) {
        this.fragment.startActivity(intent);
    }

}
