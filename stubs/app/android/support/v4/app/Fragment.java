// Stand-in for the Android support library's Fragment: a part of a FragmentActivity, whose lifecycle and view the
// activity's FragmentManager drive.
package android.support.v4.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class Fragment {
    FragmentActivity activity;
    View view;
    int containerId;
    String tag;
    boolean hidden;
    int state = FragmentManager.INITIALIZING;
    private Bundle arguments;

    public Fragment() {
    }

    public final FragmentActivity getActivity() {
        return activity;
    }

    public View getView() {
        return view;
    }

    public void setArguments(Bundle args) {
        arguments = args;
    }

    public final Bundle getArguments() {
        return arguments;
    }

    /** No nested fragments here. */
    public final Fragment getParentFragment() {
        return null;
    }

    public void startActivity(Intent intent) {
        // With no activity attached this throws NullPointerException, while the support Fragment
        // throws IllegalStateException saying it is not attached.
        activity.startActivity(intent);
    }

    public void onAttach(Activity activity) {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void onStart() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onDetach() {
    }

    public void onLowMemory() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
