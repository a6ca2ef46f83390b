package com.lanriren.band.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;
import android.view.View;

import com.lanriren.band.MyApplication;
import com.lanriren.band.R;
import com.lanriren.band.ui.activity.base.HomeBaseActivity;
import com.lanriren.band.ui.activity.base.HomeBaseFragment;
import com.lanriren.band.ui.fragment.MainDeviceFragment;
import com.lanriren.band.ui.fragment.MainHeyFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The launcher's main screen: the home pages, one at a time, chosen with the tabs at the bottom or
 * by the index its intents carry (0 home with its step, sleep and health tabs, 3 the band's page;
 * the indexes 1 headline, 2 doctor and 4 personal centre that the push messages name have no page
 * here). An index without a page opens the home page.
 */
public class MainActivity extends HomeBaseActivity {

    public static final int INDEX_HEY = 0;
    public static final int INDEX_DEVICE = 3;
    private static final String EXTRA_INDEX = "main_index";
    private static final String EXTRA_HEY_INDEX = "hey_index";
    private static final String EXTRA_ID = "item_id";
    private static final int REQUEST_PERMISSIONS = 13;
    /**
     * Each page index with its tab; a tab shows only when its page exists.
     */
    private static final int[][] TABS = {{INDEX_HEY, R.id.main_tab_hey}, {INDEX_DEVICE, R.id.main_tab_device}};

    /**
     * What the pages tell the main screen: a band sync or measurement starts (onUnEnable), and
     * the user may not leave the page until it ends (onEnable).
     */
    public interface RequestListener {
        void onUnEnable();

        void onEnable();
    }

    private final SparseArray<HomeBaseFragment> mPages = new SparseArray<>();
    private int mCurrentIndex = INDEX_HEY;

    /**
     * The home pages by index, one line a page; an index without a line has no page.
     */
    private static HomeBaseFragment newPage(int index) {
        switch (index) {
            case INDEX_HEY: return new MainHeyFragment();
            case INDEX_DEVICE: return new MainDeviceFragment();
            default:
                return null;
        }
    }

    public static Intent getMainActivityIntent(Context context, int index) {
        return new Intent(context, MainActivity.class).putExtra(EXTRA_INDEX, index)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    }

    /**
     * id is the item of the page to show, e.g. a headline's number.
     */
    public static Intent getMainActivityIntent(Context context, int index, int id) {
        return getMainActivityIntent(context, index).putExtra(EXTRA_ID, id);
    }

    /**
     * The home page on its tab heyIndex (0 steps, 1 sleep, 2 health).
     */
    public static Intent getHeyFragmentIntent(Context context, int heyIndex) {
        return getMainActivityIntent(context, INDEX_HEY).putExtra(EXTRA_HEY_INDEX, heyIndex);
    }

    public static void showMainActivity(Context context, int index) {
        start(context, getMainActivityIntent(context, index));
    }

    public static void showHeyFragment(Context context, int heyIndex) {
        start(context, getHeyFragmentIntent(context, heyIndex));
    }

    private static void start(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private final RequestListener mRequestListener = new RequestListener() {
        @Override
        public void onUnEnable() {
            setTabsEnabled(false);
        }

        @Override
        public void onEnable() {
            setTabsEnabled(true);
        }
    };

    @Override
    public void initUI() {
        setContentView(R.layout.activity_main);
        mPageName = getClass().getSimpleName();
    }

    /**
     * Every page is added once, hidden; pages kept by the fragment manager after a restart are
     * taken back by their tag.
     */
    @Override
    public void initData() {
        // the listener that hands other apps' notifications to the band, set up again when the
        // system no longer runs it
        MyApplication.trySetupNotifyService(this);
        requestServicePermissions();
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        for (int[] tab : TABS) {
            HomeBaseFragment page = (HomeBaseFragment) fm.findFragmentByTag("main_page_" + tab[0]);
            if (page == null) {
                page = newPage(tab[0]);
                if (page == null) {
                    findViewById(tab[1]).setVisibility(View.GONE);
                    continue;
                }
                transaction.add(R.id.main_container, page, "main_page_" + tab[0]);
            }
            page.setInitListener(getIntent().getIntExtra(EXTRA_HEY_INDEX, 0), mRequestListener);
            transaction.hide(page);
            mPages.put(tab[0], page);
        }
        transaction.commitNowAllowingStateLoss();
        showPage(getIntent().getIntExtra(EXTRA_INDEX, INDEX_HEY));
    }

    @Override
    public void initListener() {
        for (int[] tab : TABS) {
            findViewById(tab[1]).setOnClickListener(this);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        showPage(intent.getIntExtra(EXTRA_INDEX, INDEX_HEY));
        HomeBaseFragment page = mPages.get(mCurrentIndex);
        if (page != null && intent.hasExtra(EXTRA_HEY_INDEX)) {
            page.setCurrentIndex(intent.getIntExtra(EXTRA_HEY_INDEX, 0));
        }
    }

    /**
     * Back from another screen (the targets): the home page's step and sleep pages show what it
     * changed.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        ((MainHeyFragment) mPages.get(INDEX_HEY)).notifyFragments();
    }

    @Override
    protected void processClick(View v) {
        HomeBaseFragment current = mPages.get(mCurrentIndex);
        if (current != null && current.isMeasuring()) {
            return;
        }
        // the personal centre's tab opens the profile screen (no page: see the class comment)
        if (v.getId() == R.id.main_tab_personal) {
            startActivity(new Intent(this, UserInfoActivity.class));
        }
        for (int[] tab : TABS) {
            if (tab[1] == v.getId()) {
                showPage(tab[0]);
            }
        }
    }

    private void showPage(int index) {
        mCurrentIndex = mPages.get(index) != null ? index : INDEX_HEY;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int[] tab : TABS) {
            HomeBaseFragment page = mPages.get(tab[0]);
            if (page != null) {
                if (tab[0] == mCurrentIndex) {
                    transaction.show(page);
                } else {
                    transaction.hide(page);
                }
            }
            findViewById(tab[1]).setSelected(tab[0] == mCurrentIndex);
        }
        transaction.commitNowAllowingStateLoss();
    }

    /**
     * The dangerous permissions the services need, asked once at start: WatchMmsService reads the
     * texts, OdmHandle ends a call when the band rejects it.
     */
    private void requestServicePermissions() {
        List<String> missing = new ArrayList<>();
        for (String permission : new String[]{Manifest.permission.READ_SMS, Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                ? Manifest.permission.ANSWER_PHONE_CALLS : Manifest.permission.CALL_PHONE}) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.size() > 0) {
            ActivityCompat.requestPermissions(this, missing.toArray(new String[missing.size()]), REQUEST_PERMISSIONS);
        }
    }

    private void setTabsEnabled(boolean enable) {
        for (int[] tab : TABS) {
            findViewById(tab[1]).setEnabled(enable);
        }
        HomeBaseFragment page = mPages.get(mCurrentIndex);
        if (page != null) {
            page.setCanScroll(enable);
        }
    }
}
