/*
 * Builds share-panel requests for the band's app: each public share method turns its readings into
 * query parameters on a fixed web page address and passes the result to share. share sets up a
 * OnekeyShare panel with the app name as title and site, a local share image and the address as
 * link, then shows it over the stored Context. A callback adjusts the parameters once the user
 * picks a target platform. shareRun builds its own panel with a different image and customizes
 * only the LinkedIn case.
 */
package com.lanriren.band.third;

import android.content.Context;
import android.util.Log;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.linkedin.LinkedIn;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.whatsapp.WhatsApp;

import com.lanriren.band.R;
import com.lanriren.band.common.AppConfig;
import com.lanriren.band.utils.LogUtil;
import com.lanriren.common.Constant;

public class ShareUtil {

    /**
     * Supplies string resources and hosts the share panel; it is held for the whole life of this
     * object.
     */
    private Context mContext;
    private static final String TAG = "jxr35";

    public ShareUtil(Context context) {
        mContext = context;
    }

    /**
     * The one url serves as the panel link, the site link and, in the callback, the title link, so
     * every platform points at the same page.
     */
    private void share(String url) {
        Log.i(TAG,"ShareUtil -> share.. url: " + url);
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();
        // title标题
        oks.setTitle(mContext.getString(R.string.app_name));
        // imagePath是图片的本地路径
        oks.setImagePath(Constant.APP_SHARE + "lanriren_share.jpg");
        oks.setUrl(url);
        // site是分享此内容的网站名称
        oks.setSite(mContext.getString(R.string.app_name));
        // siteUrl是分享此内容的网站地址
        oks.setSiteUrl(url);

        // Runs after the user picks a platform from the shown panel, so it reads url captured from
        // this call's argument.
        oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {

            @Override
            public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
                Log.i(TAG,"onShare.. name: " + platform.getName());
                // WhatsApp gets no share text; every other platform gets the share_text string.
                if(!platform.getName().equals(WhatsApp.NAME)){
                    paramsToShare.setText(mContext.getString(R.string.share_text));
                }
                if (platform.getName().equals(LinkedIn.NAME)) {
                    paramsToShare.setTitleUrl(url);
                } else {
                    paramsToShare.setTitleUrl(url);
                }
            }
        });

        // 启动分享GUI
        oks.show(mContext);
        //清空图片的本地路径
        oks.setImagePath("");
    }

    /**
     * Unlike share, no title, site or link is set on the panel; only a LinkedIn target gets a
     * title, title link and comment, others get just the run image. Any exception while building
     * or showing the panel is caught and printed, so the caller never sees it.
     */
    public void shareRun(){
        try {
            OnekeyShare oks = new OnekeyShare();
            //关闭sso授权
            oks.disableSSOWhenAuthorize();
            // imagePath是图片的本地路径
            oks.setImagePath(Constant.APP_SHARE + "lanriren_run_share.jpg");

            oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {

                @Override
                public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
                    Log.i(TAG,"shareRun.. name: " + platform.getName());
                    if (platform.getName().equals(LinkedIn.NAME)) {
                        //linkedin分享内容
                        paramsToShare.setTitle(mContext.getString(R.string.share_text));
                        // LinkedIn gets this fixed download redirect instead of a caller-supplied
                        // address.
                        paramsToShare.setTitleUrl("http://download.vendor.example/redirect.php?type=heyband-1");
                        paramsToShare.setComment(mContext.getString(R.string.invitor_content));
                    }
                }
            });

            // 启动分享GUI
            oks.show(mContext);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Shares the fixed home page address with no query parameters.
     */
    public void shareDefault(){
        share("http://www.vendor.example/");
    }

    /**
     * Passes the caller's url to share unchanged.
     */
    public void shareCode(String url){
        share(url);
    }

    /**
     * Values are joined into the query as given, so language, type and date must already be
     * query-safe. For example, language "en", steps 5000, meters 3500 and calories 200 start the
     * query as ?language=en&steps=5000&meters=3500&calories=200. unit is "metric" when
     * AppConfig.getSystemUnit() returns 0 and "imperial" for any other value.
     */
    public void shareStep(String language, int steps, int meters, int calories, int minutes, String type,String date) {
        LogUtil.log("shareStep() date = " + date);
        String url = "http://download.vendor.example/apps/heyband/share/step.html?language="+language+"&steps="+steps+
                "&meters="+meters+"&calories="+calories+"&minutes="+ minutes+"&type="+type+"&date="+date+"&unit="+(AppConfig.getSystemUnit()==0?"metric":"imperial");
        share(url);
    }

    /**
     * Unlike shareStep, no unit parameter is added; totalMinutes goes in as total_minutes.
     */
    public void shareSleep(String language, int totalMinutes, int quality, String type,String date) {
        LogUtil.log("shareSleep() date = " + date);
        String url = "http://download.vendor.example/apps/heyband/share/sleep.html?language="+language +
                "&total_minutes="+totalMinutes +"&quality="+quality+"&type="+type+"&date="+date;
        share(url);
    }

    /**
     * Only language and bpm reach the heart-rate page.
     */
    public void shareHR(String language, int bpm) {
        String url = "http://download.vendor.example/apps/heyband/share/heart_rate.html?language="+language+"&bpm="+bpm;
        share(url);
    }

    /**
     * The reading goes in under the parameter name soa2.
     */
    public void shareOxygen(String language, int soa2) {
        String url = "http://download.vendor.example/apps/heyband/share/blood_oxygen.html?language="+language+
                "&soa2="+soa2;
        share(url);
    }

    /**
     * Systolic and diastolic values go in as sbp and dbp, in that order.
     */
    public void shareBloodPressure(String language, int sbp, int dbp) {
        String url = "http://download.vendor.example/apps/heyband/share/blood_pressure.html?language="+language+
                "&sbp="+sbp +"&dbp="+dbp;
        share(url);
    }

    /**
     * The fatigue score goes in as score.
     */
    public void shareFatigue(String language, int score) {
        String url = "http://download.vendor.example/apps/heyband/share/fatigue.html?language="+language+
                "&score="+score;
        share(url);
    }
}
