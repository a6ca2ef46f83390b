/*
 * Runs the home screen's tabbed pager: step, sleep, health, sport-plus and rate-plus pages are
 * child fragments shown in a ViewPager under a row of tab labels, a sliding indicator and a
 * history/share button. initView inflates and binds the views; initData then builds the child
 * fragments, attaches the pager and posts a refresh of the tabs and indicator. mFragments is the
 * page list handed to the adapter, and the event handlers edit it. The health slot holds one of
 * three fragments, chosen by the pressure level; the rate-plus page is added or removed by
 * heart-rate events. mCurrentIndex is shared by tab clicks, swipes and outside callers, and
 * updateTabView pushes it back to the pager and icons.
 */
package com.lanriren.band.ui.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanriren.band.R;
import com.lanriren.band.common.AppConfig;
import com.lanriren.band.event.DeviceHeartRatePlusEvent;
import com.lanriren.band.event.DevicePressureLevel;
import com.lanriren.band.event.DeviceSportEvent;
import com.lanriren.band.event.HasHeartRateDataEvent;
import com.lanriren.band.event.SportDataEvent;
import com.lanriren.band.models.DeviceFeatures;
import com.lanriren.band.third.ShareUtil;
import com.lanriren.band.ui.activity.HealthHistoryActivity;
import com.lanriren.band.ui.activity.MainActivity;
import com.lanriren.band.ui.activity.SleepHistoryActivity;
import com.lanriren.band.ui.activity.StepHistoryActivity;
import com.lanriren.band.ui.activity.base.HomeBaseFragment;
import com.lanriren.band.ui.adapter.ODPagerAdapter;
import com.lanriren.band.ui.view.MyViewPager;
import com.lanriren.band.ui.view.TabIndicator;
import com.lanriren.band.utils.DimenUtil;
import com.lanriren.band.utils.ImageUtil;
import com.lanriren.band.utils.NetworkUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MainHeyFragment extends HomeBaseFragment {
    private static final String TAG = "MainHeyFragment";

    /**
     * Tab positions index mTabs, mSelectRes, mUnSelectRes and mFragments alike, so all four must
     * keep the same order; inserting at RATE_PLUS_TAB works only while the four pages before it
     * are in the list.
     */
    private static final int STEP_TAB_INDEX = 0;
    private static final int SLEEP_TAB_INDEX = 1;
    private static final int HEALTH_TAB_INDEX = 2;
    private static final int SPORT_PLUS_TAB = 3;
    private static final int RATE_PLUS_TAB = 4;

    /**
     * Tags let initFragments find child fragments the child fragment manager already holds after
     * re-creation, so they are reused rather than added to the container a second time.
     */
    private static final String HEY_STEP_FRAGMENT_TAG = "hey_step_fragment_tag";
    private static final String HEY_SLEEP_FRAGMENT_TAG = "hey_sleep_fragment_tag";
    private static final String HEY_HEALTH_FRAGMENT_TAG = "hey_health_fragment_tag";
    private static final String HEY_HEALTH_2_FRAGMENT_TAG = "hey_health_2_fragment_tag";
    private static final String HEY_RATE_FRAGMENT_TAG = "hey_rate_fragment_tag";
    private static final String HEY_SPORT_FRAGMENT_TAG = "hey_sport_fragment_tag";
    private static final String HEY_RATE_PLUS_FRAGMENT_TAG = "hey_rate_plus_fragment_tag";

    private HeyStepFragment mHeyStepFragment;
    private HeySleepFragment mHeySleepFragment;
    private HeyHealthFragment mHeyHealthFragment;

    /**
     * Alternatives for the health slot: configHealthFragment keeps at most one of
     * mHeyHealthFragment, mHeyHealth2Fragment and mHealthRateFragment in mFragments at
     * HEALTH_TAB_INDEX.
     */
    private HeyHealth2Fragment mHeyHealth2Fragment;
    private HealthRateFragment mHealthRateFragment;

    private HeySportPlusFragment mHeySportPlusFragment;
    private HeyRatePlusFragment mHeyRatePlusFragment;

    private TabIndicator mIndicator;
    private MyViewPager mViewPager;
    private TextView[] mTabs;

    /**
     * Icon resources per tab, in mTabs order; updateTabView uses them only when the labels are
     * turned into icons.
     */
    private int[] mUnSelectRes;
    private int[] mSelectRes;

    /**
     * Page list given to the adapter; a fragment's index here is its pager position.
     */
    private List<Fragment> mFragments = new ArrayList<>();
    private ODPagerAdapter mAdapter;
    private View mParentView;
    private ImageView mViewHistory;
    private MainActivity.RequestListener mSyncBleListener;
    /**
     * Last level from DevicePressureLevel; -2 and -1 select special health pages and every other
     * value selects the default one.
     */
    private int mLevel;
    /**
     * Selected tab; setInitListener may set it before the views exist, and the refresh posted by
     * initData applies it.
     */
    private int mCurrentIndex = 0;
    private boolean mHasHeartRateData = false;
    private boolean mIsSupportHeartRatePlus = false;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mParentView = inflater.inflate(R.layout.fragment_main_hey, container, false);
        mPageName = this.getClass().getSimpleName();
        initUIView(mParentView);
        return mParentView;
    }

    private void initUIView(final View view) {
        Log.i(TAG, "initUIView..");
        mViewHistory = view.findViewById(R.id.view_history);
        mIndicator = view.findViewById(R.id.tab_indicator);
        // The indicator is hidden in RTL locales; updateIndicator places it by an x offset that
        // grows left to right with the tab position.
        mIndicator.setVisibility(isRTL() ? View.GONE : View.VISIBLE);
        mTabs = new TextView[]{
                view.findViewById(R.id.tab_step), view.findViewById(R.id.tab_sleep), view.findViewById(R.id.tab_health),
                view.findViewById(R.id.tab_sport), view.findViewById(R.id.tab_rate)
        };
        mUnSelectRes = new int[]{R.mipmap.ic_hey_step, R.mipmap.ic_hey_sleep, R.mipmap.ic_hey_health, R.mipmap.ic_hey_sport_plus, R.mipmap.ic_hey_rate_plus};
        mSelectRes = new int[]{R.mipmap.ic_hey_step_select, R.mipmap.ic_hey_sleep_select, R.mipmap.ic_hey_health_select, R.mipmap.ic_hey_sport_plus_select, R.mipmap.ic_hey_rate_plus_select};
        mViewPager = view.findViewById(R.id.fragment_container);
    }

    // Returns true when the default locale is laid out right-to-left.
    private boolean isRTL() {
        return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
    }

    @Override
    protected void initData() {
        Log.i(TAG, "initData..");
        initFragments();
        initViewPager();
        configHeartRatePlusFragment();
        // Runs after the current message, once the view is laid out, so the tab icons, pager page
        // and indicator follow mCurrentIndex, which setInitListener may have set to a tab other
        // than 0.
        mParentView.post(new Runnable() {
            @Override
            public void run() {
                updateTabView();
                updateIndicator(mCurrentIndex, 0);
            }
        });
    }

    private void initViewPager() {
        Log.i(TAG, "initViewPager..");
        // The adapter uses the same child fragment manager that received the fragments in
        // initFragments.
        mAdapter = new ODPagerAdapter(getChildFragmentManager());
        mViewPager.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
        mAdapter.updateData(mFragments);
        Log.i(TAG, "initViewPager index = 0");
        mViewPager.setCurrentItem(0);
    }

    /**
     * Both sport events only reach configSportFragment, which logs and changes nothing.
     */
    public void onEventMainThread(SportDataEvent event) {
        configSportFragment();
    }

    public void onEventMainThread(DeviceSportEvent event) {
        configSportFragment();
    }

    /**
     * Heart-rate data and heart-rate-plus support are kept as separate flags; the rate-plus page
     * stays while either is true.
     */
    public void onEventMainThread(HasHeartRateDataEvent event) {
        Log.i(TAG, "onEventMainThread.. mHasHeartRateData: " + event.hasData);
        mHasHeartRateData = event.hasData;
        configHeartRatePlusFragment();
    }

    public void onEventMainThread(DeviceHeartRatePlusEvent event) {
        mIsSupportHeartRatePlus = event.isSupportHeartRatePlus;
        configHeartRatePlusFragment();
    }

    public void onEventMainThread(DevicePressureLevel level) {
        Log.i(TAG, "onEventMainThread.. level: " + level.level);
        mLevel = level.level;
        configHealthFragment();
    }

    /**
     * Puts one health page at HEALTH_TAB_INDEX for mLevel: -2 gives mHealthRateFragment, -1
     * mHeyHealth2Fragment, any other value mHeyHealthFragment. Each branch removes whichever other
     * variant is present, then inserts its own. Example: pages step, sleep, health, sport and
     * level -2 removes health and inserts the rate page at index 2; reset stays true, so the pager
     * goes to page 0 and the adapter gets the new list. When the wanted page is already in place,
     * both checks clear reset.
     */
    private void configHealthFragment() {
        // The pages are reset only when one health page was removed and another one was added.
        boolean reset = true;
        // Only this branch depends on the current tab: the share button appears only while the
        // health tab is selected.
        if (mLevel == -2) {
            if (mFragments.contains(mHeyHealthFragment)) {
                mFragments.remove(mHeyHealthFragment);
            } else if (mFragments.contains(mHeyHealth2Fragment)) {
                mFragments.remove(mHeyHealth2Fragment);
            } else {
                reset = false;
            }

            if (!mFragments.contains(mHealthRateFragment)) {
                mFragments.add(HEALTH_TAB_INDEX, mHealthRateFragment);
            } else {
                reset = false;
            }

            if (mCurrentIndex == HEALTH_TAB_INDEX) {
                mViewHistory.setImageResource(R.mipmap.ic_common_share);
                mViewHistory.setOnClickListener(mShareListener);

            }
        } else if (mLevel == -1) {
            if (mFragments.contains(mHeyHealthFragment)) {
                mFragments.remove(mHeyHealthFragment);
            } else if (mFragments.contains(mHealthRateFragment)) {
                mFragments.remove(mHealthRateFragment);
            } else {
                reset = false;
            }

            if (!mFragments.contains(mHeyHealth2Fragment)) {
                mFragments.add(HEALTH_TAB_INDEX, mHeyHealth2Fragment);
            } else {
                reset = false;
            }

            // The -1 and default branches always restore the history icon and its listener,
            // whatever tab is selected.
            mViewHistory.setImageResource(R.mipmap.ic_main_view_health_history);
            mViewHistory.setOnClickListener(mViewNormalListener);
        } else {
            if (mFragments.contains(mHeyHealth2Fragment)) {
                mFragments.remove(mHeyHealth2Fragment);
            } else if (mFragments.contains(mHealthRateFragment)) {
                mFragments.remove(mHealthRateFragment);
            } else {
                reset = false;
            }

            if (!mFragments.contains(mHeyHealthFragment)) {
                mFragments.add(HEALTH_TAB_INDEX, mHeyHealthFragment);
            } else {
                reset = false;
            }

            mViewHistory.setImageResource(R.mipmap.ic_main_view_health_history);
            mViewHistory.setOnClickListener(mViewNormalListener);
        }
        Log.i(TAG, "configHealthFragment.. reset: " + reset);
        // Page 0 is the step page in every branch, so the pager rests on a page whose fragment
        // kept its position while the list changes.
        if (reset) {
            mViewPager.setCurrentItem(0);
            mAdapter.updateData(mFragments);
        }
    }

    @Deprecated
    private void configSportFragment() {
        Log.i(TAG, "configSportFragment..");
    }

    /**
     * The rate-plus page is shown when the device has heart-rate data or supports heart rate plus.
     * Example: both flags false with the page in the list removes it, resets the selection to the
     * step tab, hides the tab and redraws; the tab is hidden even when the page was not in the
     * list. Either flag true adds it at index 4, after the sport page, if missing.
     */
    private void configHeartRatePlusFragment() {
        Log.i(TAG, "configHeartRatePlusFragment.. mHasHeartRateData: " + mHasHeartRateData +
                ", mIsSupportHeartRatePlus: " + mIsSupportHeartRatePlus);
        if (!mHasHeartRateData && !mIsSupportHeartRatePlus) {
            if (mFragments.contains(mHeyRatePlusFragment)) {
                mFragments.remove(mHeyRatePlusFragment);
                mAdapter.notifyDataSetChanged();
                // The selection falls back to step because a selected index of 4 would point past
                // the shortened list.
                mCurrentIndex = STEP_TAB_INDEX;
            }
            mTabs[RATE_PLUS_TAB].setVisibility(View.GONE);
            updateTabView();
            updateIndicator(mCurrentIndex, 0);
        } else {
            if (!mFragments.contains(mHeyRatePlusFragment)) {
                mFragments.add(RATE_PLUS_TAB, mHeyRatePlusFragment);
            }
            updateTabView();
            mTabs[RATE_PLUS_TAB].setVisibility(View.VISIBLE);
        }
        mAdapter.updateData(mFragments);
    }

    /**
     * Builds the child fragments, reusing any found by tag and adding new ones to the pager
     * container, and hides each one in a single transaction. mFragments is cleared first so a
     * second call does not duplicate pages. Only step, sleep, default health and sport-plus go
     * into the page list here; the other health variants and rate-plus are created but placed
     * later by configHealthFragment and configHeartRatePlusFragment.
     */
    private void initFragments() {
        Log.i(TAG, "initFragments..");
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        mFragments.clear();

        mHeyStepFragment = (HeyStepFragment) fm.findFragmentByTag(HEY_STEP_FRAGMENT_TAG);
        if (mHeyStepFragment == null) {
            mHeyStepFragment = new HeyStepFragment();
            transaction.add(R.id.fragment_container, mHeyStepFragment, HEY_STEP_FRAGMENT_TAG);
        }
        // Each child gets the same listener; it is null unless setInitListener ran before
        // initData.
        mHeyStepFragment.setInitListener(mSyncBleListener);
        mFragments.add(STEP_TAB_INDEX, mHeyStepFragment);
        transaction.hide(mHeyStepFragment);

        mHeySleepFragment = (HeySleepFragment) fm.findFragmentByTag(HEY_SLEEP_FRAGMENT_TAG);
        if (mHeySleepFragment == null) {
            mHeySleepFragment = new HeySleepFragment();
            transaction.add(R.id.fragment_container, mHeySleepFragment, HEY_SLEEP_FRAGMENT_TAG);
        }
        mHeySleepFragment.setInitListener(mSyncBleListener);
        mFragments.add(SLEEP_TAB_INDEX, mHeySleepFragment);
        transaction.hide(mHeySleepFragment);

        mHeyHealthFragment = (HeyHealthFragment) fm.findFragmentByTag(HEY_HEALTH_FRAGMENT_TAG);
        if (mHeyHealthFragment == null) {
            mHeyHealthFragment = new HeyHealthFragment();
            transaction.add(R.id.fragment_container, mHeyHealthFragment, HEY_HEALTH_FRAGMENT_TAG);
        }
        mHeyHealthFragment.setInitListener(mSyncBleListener);
        mFragments.add(HEALTH_TAB_INDEX, mHeyHealthFragment);
        transaction.hide(mHeyHealthFragment);

        mHeyHealth2Fragment = (HeyHealth2Fragment) fm.findFragmentByTag(HEY_HEALTH_2_FRAGMENT_TAG);
        if (mHeyHealth2Fragment == null) {
            mHeyHealth2Fragment = new HeyHealth2Fragment();
            transaction.add(R.id.fragment_container, mHeyHealth2Fragment, HEY_HEALTH_2_FRAGMENT_TAG);
        }
        mHeyHealth2Fragment.setInitListener(mSyncBleListener);
        transaction.hide(mHeyHealth2Fragment);

        mHealthRateFragment = (HealthRateFragment) fm.findFragmentByTag(HEY_RATE_FRAGMENT_TAG);
        if (mHealthRateFragment == null) {
            mHealthRateFragment = new HealthRateFragment();
            transaction.add(R.id.fragment_container, mHealthRateFragment, HEY_RATE_FRAGMENT_TAG);
        }
        mHealthRateFragment.setInitListener(mSyncBleListener);
        transaction.hide(mHealthRateFragment);

        mHeySportPlusFragment = (HeySportPlusFragment) fm.findFragmentByTag(HEY_SPORT_FRAGMENT_TAG);
        if (mHeySportPlusFragment == null) {
            mHeySportPlusFragment = new HeySportPlusFragment();
            transaction.add(R.id.fragment_container, mHeySportPlusFragment, HEY_SPORT_FRAGMENT_TAG);
        }
        mHeySportPlusFragment.setInitListener(mSyncBleListener);
        mFragments.add(SPORT_PLUS_TAB, mHeySportPlusFragment);
        transaction.hide(mHeySportPlusFragment);

        mHeyRatePlusFragment = (HeyRatePlusFragment) fm.findFragmentByTag(HEY_RATE_PLUS_FRAGMENT_TAG);
        if (mHeyRatePlusFragment == null) {
            mHeyRatePlusFragment = new HeyRatePlusFragment();
            transaction.add(R.id.fragment_container, mHeyRatePlusFragment, HEY_RATE_PLUS_FRAGMENT_TAG);
        }
        mHeyRatePlusFragment.setInitListener(mSyncBleListener);
        transaction.hide(mHeyRatePlusFragment);

        // commitAllowingStateLoss lets the commit go through even after state was saved, and
        // executePendingTransactions applies it at once, so the fragments are attached before
        // initViewPager hands them to the adapter.
        transaction.commitAllowingStateLoss();
        fm.executePendingTransactions();
    }

    @Override
    protected void initListener() {
        Log.i(TAG, "initListener..");
        // Tabs use this fragment as their click listener; setPageClickListener can later detach
        // and reattach them.
        for (TextView tab : mTabs) {
            tab.setOnClickListener(this);
        }
        mViewHistory.setOnClickListener(mViewNormalListener);
        mViewPager.addOnPageChangeListener(mTabListener);
    }

    /**
     * Selects the clicked tab and starts a refresh on its page. The health tab gets no refresh,
     * and rate-plus refreshes only when DeviceFeatures reports support. updateTabView then moves
     * the pager and updateIndicator puts the indicator at the new tab with no offset.
     */
    @Override
    protected void processClick(View v) {
        Log.i(TAG, "processClick.. id: " + v.getId());
        switch (v.getId()) {
            case R.id.tab_step:
                mCurrentIndex = STEP_TAB_INDEX;
                mHeyStepFragment.xRefreshViewStartRefresh();
                break;
            case R.id.tab_sleep:
                mCurrentIndex = SLEEP_TAB_INDEX;
                mHeySleepFragment.xRefreshViewStartRefresh();
                break;
            case R.id.tab_health:
                mCurrentIndex = HEALTH_TAB_INDEX;
                break;
            case R.id.tab_sport:
                mCurrentIndex = SPORT_PLUS_TAB;
                mHeySportPlusFragment.xRefreshViewStartRefresh();
                break;
            case R.id.tab_rate:
                mCurrentIndex = RATE_PLUS_TAB;
                if (DeviceFeatures.isSupportHeartRatePlus())
                    mHeyRatePlusFragment.xRefreshViewStartRefresh();
                break;
        }
        updateTabView();
        updateIndicator(mCurrentIndex, 0);
    }

    /**
     * Restyles every tab for mCurrentIndex and moves the pager there. It returns early when the
     * fragment is not added, because getResources needs an attached context. Labels become icons
     * unless AppConfig.isChinese is true and isChineseTw is false; in that case only the text
     * colour changes. The final setCurrentItem can trigger onPageSelected, which calls back here
     * with the same index; the pager does not report a reselection of the current page, so the
     * calls stop there.
     */
    private void updateTabView() {
        Log.i(TAG, "updateTabView..");
        if (!isAdded()) {
            return;
        }
        for (int i = 0; i < mTabs.length; i++) {
            if (i == mCurrentIndex) {
                mTabs[i].setTextColor(getResources().getColor(R.color.tab_select_on));
                if (!AppConfig.isChinese(getContext()) || AppConfig.isChineseTw(getContext())) {
                    mTabs[i].setText(null);
                    Drawable drawable = getResources().getDrawable(mSelectRes[i]);
                    // setCompoundDrawables draws with the drawable's own bounds, so they are set
                    // to its minimum size first or it would not show.
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    mTabs[i].setCompoundDrawables(null, drawable, null, null);
                }
            } else {
                mTabs[i].setTextColor(getResources().getColor(R.color.tab_select_off));
                if (!AppConfig.isChinese(getContext()) || AppConfig.isChineseTw(getContext())) {
                    mTabs[i].setText(null);
                    Drawable drawable = getResources().getDrawable(mUnSelectRes[i]);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    mTabs[i].setCompoundDrawables(null, drawable, null, null);
                }
            }
        }
        // The share button replaces the history button only on the health tab at level -2,
        // matching configHealthFragment.
        if (mCurrentIndex == HEALTH_TAB_INDEX && mLevel == -2) {
            mViewHistory.setImageResource(R.mipmap.ic_common_share);
            mViewHistory.setOnClickListener(mShareListener);
        } else {
            mViewHistory.setImageResource(R.mipmap.ic_main_view_health_history);
            mViewHistory.setOnClickListener(mViewNormalListener);
        }

        // Sport-plus and rate-plus have no history view, so the button is hidden there.
        if (mCurrentIndex == SPORT_PLUS_TAB || mCurrentIndex == RATE_PLUS_TAB) {
            mViewHistory.setVisibility(View.GONE);
        } else {
            mViewHistory.setVisibility(View.VISIBLE);
        }
        mViewPager.setCurrentItem(mCurrentIndex);
    }

    /**
     * Places the indicator at position times the tab width plus the scroll fraction of one width.
     * Example: if 63 dp comes out at 126 px, position 1 with offset 0.5 gives 126 + 63 = 189. It
     * is skipped when the fragment has no context.
     */
    private void updateIndicator(int position, float percentOffset) {
        Log.i(TAG, "updateIndicator..");
        if (getContext() == null) {
            return;
        }
        int width = DimenUtil.dp2px(getContext(), 63);
        int startX = (int) (position * width + width * percentOffset);
        mIndicator.setStartX(startX);
    }

    /**
     * @param can true,表示viewPager 可以进行切换，false 表示不可以切换
     */
    public void setCanScroll(boolean can) {
        // Locking the pager also disables tab clicks and the history button, so no other path can
        // change the page.
        Log.i(TAG, "setCanScroll..");
        mViewPager.setCanScroll(can);
        setPageClickListener(can);
    }

    private void setPageClickListener(boolean enable) {
        Log.i(TAG, "setPageClickListener..");
        for (TextView tab : mTabs) {
            tab.setOnClickListener(enable ? this : null);
        }
        mViewHistory.setEnabled(enable);
    }

    /**
     * Needs a network connection: without one it shows a toast and returns. Otherwise it snapshots
     * the activity without the status bar and shares the stored heart rate with the app language.
     */
    private ImageView.OnClickListener mShareListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!NetworkUtil.isNetworkConnected(getContext())) {
                showToast(R.string.net_timeout_toast);
                return;
            }
            ImageUtil.snapShotWithoutStatusBar(getActivity());
            ShareUtil shareUtil = new ShareUtil(getContext());
            shareUtil.shareHR(AppConfig.getLanguage(getContext()), AppConfig.getHeartRate());
        }
    };

    /**
     * Does nothing before the views exist. Otherwise it re-enables swiping and asks the step and
     * sleep pages to load data.
     */
    public void notifyFragments() {
        Log.i(TAG, "notifyFragments..");
        if (mViewPager == null) {
            return;
        }
        mViewPager.setCanScroll(true);
        if (mHeyStepFragment != null) {
            mHeyStepFragment.startLoadData();
        }
        if (mHeySleepFragment != null) {
            mHeySleepFragment.startLoadData();
        }
    }

    /**
     * Ignored while a health measurement runs. Otherwise it opens the history screen for the step,
     * sleep or health tab; other tabs open nothing, and updateTabView hides the button on them.
     */
    private ImageView.OnClickListener mViewNormalListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (isMeasuring()) {
                return;
            }
            switch (mCurrentIndex) {
                case STEP_TAB_INDEX:
                    Intent stepIntent = new Intent(getContext(), StepHistoryActivity.class);
                    startActivity(stepIntent);
                    break;
                case SLEEP_TAB_INDEX:
                    Intent sleepIntent = new Intent(getContext(), SleepHistoryActivity.class);
                    startActivity(sleepIntent);
                    break;
                case HEALTH_TAB_INDEX:
                    Intent healthIntent = new Intent(getContext(), HealthHistoryActivity.class);
                    startActivity(healthIntent);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * onPageScrolled moves the indicator during a swipe by the scroll fraction, and onPageSelected
     * then adopts the new page as the selected tab and restyles the tabs.
     */
    private final ViewPager.OnPageChangeListener mTabListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            Log.i(TAG, "onPageScrolled..");
            updateIndicator(position, positionOffset);
        }

        @Override
        public void onPageSelected(int position) {
            Log.i(TAG, "onPageSelected..");
            mCurrentIndex = position;
            updateTabView();
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    /**
     * Must be called before initData for the listener to reach the child fragments, since
     * initFragments passes it on only once; the index takes effect at the refresh that initData
     * posts.
     */
    public void setInitListener(int index, MainActivity.RequestListener listener) {
        Log.i(TAG, "setInitListener..");
        mCurrentIndex = index;
        mSyncBleListener = listener;
    }

    @Override
    public boolean isMeasuring() {
        Log.i(TAG, "isMeasuring..");
        // True only when the health tab is selected and mHeyHealthFragment reports a measurement
        // in progress.
        return mCurrentIndex == HEALTH_TAB_INDEX && mHeyHealthFragment.isMeasuring();
    }

    /**
     * Needs the views created, since mViewPager is used directly; when the page changes,
     * onPageSelected restyles the tabs.
     */
    public void setCurrentIndex(int index) {
        Log.i(TAG, "setCurrentIndex index = " + index);
        mCurrentIndex = index;
        mViewPager.setCurrentItem(mCurrentIndex);
    }
}
