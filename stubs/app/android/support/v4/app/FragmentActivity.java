// Stand-in for the Android support library's FragmentActivity: an Activity whose FragmentManager follows its
// lifecycle (created, started, stopped, destroyed).
package android.support.v4.app;

import android.app.Activity;
import android.os.Bundle;

public class FragmentActivity extends Activity {
    private final FragmentManager fragments = new FragmentManager(this);

    public FragmentManager getSupportFragmentManager() {
        return fragments;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragments.moveTo(FragmentManager.CREATED);
    }

    /**
     * Fragments here go no further than started: unlike the support library, no onResume or
     * onPause ever reaches them.
     */
    @Override
    protected void onStart() {
        super.onStart();
        fragments.moveTo(FragmentManager.STARTED);
    }

    @Override
    protected void onStop() {
        fragments.moveTo(FragmentManager.CREATED);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        fragments.moveTo(FragmentManager.INITIALIZING);
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        for (Fragment f : fragments.added)
            f.onLowMemory();
    }
}
