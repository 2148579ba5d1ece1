// Stand-in for the Android support library's FragmentPagerAdapter: each page is a fragment from
// getItem, added to the pager (by its id) through the FragmentManager, and removed when it leaves the offscreen range.
package android.support.v4.app;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

public abstract class FragmentPagerAdapter extends PagerAdapter {
    private final FragmentManager manager;

    public FragmentPagerAdapter(FragmentManager fm) {
        manager = fm;
    }

    public abstract Fragment getItem(int position);

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = getItem(position);
        manager.beginTransaction().add(container.getId(), fragment).commit();
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the fragment, where the library only detaches it and reuses it later.
        manager.beginTransaction().remove((Fragment) object).commit();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }
}
