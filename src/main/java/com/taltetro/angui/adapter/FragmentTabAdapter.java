/*
 * Serves a fixed list of fragments and their page titles to a FragmentPagerAdapter, both held by
 * reference. The page count follows the fragment list alone, and titles are looked up at the same
 * position, so the titles list needs at least as many entries as the fragments list.
 */
package com.taltetro.angui.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

public class FragmentTabAdapter extends FragmentPagerAdapter {
    private List<Fragment> fragments;
    private List<String> titles;

    public FragmentTabAdapter (FragmentManager fm, List<Fragment> fragments, List<String> titles) {
        super(fm);
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public int getCount() {
        return fragments == null ? 0 : fragments.size();
    }

    @Override
    public CharSequence getPageTitle (int position) {
        return titles == null ? null : titles.get(position);
    }

    @Override
    public Fragment getItem (int position) {
        return fragments == null ? null :  fragments.get(position);
    }
}
