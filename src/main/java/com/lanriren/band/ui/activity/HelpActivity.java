/*
 * Shows the fixed help text in the shared text-page layout under its own title, and the title
 * bar's left image closes the screen.
 */
package com.lanriren.band.ui.activity;

import android.view.View;
import android.widget.TextView;

import com.lanriren.band.R;
import com.lanriren.band.ui.activity.base.HomeBaseActivity;
import com.lanriren.band.ui.view.TitleBar;

/**
 * The help page of the personal centre: how to use the app with the band.
 */
public class HelpActivity extends HomeBaseActivity {

    @Override
    public void initUI() {
        setContentView(R.layout.activity_text_page);
        // Fills the base class's mPageName with the simple class name, as the other screens here
        // do.
        mPageName = getClass().getSimpleName();
    }

    @Override
    public void initData() {
        // The title bar is not kept in a field, so initListener looks it up again by the same id.
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setTitleText(getString(R.string.help_title));
        ((TextView) findViewById(R.id.page_text)).setText(R.string.help_text);
    }

    @Override
    public void initListener() {
        ((TitleBar) findViewById(R.id.title_bar)).setOnTitleBarClickListener(new TitleBar.SimpleTitleBarClickListener() {
            @Override
            public void onLeftImageClick() {
                finish();
            }
        });
    }

    @Override
    protected void processClick(View v) {
    }
}
