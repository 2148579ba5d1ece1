// Stand-in for the Android support library's FragmentManager: keeps the fragments added to one activity and brings
// each to the activity's state; a fragment added with a container id gets its view inflated into that container.
package android.support.v4.app;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class FragmentManager {
    static final int INITIALIZING = 0, CREATED = 1, STARTED = 2;
    private final FragmentActivity activity;
    final List<Fragment> added = new ArrayList<>();
    private int state = INITIALIZING;

    FragmentManager(FragmentActivity activity) {
        this.activity = activity;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(this);
    }

    public Fragment findFragmentByTag(String tag) {
        for (Fragment f : added)
            if (tag != null && tag.equals(f.tag))
                return f;
        return null;
    }

    void add(Fragment f, int containerId, String tag) {
        f.containerId = containerId;
        f.tag = tag;
        // A fragment that is already added goes into the list a second time here, where the
        // support library throws IllegalStateException.
        added.add(f);
        moveTo(f, state);
    }

    void remove(Fragment f) {
        added.remove(f);
        moveTo(f, INITIALIZING);
    }

    void setHidden(Fragment f, boolean hidden) {
        f.hidden = hidden;
        if (f.view != null)
            f.view.setVisibility(hidden ? View.GONE : View.VISIBLE);
    }

    void moveTo(int newState) {
        state = newState;
        for (Fragment f : new ArrayList<>(added))
            moveTo(f, newState);
    }

    private void moveTo(Fragment f, int target) {
        for (; f.state < target; f.state++) {
            if (f.state == INITIALIZING) {
                f.activity = activity;
                f.onAttach(activity);
                // A container id with no matching view gives a null container here, and the view
                // stays unattached; the support library throws IllegalArgumentException instead.
                ViewGroup container = f.containerId != 0 ? (ViewGroup) activity.findViewById(f.containerId) : null;
                f.view = f.onCreateView(activity.getLayoutInflater(), container, null);
                if (f.view != null) {
                    if (f.hidden)
                        f.view.setVisibility(View.GONE);
                    if (container != null)
                        container.addView(f.view);
                }
            } else {
                f.onStart();
            }
        }
        for (; f.state > target; f.state--) {
            if (f.state == STARTED) {
                f.onStop();
            } else {
                if (f.view != null && f.view.getParent() != null)
                    ((ViewGroup) f.view.getParent()).removeView(f.view);
                f.view = null;
                f.onDestroy();
                f.onDetach();
                f.activity = null;
            }
        }
    }
}
