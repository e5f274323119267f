/*
 * Serves a fixed list of fragments to a pager, copied from the constructor argument; positions
 * beyond that list yield null.
 */
package com.dorrovia.friggatrack.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.dorrovia.friggatrack.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public class MyFragmentPagerAdapter extends FragmentPagerAdapter {
    private List<Fragment> pagerList;

    public MyFragmentPagerAdapter(FragmentManager fm, List<Fragment> list) {
        super(fm);
        // A null or empty list leaves pagerList null, so getCount returns 0.
        if (!CollectionUtils.isEmpty(list)) {
            pagerList = new ArrayList<>();
            pagerList.addAll(list);
        }
    }

    @Override
    public int getCount() {
        return (pagerList != null) ? pagerList.size() : 0;
    }

    @Override
    public Fragment getItem(int position) {

        // A position past the end returns null instead of throwing.
        if (pagerList != null && position < pagerList.size()) {
            return pagerList.get(position);
        }

        return null;
    }

}
