/*
 * Serves the info pager: the page count is set from outside, and every position gets the shared
 * FirstFragment instance.
 */
package com.dalvezo.sportmediapoc.info;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * Pages of the info pager; FirstFragment is its page.
 */
public class InfoPagerAdapter extends FragmentPagerAdapter {
    private int pagerCount = 1;

    public InfoPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * notifyDataSetChanged makes the pager read getCount again after the change.
     */
    public void setPagerCount(int count) {
        pagerCount = count;
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        return FirstFragment.getInstance();
    }

    @Override
    public int getCount() {
        return pagerCount;
    }
}
