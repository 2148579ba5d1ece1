/*
 * Builds pager pages that each show one mode name: newInstance stores the name in the fragment's
 * arguments under "name", and NameFragment reads it back to fill a centered TextView.
 */
package com.zs.widget;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 模式页：只显示模式名称
 */
public class FragmentFactory {

    public static Fragment newInstance(String name) {
        Fragment fragment = new NameFragment();
        Bundle args = new Bundle();
        args.putString("name", name);
        // Arguments survive when the system recreates the fragment, which a plain field would not.
        fragment.setArguments(args);
        return fragment;
    }

    public static class NameFragment extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            TextView textView = new TextView(inflater.getContext());
            textView.setGravity(Gravity.CENTER);
            textView.setText(getArguments().getString("name"));
            return textView;
        }
    }
}
