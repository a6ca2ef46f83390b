/*
 * Hosts the home screen's swipeable pages and keeps a row of five tabs, a sliding indicator and a
 * history/share button in step with them. The pages are step, sleep, a health slot and up to two
 * optional pages for extra heart rate and sport, and mFragments holds them in tab order. The page
 * list is handed to the pager adapter. Event handlers record what the device and its data support,
 * and configSportFragment and configHeartRatePlusFragment then insert or remove the optional pages
 * and show or hide their tabs. initView must run before initData, and setInitListener before both,
 * since later steps read the views, the listener and the saved index.
 */
package com.lanriren.bandvt.ui.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanriren.band.R;
import com.lanriren.band.common.AppConfig;
import com.lanriren.band.event.DeviceHeartRatePlusEvent;
import com.lanriren.band.event.DeviceLessEvent;
import com.lanriren.band.event.DeviceSportEvent;
import com.lanriren.band.event.HasHeartRateDataEvent;
import com.lanriren.band.event.SportDataEvent;
import com.lanriren.band.third.ShareUtil;
import com.lanriren.band.ui.activity.HealthHistoryActivity;
import com.lanriren.band.ui.activity.MainActivity;
import com.lanriren.band.ui.activity.SleepHistoryActivity;
import com.lanriren.band.ui.activity.StepHistoryActivity;
import com.lanriren.band.ui.activity.base.HomeBaseFragment;
import com.lanriren.band.ui.adapter.ODPagerAdapter;
import com.lanriren.band.ui.fragment.HealthRateFragment;
import com.lanriren.band.ui.fragment.HeyHealthFragment;
import com.lanriren.band.ui.fragment.HeyRatePlusFragment;
import com.lanriren.band.ui.fragment.HeySleepFragment;
import com.lanriren.band.ui.fragment.HeySportPlusFragment;
import com.lanriren.band.ui.fragment.HeyStepFragment;
import com.lanriren.band.ui.view.MyViewPager;
import com.lanriren.band.ui.view.TabIndicator;
import com.lanriren.band.utils.DimenUtil;
import com.lanriren.band.utils.ImageUtil;
import com.lanriren.band.utils.NetworkUtil;

import java.util.ArrayList;
import java.util.List;

public class MainHeyFragment extends HomeBaseFragment {

    private static final String TAG = "jxr";
    private static final String HEY_STEP_FRAGMENT_TAG = "hey_step_fragment_tag";
    private static final String HEY_SLEEP_FRAGMENT_TAG = "hey_sleep_fragment_tag";
    private static final String HEY_HEALTH_FRAGMENT_TAG = "hey_health_fragment_tag";
    private static final String HEY_RATE_FRAGMENT_TAG = "hey_rate_fragment_tag";
    private static final String HEY_RATE_PLUS_FRAGMENT_TAG = "hey_rate_plus_fragment_tag";
    private static final String HEY_SPORT_FRAGMENT_TAG = "hey_sport_fragment_tag";

    /**
     * Fixed tab slots: each number is both a tab index in mTabs and a page index in mFragments.
     * Slot 3 and PLUS_TAB + 1 (slot 4) are shared by the two optional pages.
     */
    private static final int STEP_TAB = 0;
    private static final int SLEEP_TAB = 1;
    private static final int HEALTH_TAB = 2;
    private static final int PLUS_TAB = 3;
    /**
     * Slot currently held by the heart rate plus page, 3 or 4, or 0 when that page is absent. Zero
     * can mean absent because slot 0 always holds the step page. Being static, this and
     * SPORT_PLUS_TAB are shared by every instance of the class.
     */
    private static int RATE_PLUS_TAB = 0;
    private static int SPORT_PLUS_TAB = 0;

    private HeyStepFragment mHeyStepFragment;
    private HeySleepFragment mHeyHeySleepFragment;
    private HeyHealthFragment mHeyHealthFragment;
    private HeyRatePlusFragment mHeyRatePlusFragment;
    private HeySportPlusFragment mHeySportFragment;

    private HealthRateFragment mHealthRateFragment;
    private ODPagerAdapter mAdapter;
    private MyViewPager mViewPager;
    private View mParentView;

    private MainActivity.RequestListener mSyncBleListener;

