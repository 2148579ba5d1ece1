// Stand-in for the Android support library's FragmentTransaction: the steps are kept in order and commit runs them
// at once (no back stack).
package android.support.v4.app;

import java.util.ArrayList;
import java.util.List;

public class FragmentTransaction {
    private final FragmentManager manager;
    private final List<Runnable> ops = new ArrayList<>();

    FragmentTransaction(FragmentManager manager) {
        this.manager = manager;
    }

    public FragmentTransaction add(int containerViewId, Fragment fragment) {
        return add(containerViewId, fragment, null);
    }

    public FragmentTransaction add(Fragment fragment, String tag) {
        return add(0, fragment, tag);
    }

    public FragmentTransaction add(int containerViewId, Fragment fragment, String tag) {
        ops.add(() -> manager.add(fragment, containerViewId, tag));
        return this;
    }

    public FragmentTransaction remove(Fragment fragment) {
        ops.add(() -> manager.remove(fragment));
        return this;
    }

    public FragmentTransaction hide(Fragment fragment) {
        ops.add(() -> manager.setHidden(fragment, true));
        return this;
    }

    public FragmentTransaction show(Fragment fragment) {
        ops.add(() -> manager.setHidden(fragment, false));
        return this;
    }

    /** Runs the steps; returns -1, as for a transaction not put on the back stack. */
    public int commit() {
        // The library posts commits and throws on a second one; here every commit runs at once.
        for (Runnable op : ops)
            op.run();
        ops.clear();
        return -1;
    }

    public int commitAllowingStateLoss() {
        return commit();
    }
}
