package com.lanriren.band.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of a ViewPager that are fragments, most of them already added (hidden) to the pager by the
 * screen: a page is added if it is not yet, shown when the pager places it and hidden when it
 * leaves, never removed. The page the user sees gets the user-visible hint, as FragmentPagerAdapter
 * gives it. updateData takes a copy of the list, so a screen changes its own list freely until it
 * hands it over again.
 */
public class ODPagerAdapter extends PagerAdapter {

    private final FragmentManager mFragmentManager;
    private List<Fragment> mFragments = new ArrayList<>();
    private FragmentTransaction mTransaction;
    private Fragment mPrimaryItem;

    public ODPagerAdapter(FragmentManager fm) {
        mFragmentManager = fm;
    }

    public void updateData(List<Fragment> fragments) {
        mFragments = new ArrayList<>(fragments);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = mFragments.get(position);
        if (mTransaction == null) mTransaction = mFragmentManager.beginTransaction();
        if (!fragment.isAdded()) mTransaction.add(container.getId(), fragment);
        mTransaction.show(fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (mTransaction == null) mTransaction = mFragmentManager.beginTransaction();
        mTransaction.hide((Fragment) object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        if (object != mPrimaryItem) {
            if (mPrimaryItem != null) mPrimaryItem.setUserVisibleHint(false);
            mPrimaryItem = (Fragment) object;
            mPrimaryItem.setUserVisibleHint(true);
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (mTransaction != null) {
            mTransaction.commitNowAllowingStateLoss();
            mTransaction = null;
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }

    @Override
    public int getItemPosition(Object object) {
        int index = mFragments.indexOf(object);
        return index < 0 ? POSITION_NONE : index;
    }
}
