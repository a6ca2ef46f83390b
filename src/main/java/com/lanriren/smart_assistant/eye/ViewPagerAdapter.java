package com.lanriren.smart_assistant.eye;

import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;

import com.lanriren.band.R;
import com.lanriren.band.ui.adapter.ODPagerAdapter;

/**
 * ActivityEye's pages: ODPagerAdapter over fragments that the activity has already added, hidden,
 * to fragment_container. When the pager first places a page, every page's view moves from there
 * into the pager (all at once, so that the fragment manager finds none of them out of order in
 * fragment_container); the pager then shows and hides them as ODPagerAdapter does.
 */
public class ViewPagerAdapter extends ODPagerAdapter {

    public ViewPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ViewGroup pages = container.getRootView().findViewById(R.id.fragment_container);
        while (pages.getChildCount() > 0) {
            View page = pages.getChildAt(0);
            pages.removeViewAt(0);
            container.addView(page);
        }
        return super.instantiateItem(container, position);
    }
}
