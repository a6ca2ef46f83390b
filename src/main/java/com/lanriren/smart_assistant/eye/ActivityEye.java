/*
 * Hosts four eye-test tabs over a ViewPager, where each tab slot shows either a test page or its
 * result page. The test and result fragments report back through their listener interfaces. Each
 * callback replaces one entry of mFragments and hands the list to the adapter again. Tab clicks
 * and page swipes both set mCurrentIndex and go through updateTabView, which restyles the tabs and
 * moves the pager, while scrolling slides the indicator bar.
 */
package com.lanriren.smart_assistant.eye;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lanriren.band.ui.view.TabIndicator;
import com.lanriren.band.ui.view.TitleBar;
import com.lanriren.band.R;
import com.lanriren.smart_assistant.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives the callbacks of the test and result pages; each one swaps the page in one pager slot.
 */
public class ActivityEye extends BaseActivity implements FragmentVisionTip.OnFragmentInteractionListener
        , FragmentColorBlind.OnFragmentInteractionListener
        , FragmentColorBlindResult.OnFragmentInteractionListener
        , FragmentColorSensitivity.OnFragmentInteractionListener
        , FragmentColorSensitivityResult.OnFragmentInteractionListener
        , FragmentAstigmatism.OnFragmentInteractionListener
        , FragmentAstigmatismResult.OnFragmentInteractionListener {

    private static final String TAG = "Jxr35";

    @BindView(R.id.titlebar)
    TitleBar mTitleBar;

    // Tab
    @BindView(R.id.tab_01)
    TextView mTab01;
    @BindView(R.id.tab_02)
    TextView mTab02;
    @BindView(R.id.tab_03)
    TextView mTab03;
    @BindView(R.id.tab_04)
    TextView mTab04;
    @BindView(R.id.indicator)
    TabIndicator mIndicator;
    /**
     * Tab views in slot order, set by initView; tab i stands for pager slot i, which updateTabView
     * relies on.
     */
    private TextView[] mTabs;

    /**
     * Selected slot, 0 to 3, written by tab clicks and by page selection.
     */
    private int mCurrentIndex = 0;

    // ViewPager
    @BindView(R.id.view_pager)
    ViewPager mViewPager;
    private ViewPagerAdapter mAdapter;
    /**
     * Four slots in fixed order: 0 vision, 1 color blindness, 2 color sensitivity, 3 astigmatism.
     * Callbacks only replace entries with set, so the size stays four.
     */
    private List<Fragment> mFragments = new ArrayList<>();

    // Pager
    private FragmentVision mFragmentVision;
    /**
     * One instance of each page is kept, and the callbacks move these same instances in and out of
     * mFragments rather than creating new ones.
     */
    private FragmentVisionTip mFragmentVisionTip;
    private FragmentColorBlind mFragmentColorBlind;
    private FragmentColorBlindResult mFragmentColorBlindResult;
    private FragmentColorSensitivity mFragmentColorSensitivity;
    private FragmentColorSensitivityResult mFragmentColorSensitivityResult;
    private FragmentAstigmatism mFragmentAstigmatism;
    private FragmentAstigmatismResult mFragmentAstigmatismResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eye);
        ButterKnife.bind(this);

        initTitleBar();

        // initFragments fills mFragments before initViewPager passes it to the adapter; initView
        // then sets mTabs, which updateTabView reads once pages change.
        initFragments();
        initViewPager();
        initView();
    }

    private void initTitleBar() {
        // 设置头部
        mTitleBar.setOnTitleBarClickListener(new TitleBar.SimpleTitleBarClickListener() {
            @Override
            public void onLeftImageClick() {
                finish();
            }
        });
    }

    /**
     * Adds all eight pages to fragment_container in one transaction with only the vision tip
     * shown. Just the tip and the three tests enter mFragments, while FragmentVision and the
     * result pages wait for a callback to swap them in.
     */
    private void initFragments() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        // 视力检测
        mFragmentVisionTip = FragmentVisionTip.newInstance(this);
        transaction.add(R.id.fragment_container, mFragmentVisionTip);
        transaction.show(mFragmentVisionTip);
        mFragments.add(mFragmentVisionTip);
        mFragmentVision = FragmentVision.newInstance();
        transaction.add(R.id.fragment_container, mFragmentVision);
        transaction.hide(mFragmentVision);

        // 色盲检测
        mFragmentColorBlind = FragmentColorBlind.newInstance(this);
        transaction.add(R.id.fragment_container, mFragmentColorBlind);
        transaction.hide(mFragmentColorBlind);
        mFragments.add(mFragmentColorBlind);
        mFragmentColorBlindResult = FragmentColorBlindResult.newInstance(this);
        transaction.add(R.id.fragment_container, mFragmentColorBlindResult);
        transaction.hide(mFragmentColorBlindResult);

        // 色彩敏感度
        mFragmentColorSensitivity = FragmentColorSensitivity.newInstance(this);
        transaction.add(R.id.fragment_container, mFragmentColorSensitivity);
        transaction.hide(mFragmentColorSensitivity);
        mFragments.add(mFragmentColorSensitivity);
        mFragmentColorSensitivityResult = FragmentColorSensitivityResult.newInstance(this);
        transaction.add(R.id.fragment_container, mFragmentColorSensitivityResult);
        transaction.hide(mFragmentColorSensitivityResult);

        // 散光测试
        mFragmentAstigmatism = FragmentAstigmatism.newInstance(this);
        transaction.add(R.id.fragment_container, mFragmentAstigmatism);
        transaction.hide(mFragmentAstigmatism);
        mFragments.add(mFragmentAstigmatism);
        mFragmentAstigmatismResult = FragmentAstigmatismResult.newInstance(this);
        transaction.add(R.id.fragment_container, mFragmentAstigmatismResult);
        transaction.hide(mFragmentAstigmatismResult);

        // The commit goes through even if the activity state was already saved, instead of
        // throwing.
        transaction.commitAllowingStateLoss();
        // Runs the commit at once, so the pages are attached before the pager is built; the result
        // pages' mAttach is then true and their setters can render.
        fragmentManager.executePendingTransactions();
    }

    private void initViewPager() {

        Log.i(TAG, "initViewPager..");

        // 适配器
        mAdapter = new ViewPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
        // The list is passed here and again after every slot swap; the pager then opens on slot 0.
        mAdapter.updateData(mFragments);
        mViewPager.setCurrentItem(0);

        // 监听界面变化
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                Log.i(TAG, "onPageScrolled..");
                // Position plus the fraction scrolled moves the indicator smoothly between tabs
                // during a swipe.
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
        });
    }

    private void initView() {
        // Order must match the slot indexes 0 to 3 used everywhere else.
        mTabs = new TextView[]{mTab01, mTab02, mTab03, mTab04};
    }

    @Override
    public void onVisionTestStart() {
        // Replaces the tip in slot 0 with the vision test page.
        mFragments.set(0, mFragmentVision);
        mAdapter.updateData(mFragments);
    }

    @Override
    public void onColorBlindRestart() {
        // The test is reset through reStart before it returns to slot 1 in place of its result
        // page.
        mFragmentColorBlind.reStart();
        mFragments.set(1, mFragmentColorBlind);
        mAdapter.updateData(mFragments);
    }

    @Override
    public void onColorBlindResult(boolean isColorBlind) {
        // The verdict goes to the result page before it replaces the test in slot 1.
        mFragmentColorBlindResult.setColorBlind(isColorBlind);
        mFragments.set(1, mFragmentColorBlindResult);
        mAdapter.updateData(mFragments);
    }

    @Override
    public void onColorSensitivityResult(int totalStage) {
        // The stage count reaches the result page before the swap; since initFragments attached
        // it, setTotalStage renders at once when its view exists, else onCreateView does.
        mFragmentColorSensitivityResult.setTotalStage(totalStage);
        mFragments.set(2, mFragmentColorSensitivityResult);
        mAdapter.updateData(mFragments);
    }

    @Override
    public void onColorSensitivityRestart() {
        mFragmentColorSensitivity.reStart();
        // Reset first, so the 60-second countdown and a 2 by 2 grid start again as the test
        // returns to slot 2.
        mFragments.set(2, mFragmentColorSensitivity);
        mAdapter.updateData(mFragments);
    }

    @Override
    public void onAstigmatismRestart() {
        mFragmentAstigmatism.reStart();
        mFragments.set(3, mFragmentAstigmatism);
        mAdapter.updateData(mFragments);
    }

    @Override
    public void onAstigmatismResult(boolean isAstigmatism) {
        // Same order as the other result callbacks: set the flag, then swap the result page into
        // slot 3.
        mFragmentAstigmatismResult.setAstigmatism(isAstigmatism);
        mFragments.set(3, mFragmentAstigmatismResult);
        mAdapter.updateData(mFragments);
    }

    /**
     * tab_layout is bound too; it matches no case, so mCurrentIndex stays and the current tab is
     * just refreshed.
     */
    @OnClick({R.id.tab_01, R.id.tab_02, R.id.tab_03, R.id.tab_04, R.id.tab_layout})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tab_01:
                mCurrentIndex = 0;
                break;
            case R.id.tab_02:
                mCurrentIndex = 1;
                break;
            case R.id.tab_03:
                mCurrentIndex = 2;
                break;
            case R.id.tab_04:
                mCurrentIndex = 3;
                break;
            default:
                break;
        }
        updateTabView();
        // Offset 0 puts the indicator at the tab's start: index 2 with a tab width of 120 gives
        // startX 240.
        updateIndicator(mCurrentIndex, 0);
    }

    /**
     * 修改选项卡
     */
    private void updateTabView() {
        // The selected tab is drawn bold in the accent color, the others normal in a fixed
        // translucent color.
        for (int i = 0; i < mTabs.length; i++) {
            // 选中
            if (i == mCurrentIndex) {
                mTabs[i].setTextColor(getResources().getColor(R.color.app_accent));
                mTabs[i].setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            } else {
                mTabs[i].setTextColor(0x993e6373);
                mTabs[i].setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            }
        }
        // Moves the pager to the selected slot, which makes tab clicks change the page.
        mViewPager.setCurrentItem(mCurrentIndex);
    }

    /**
     * 修改指示条
     */
    private void updateIndicator(int position, float positionOffset) {
        int width = mIndicator.getTabWidth();
        // Example: width 200, position 1, offset 0.5 gives 200 + 100 = startX 300, halfway between
        // tabs 1 and 2.
        int startX = (int) (position * width + positionOffset * width);
        mIndicator.setStartX(startX);
    }
}