    /**
     * Pages in pager order. Index i must match tab i, so inserts use the slot number as the list
     * index.
     */
    private List<Fragment> mFragments = new ArrayList<>();
    private ImageView mViewHistory;
    private TabIndicator mIndicator;
    private TextView[] mTabs;
    /**
     * Per-slot icons for the unselected and selected states. The two plus slots are rewritten as
     * the sport and rate pages move between slots 3 and 4.
     */
    private int[] mUnSelctRes;
    private int[] mSelectRes;
    /**
     * Selected slot, kept in step with the pager by clicks, page selection and setCurrentIndex.
     */
    private int mCurrentIndex = 0;

    /**
     * Capability flags set by the event handlers. A plus page is shown when either its data flag
     * or its device flag is true.
     */
    private boolean mHasSportData = false;
    private boolean mHasHeartRate = false;
    private boolean mIsT95 = false;
    private boolean mIsT80 = false;
    private boolean mLess = false;

    private SparseArray<Fragment> mHashMap = new SparseArray<>();


    /**
     * Inflates the layout without a parent, records the page name and binds the child views before
     * returning the root.
     */
    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mParentView = inflater.inflate(R.layout.fragment_main_hey, null);
        mPageName = getClass().getSimpleName();
        initUIView(mParentView);
        return mParentView;
    }

    /**
     * Slot order in mTabs and in both icon arrays must match the slot constants, since all of them
     * are indexed by the same number.
     */
    private void initUIView(View parent) {
        mViewHistory = parent.findViewById(R.id.view_history);
        mIndicator = parent.findViewById(R.id.tab_indicator);
        mTabs = new TextView[]{
                parent.findViewById(R.id.tab_step),
                parent.findViewById(R.id.tab_sleep),
                parent.findViewById(R.id.tab_health),
                parent.findViewById(R.id.tab_rate),
                parent.findViewById(R.id.tab_sport)};
        mUnSelctRes = new int[]{R.mipmap.ic_hey_step, R.mipmap.ic_hey_sleep, R.mipmap.ic_hey_health, R.mipmap.ic_hey_rate_plus, R.mipmap.ic_hey_sport_plus};
        mSelectRes = new int[]{R.mipmap.ic_hey_step_select, R.mipmap.ic_hey_sleep_select, R.mipmap.ic_hey_health_select, R.mipmap.ic_hey_rate_plus_slect, R.mipmap.ic_hey_sport_plus_select};
        mViewPager = parent.findViewById(R.id.fragment_container);
    }

    /**
     * Order matters: the pages must exist before the adapter gets the list, and the config methods
     * need the adapter and the tabs.
     */
    @Override
    protected void initData() {
        initFragments();
        initViewPager();
        configSportFragment();
        configHeartRatePlusFragment();
        // The tab styling and indicator for the saved index are deferred to the view's message
        // queue, so they run after this setup returns.
        mParentView.post(new Runnable() {
            @Override
            public void run() {
                updateTabView();
                updateIndicator(mCurrentIndex, 0);
            }
        });
    }

    /**
     * The pager starts on page 0, and the posted runnable in initData later moves it to
     * mCurrentIndex.
     */
    private void initViewPager() {
        mAdapter = new ODPagerAdapter(getChildFragmentManager());
        mViewPager.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
        mAdapter.updateData(mFragments);
        Log.i(TAG, "initViewPager index = " + 0);
        mViewPager.setCurrentItem(0);
    }

    /**
     * Sport data and a sport-capable device both feed configSportFragment, which shows the sport
     * page if either is true.
     */
    public void onEventMainThread(SportDataEvent event) {
        Log.i(TAG, "onEventMainThread.. hasSport: " + event.hasSport);
        mHasSportData = event.hasSport;
        configSportFragment();
    }

    public void onEventMainThread(DeviceSportEvent event) {
        Log.i(TAG, "onEventMainThread.. isT95: " + event.isT95);
        mIsT95 = event.isT95;
        configSportFragment();
    }

    /**
     * Heart rate data and a rate-capable device both feed configHeartRatePlusFragment.
     */
    public void onEventMainThread(HasHeartRateDataEvent event) {
        Log.i(TAG, "onEventMainThread.. hasHeartRate: " + event.hasData);
        mHasHeartRate = event.hasData;
        configHeartRatePlusFragment();
    }

    public void onEventMainThread(DeviceHeartRatePlusEvent event) {
        Log.i(TAG, "onEventMainThread.. isT80: " + event.isT80);
        mIsT80 = event.isT80;
        configHeartRatePlusFragment();
    }

    /**
     * Swaps which page sits in slot 2: the health rate page when the device is reduced, otherwise
     * the regular health page.
     */
    public void onEventMainThread(DeviceLessEvent event) {

        mLess = event.isLess;
        // reset ends true only when the outgoing page was found and removed and the incoming one
        // was not yet present. A repeated event with the same value leaves it false.
        boolean reset = true;
        if (event.isLess) {
            if (mFragments.contains(mHeyHealthFragment)) {
                mFragments.remove(mHeyHealthFragment);
            } else {
                reset = false;
            }
            if (!mFragments.contains(mHealthRateFragment)) {
                mFragments.add(HEALTH_TAB, mHealthRateFragment);
            } else {
                reset = false;
            }

            // In reduced mode the button becomes a share action while the health slot is selected.
            // updateTabView applies the same rule when tabs change.
            if (mCurrentIndex == HEALTH_TAB) {
                mViewHistory.setImageResource(R.mipmap.ic_common_share);
                mViewHistory.setOnClickListener(mShareListener);
            }
        } else {

            if (mFragments.contains(mHealthRateFragment)) {
                mFragments.remove(mHealthRateFragment);
            } else {
                reset = false;
            }
            if (!mFragments.contains(mHeyHealthFragment)) {
                mFragments.add(HEALTH_TAB, mHeyHealthFragment);
            } else {
                reset = false;
            }
            mViewHistory.setImageResource(R.mipmap.ic_main_view_health_history);
            mViewHistory.setOnClickListener(mViewNormalListener);
        }

        // After a real swap the pager jumps to page 0 before the adapter gets the new list.
        if (reset) {
            Log.i(TAG,"DeviceLessEvent index = " + 0);
            mViewPager.setCurrentItem(0);
            mAdapter.updateData(mFragments);
        }
    }


    /**
     * Places or removes the sport page. The slot it takes depends on whether the rate page already
     * holds slot 3, and the tab, icons and list are updated to match.
     */
    private void configSportFragment() {
        Log.i(TAG, "----> configSportFragment.. mHasSportData: " + mHasSportData + ", mIsT95: " + mIsT95);
        Log.i(TAG, "----> configSportFragment.. SPORT_PLUS_TAB: " + SPORT_PLUS_TAB + ", RATE_PLUS_TAB: " + RATE_PLUS_TAB);
        // Both sources false: remove the page, hide its tab and give its slot back.
        if (!mHasSportData && !mIsT95) {
            if (mFragments.contains(mHeySportFragment)) {
                mFragments.remove(mHeySportFragment);
                mAdapter.notifyDataSetChanged();
            }

            // The vacated slot's icons are set to the rate pair.
            if (SPORT_PLUS_TAB != 0) {
                mTabs[SPORT_PLUS_TAB].setVisibility(View.GONE);
                mUnSelctRes[SPORT_PLUS_TAB] = R.mipmap.ic_hey_rate_plus;
                mSelectRes[SPORT_PLUS_TAB] = R.mipmap.ic_hey_rate_plus_slect;
                SPORT_PLUS_TAB = 0;
                // A rate page in slot 4 has moved down to list index 3, so its tab moves to slot 3.
                if (RATE_PLUS_TAB == PLUS_TAB + 1) {
                    mTabs[RATE_PLUS_TAB].setVisibility(View.GONE);
                    RATE_PLUS_TAB = 0;
                    configHeartRatePlusFragment();
                }
            }

            // With neither plus page left, both plus tabs are hidden. A selection on a plus slot
            // falls back to the step tab.
            if (RATE_PLUS_TAB == 0) {
                mTabs[PLUS_TAB].setVisibility(View.GONE);
                mTabs[PLUS_TAB + 1].setVisibility(View.GONE);
                if (mCurrentIndex > HEALTH_TAB) {
                    mCurrentIndex = STEP_TAB;
                    updateTabView();
                    updateIndicator(mCurrentIndex, 0);
                }
            }

        } else {
            // The sport tab takes the first plus slot unless the rate tab already holds it
            if (RATE_PLUS_TAB == 0 || RATE_PLUS_TAB == PLUS_TAB + 1) {
                // Also covers a repeated event while both pages are shown with sport at slot 3 and
                // rate at slot 4, so sport keeps slot 3. Example: rate at 3 gives sport slot 4,
                // and the list becomes step, sleep, health, rate, sport.
                SPORT_PLUS_TAB = PLUS_TAB;
                mTabs[SPORT_PLUS_TAB].setText(R.string.hey_sport_tab);
                mUnSelctRes[SPORT_PLUS_TAB] = R.mipmap.ic_hey_sport_plus;
                mSelectRes[SPORT_PLUS_TAB] = R.mipmap.ic_hey_sport_plus_select;
            } else {
                SPORT_PLUS_TAB = PLUS_TAB + 1;
                mTabs[SPORT_PLUS_TAB].setText(R.string.hey_sport_tab);
                mUnSelctRes[SPORT_PLUS_TAB] = R.mipmap.ic_hey_sport_plus;
                mSelectRes[SPORT_PLUS_TAB] = R.mipmap.ic_hey_sport_plus_select;
            }

            // Inserting at slot 4 needs four pages already in the list, which holds only when the
            // other plus page occupies slot 3.
            if (!mFragments.contains(mHeySportFragment)) {
                mFragments.add(SPORT_PLUS_TAB, mHeySportFragment);
            }
            updateTabView();
            mTabs[SPORT_PLUS_TAB].setVisibility(View.VISIBLE);
        }
        // The adapter is given the list on every path, including when nothing changed.
        mAdapter.updateData(mFragments);
    }

    /**
     * Mirror image of configSportFragment for the heart rate plus page, driven by mHasHeartRate
     * and mIsT80.
     */
    private void configHeartRatePlusFragment() {
        Log.i(TAG, "----> configHeartRatePlusFragment.. mHasHeartRate: " + mHasHeartRate + ", mIsT95: " + mIsT95);
        Log.i(TAG, "----> configHeartRatePlusFragment.. SPORT_PLUS_TAB: " + SPORT_PLUS_TAB + ", RATE_PLUS_TAB: " + RATE_PLUS_TAB);

        if (!mHasHeartRate && !mIsT80) {
            if (mFragments.contains(mHeyRatePlusFragment)) {
                mFragments.remove(mHeyRatePlusFragment);
                mAdapter.notifyDataSetChanged();
            }

            // The vacated slot's icons are set to the sport pair.
            if (RATE_PLUS_TAB != 0) {
                mTabs[RATE_PLUS_TAB].setVisibility(View.GONE);
                mUnSelctRes[RATE_PLUS_TAB] = R.mipmap.ic_hey_sport_plus;
                mSelectRes[RATE_PLUS_TAB] = R.mipmap.ic_hey_sport_plus_select;
                RATE_PLUS_TAB = 0;
                // Likewise a sport page in slot 4 moves down with its tab to slot 3.
                if (SPORT_PLUS_TAB == PLUS_TAB + 1) {
                    mTabs[SPORT_PLUS_TAB].setVisibility(View.GONE);
                    SPORT_PLUS_TAB = 0;
                    configSportFragment();
                }
            }

            // No plus page remains, so both plus tabs are hidden. A selection on a plus slot moves
            // back to step.
            if (SPORT_PLUS_TAB == 0) {
                mTabs[PLUS_TAB].setVisibility(View.GONE);
                mTabs[PLUS_TAB + 1].setVisibility(View.GONE);
                if (mCurrentIndex > HEALTH_TAB) {
                    mCurrentIndex = STEP_TAB;
                    updateTabView();
                    updateIndicator(mCurrentIndex, 0);
                }
            }

        } else {
            // Rate takes slot 3 unless sport already holds it. It also keeps slot 3 on a repeated
            // event while sport sits at slot 4.
            if (SPORT_PLUS_TAB == 0 || SPORT_PLUS_TAB == PLUS_TAB + 1) {
                RATE_PLUS_TAB = PLUS_TAB;
                mTabs[RATE_PLUS_TAB].setText(R.string.hey_rate_tab);
                mUnSelctRes[RATE_PLUS_TAB] = R.mipmap.ic_hey_rate_plus;
                mSelectRes[RATE_PLUS_TAB] = R.mipmap.ic_hey_rate_plus_slect;
            } else {
                RATE_PLUS_TAB = PLUS_TAB + 1;
                mTabs[RATE_PLUS_TAB].setText(R.string.hey_rate_tab);
                mUnSelctRes[RATE_PLUS_TAB] = R.mipmap.ic_hey_rate_plus;
                mSelectRes[RATE_PLUS_TAB] = R.mipmap.ic_hey_rate_plus_slect;
            }

            // Same list-size precondition as the sport insert: slot 4 needs the other plus page
            // already at 3.
            if (!mFragments.contains(mHeyRatePlusFragment)) {
                mFragments.add(RATE_PLUS_TAB, mHeyRatePlusFragment);
            }
            updateTabView();
            mTabs[RATE_PLUS_TAB].setVisibility(View.VISIBLE);
        }

        mAdapter.updateData(mFragments);
    }

    /**
     * Looks up each page by its tag in the child FragmentManager and creates and adds a page only
     * when none is found, so recreated pages are reused. Every page is hidden, and only step,
     * sleep and health go into the list here.
     */
    private void initFragments() {
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        mFragments.clear();

        mHeyStepFragment = (HeyStepFragment) fragmentManager.findFragmentByTag(HEY_STEP_FRAGMENT_TAG);
        if (mHeyStepFragment == null) {
            mHeyStepFragment = new HeyStepFragment();
            transaction.add(R.id.fragment_container, mHeyStepFragment, HEY_STEP_FRAGMENT_TAG);
        }
        // Each page gets mSyncBleListener, which is null unless setInitListener ran first.
        mHeyStepFragment.setInitListener(mSyncBleListener);
        mFragments.add(STEP_TAB, mHeyStepFragment);
        transaction.hide(mHeyStepFragment);
        {
            mHeyHeySleepFragment = (HeySleepFragment) fragmentManager.findFragmentByTag(HEY_SLEEP_FRAGMENT_TAG);
            if (mHeyHeySleepFragment == null) {
                mHeyHeySleepFragment = new HeySleepFragment();
                transaction.add(R.id.fragment_container, mHeyHeySleepFragment, HEY_SLEEP_FRAGMENT_TAG);
            }
            mHeyHeySleepFragment.setInitListener(mSyncBleListener);
            mFragments.add(SLEEP_TAB, mHeyHeySleepFragment);
            transaction.hide(mHeyHeySleepFragment);
        }

        {
            mHeyHealthFragment = (HeyHealthFragment) fragmentManager.findFragmentByTag(HEY_HEALTH_FRAGMENT_TAG);
            if (mHeyHealthFragment == null) {
                mHeyHealthFragment = new HeyHealthFragment();
                transaction.add(R.id.fragment_container, mHeyHealthFragment, HEY_HEALTH_FRAGMENT_TAG);
            }
            mHeyHealthFragment.setInitListener(mSyncBleListener);
            mFragments.add(HEALTH_TAB, mHeyHealthFragment);
            transaction.hide(mHeyHealthFragment);
        }

        {
            // The health rate page takes the health slot's place on a reduced device.
            mHealthRateFragment = (HealthRateFragment) fragmentManager.findFragmentByTag(HEY_RATE_FRAGMENT_TAG);
            if (mHealthRateFragment == null) {
                mHealthRateFragment = new HealthRateFragment();
                transaction.add(R.id.fragment_container, mHealthRateFragment, HEY_RATE_FRAGMENT_TAG);
            }
            mHealthRateFragment.setInitListener(mSyncBleListener);
            // The health rate page is attached but kept out of the list until a reduced-device
            // event swaps it in.
            transaction.hide(mHealthRateFragment);
        }

        {
            // The optional plus pages are attached and hidden here but left out of the list. The
            // config methods insert them later.
            mHeyRatePlusFragment = (HeyRatePlusFragment) fragmentManager.findFragmentByTag(HEY_RATE_PLUS_FRAGMENT_TAG);
            if (mHeyRatePlusFragment == null) {
                mHeyRatePlusFragment = new HeyRatePlusFragment();
                transaction.add(R.id.fragment_container, mHeyRatePlusFragment, HEY_RATE_PLUS_FRAGMENT_TAG);
            }
            mHeyRatePlusFragment.setInitListener(mSyncBleListener);
            transaction.hide(mHeyRatePlusFragment);
        }

        {
            mHeySportFragment = (HeySportPlusFragment) fragmentManager.findFragmentByTag(HEY_SPORT_FRAGMENT_TAG);
            if (mHeySportFragment == null) {
                mHeySportFragment = new HeySportPlusFragment();
                transaction.add(R.id.fragment_container, mHeySportFragment, HEY_SPORT_FRAGMENT_TAG);
            }
            mHeySportFragment.setInitListener(mSyncBleListener);
            transaction.hide(mHeySportFragment);
        }

        // Executing the pending transaction right away attaches the pages before the adapter
        // receives them in initViewPager.
        transaction.commitAllowingStateLoss();
        fragmentManager.executePendingTransactions();
    }

    /**
     * Tab clicks go to processClick through this fragment. The button starts in history mode.
     */
    @Override
    protected void initListener() {
        for (final TextView tab : mTabs) {
            tab.setOnClickListener(this);
        }
        mViewHistory.setOnClickListener(mViewNormalListener);
        mViewPager.addOnPageChangeListener(mTabListener);
    }

    /**
     * Maps each tab view to its fixed slot regardless of which plus page currently holds that
     * slot. An unknown id keeps the current index.
     */
    @Override
    protected void processClick(View view) {
        Log.i(TAG, "processClick.. id: " + view.getId());
        switch (view.getId()) {
            case R.id.tab_step:
                mCurrentIndex = STEP_TAB;
                break;
            case R.id.tab_sleep:
                mCurrentIndex = SLEEP_TAB;
                break;
            case R.id.tab_health:
                mCurrentIndex = HEALTH_TAB;
                break;
            case R.id.tab_rate:
                mCurrentIndex = PLUS_TAB;
                break;
            case R.id.tab_sport:
                mCurrentIndex = PLUS_TAB + 1;
                break;
        }
        updateTabView();
        updateIndicator(mCurrentIndex, 0);
    }

    /**
     * Restyles every tab for the current selection, sets up the history/share button and moves the
     * pager to the selected page.
     */
    private void updateTabView() {
        for (int i = 0; i < mTabs.length; i++) {
            if (i == mCurrentIndex) {
                mTabs[i].setTextColor(getResources().getColor(R.color.tab_select_on));
                // Outside simplified Chinese, and also in traditional Chinese, tabs drop their
                // text and show only an icon above. In simplified Chinese only the text color
                // changes.
                if (!AppConfig.isChinese(getContext()) || AppConfig.isChineseTw(getContext())) {
                    mTabs[i].setText(null);
                    Drawable drawable = getResources().getDrawable(mSelectRes[i]);
                    // setCompoundDrawables draws with the drawable's own bounds, so they are set
                    // to its minimum size first.
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    mTabs[i].setCompoundDrawables(null, drawable, null, null);
                }

            } else {
                mTabs[i].setTextColor(getResources().getColor(R.color.tab_select_off));
                if (!AppConfig.isChinese(getContext()) || AppConfig.isChineseTw(getContext())) {
                    mTabs[i].setText(null);
                    Drawable drawable = getResources().getDrawable(mUnSelctRes[i]);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    mTabs[i].setCompoundDrawables(null, drawable, null, null);
                }

            }
        }
        // Share mode applies only to the health slot in reduced mode. Every other slot restores
        // the history action.
        if (mCurrentIndex == HEALTH_TAB && mLess) {
            mViewHistory.setImageResource(R.mipmap.ic_common_share);
            mViewHistory.setOnClickListener(mShareListener);
        } else {
            mViewHistory.setImageResource(R.mipmap.ic_main_view_health_history);
            mViewHistory.setOnClickListener(mViewNormalListener);
        }

        // The button is hidden on both plus slots, which have no history screen in
        // mViewNormalListener.
        if (mCurrentIndex == PLUS_TAB || mCurrentIndex == PLUS_TAB + 1) {
            mViewHistory.setVisibility(View.GONE);
        } else {
            mViewHistory.setVisibility(View.VISIBLE);
        }

        // Called last so the pager follows the index after all the styling is done.
        mViewPager.setCurrentItem(mCurrentIndex);
    }

    /**
     * Each tab is 63dp wide. At density 2 that is 126px, so page 1 scrolled halfway (offset 0.5)
     * puts the indicator at 126 + 63 = 189px.
     */
    private void updateIndicator(int position, float positionOffset) {
        int width = DimenUtil.dp2px(getContext(), 63);
        float currentStartX = position * width + width * positionOffset;
        mIndicator.setStartX((int) currentStartX);
    }

    /**
     * Locks or unlocks swiping, tab clicks and the history button together.
     */
    public void setCanScroll(boolean canScroll) {
        mViewPager.setCanScroll(canScroll);
        setPageClickListener(canScroll);
    }


    /**
     * Passing null removes the click listener, so tabs ignore taps while locked.
     */
    private void setPageClickListener(boolean can) {
        for (TextView page : mTabs) {
            page.setOnClickListener(can ? MainHeyFragment.this : null);
        }
        mViewHistory.setEnabled(can);
    }

    /**
     * Share action for the health rate page. It needs a network connection, otherwise it shows a
     * toast and returns.
     */
    private View.OnClickListener mShareListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (!NetworkUtil.isNetworkConnected(getContext())) {
                showToast(R.string.network_not_connected);
                return;
            }
            // The screenshot is taken before the share call starts.
            ImageUtil.snapShotWithoutStatusBar(getActivity());
            new ShareUtil(getContext()).shareHR(AppConfig.getLanguage(getContext()), AppConfig.getHeartRate());
        }
    };

    /**
     * Opens the history screen for the selected base slot. The plus slots fall through the switch
     * and open nothing.
     */
    private View.OnClickListener mViewNormalListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Ignored while a health measurement is running.
            if (isMeasuring()) {
                return;
            }
            switch (mCurrentIndex) {
                case STEP_TAB:
                    Intent stepIntent = new Intent(getContext(), StepHistoryActivity.class);
                    startActivity(stepIntent);
                    break;
                case SLEEP_TAB:
                    Intent sleepIntent = new Intent(getContext(), SleepHistoryActivity.class);
                    startActivity(sleepIntent);
                    break;
                case HEALTH_TAB:
                    Intent healthIntent = new Intent(getContext(), HealthHistoryActivity.class);
                    startActivity(healthIntent);
                    break;
            }
        }
    };

    /**
     * Keeps the indicator and tab styling in step with swipes.
     */
    private final ViewPager.OnPageChangeListener mTabListener = new ViewPager.OnPageChangeListener() {
        // The fractional offset moves the indicator continuously between tabs, as traced in
        // updateIndicator's comment.
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            Log.i(TAG, "onPageScrolled..");
            updateIndicator(position, positionOffset);
        }

        // A swipe to a new page becomes the new selection, and the tabs and button are restyled to
        // match.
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
     * A null pager means the views are not built yet, so nothing runs. Otherwise swiping is
     * re-enabled and the step, sleep and sport pages start loading.
     */
    public void notifyFragments() {
        if (mViewPager != null) {
            mViewPager.setCanScroll(true);
            mHeyStepFragment.startLoadData();
            mHeyHeySleepFragment.startLoadData();
            mHeySportFragment.startLoadData();
        }
    }


    /**
     * Must be called before the views and pages are built: initFragments hands the listener to
     * each page, and initData's posted runnable selects currentIndex.
     */
    public void setInitListener(int currentIndex, MainActivity.RequestListener mSyncBleListener) {
        this.mCurrentIndex = currentIndex;
        this.mSyncBleListener = mSyncBleListener;
    }

    /**
     * Only the health slot can report a measurement in progress. Every other slot returns false.
     */
    @Override
    public boolean isMeasuring() {
        if (mCurrentIndex == HEALTH_TAB) {
            return mHeyHealthFragment.isMeasuring();
        }
        return false;
    }

    /**
     * Moves the pager directly. Tab styling follows through onPageSelected when the pager actually
     * changes page.
     */
    public void setCurrentIndex(int currentIndex) {
        Log.i(TAG,"setCurrentIndex index = " + currentIndex);
        this.mCurrentIndex = currentIndex;
        mViewPager.setCurrentItem(mCurrentIndex);
    }
}
