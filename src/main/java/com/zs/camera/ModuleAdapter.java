/*
 * Feeds a ViewPager with one fragment per GameModule, all built at construction from each module's
 * name, and titles each page with that name.
 */
package com.zs.camera;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.zs.shader.GameModule;
import com.zs.widget.FragmentFactory;

import java.util.ArrayList;
import java.util.List;

public class ModuleAdapter extends FragmentPagerAdapter {

    private List<GameModule> tabs;
    /**
     * Parallel to tabs: index i in both lists refers to the same module, since fragments are added
     * in tab order.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();

    public ModuleAdapter(FragmentManager fm, List<GameModule> tabs) {
        super(fm);
        this.tabs = tabs;
        for (GameModule tab : this.tabs) {
            fragments.add(FragmentFactory.newInstance(tab.getName()));
        }
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabs.get(position).getName();
    }

    public GameModule getTab(int position) {
        return tabs.get(position);
    }

    @Override
    public int getCount() {
        // Counts only fragments made at construction, so modules added to the tabs list later get
        // no page.
        return fragments.size();
    }

}
