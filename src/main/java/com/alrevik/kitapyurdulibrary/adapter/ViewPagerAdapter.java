/*
 * Serves a FragmentPagerAdapter from two parallel lists of fragments and titles, which addFragment
 * fills before the adapter is attached. getItem, getCount and getPageTitle all read those lists by
 * the same position.
 */
package com.alrevik.kitapyurdulibrary.adapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages in the order they were added, each with its tab title.
 */
public class ViewPagerAdapter extends FragmentPagerAdapter {

    /**
     * Kept index-aligned with fragmentTitleList, because addFragment is the only writer of either
     * list, so both always have the same size.
     */
    private final List<Fragment> fragmentList = new ArrayList<>();
    private final List<String> fragmentTitleList = new ArrayList<>();

    public ViewPagerAdapter(FragmentManager manager) {
        super(manager);
    }

    public void addFragment(Fragment fragment, String title) {
        fragmentList.add(fragment);
        fragmentTitleList.add(title);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return fragmentList.get(position);
    }

    @Override
    public int getCount() {
        return fragmentList.size();
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        return fragmentTitleList.get(position);
    }
}
