package com.example.antivirusguard.fragment;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages from a list of fragments that the caller may change in place.
 */
public class TabFragmentPagerAdapter extends FragmentPagerAdapter {
    private List<Fragment> fragmentList;

    public TabFragmentPagerAdapter(FragmentManager fm, List<Fragment> fragmentList) {
        super(fm);
        this.fragmentList = fragmentList;
    }

    @Override
    public Fragment getItem(int position) {
        return fragmentList.get(position);
    }

    @Override
    public int getCount() {
        return fragmentList.size();
    }

    /**
     * FragmentPagerAdapter reuses the fragment it finds under this id, so each fragment gets its
     * own id: a fragment swapped into a position is then shown instead of the old one.
     */
    @Override
    public long getItemId(int position) {
        return System.identityHashCode(fragmentList.get(position));
    }
}
