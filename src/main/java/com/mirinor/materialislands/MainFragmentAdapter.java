/*
 * Backs a view pager with two parallel lists filled through addFragment: position i gives the i-th
 * added fragment and its title, and the page count is the number added. addFragment does not call
 * notifyDataSetChanged, so pages are expected to be added before the pager reads the adapter.
 */
package com.mirinor.materialislands;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the main tabs' fragments and their titles, in the order they were added.
 */
public class MainFragmentAdapter extends FragmentPagerAdapter {

    /**
     * Kept in step with titleList: both lists grow only in addFragment, so one index names a
     * fragment and its title.
     */
    private final List<Fragment> fragmentList = new ArrayList<>();
    private final List<String> titleList = new ArrayList<>();

    public MainFragmentAdapter(@NonNull FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    public void addFragment(@NonNull Fragment fragment, @NonNull String title) {
        fragmentList.add(fragment);
        titleList.add(title);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // A position outside the added pages throws IndexOutOfBoundsException from the list.
        return fragmentList.get(position);
    }

    @Override
    public int getCount() {
        return fragmentList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titleList.get(position);
    }
}
