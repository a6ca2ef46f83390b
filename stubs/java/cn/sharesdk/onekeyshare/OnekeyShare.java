/*
 * Stand-in for ShareSDK's OnekeyShare sheet (cn.sharesdk.onekeyshare, not served): a share
 * service, so nothing is sent. show() keeps a copy of the sheet's content as the last share shown;
 * shareTo(name) is the user's choice of a platform on that sheet: it hands a copy of the content
 * to the customize callback and keeps the result as the last share sent.
 */
package cn.sharesdk.onekeyshare;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class OnekeyShare {

    private static OnekeyShare sLastShown;

    private final Platform.ShareParams mParams = new Platform.ShareParams();
    private ShareContentCustomizeCallback mCallback;
    private boolean mSsoDisabled;
    private Platform mPlatform;
    private Platform.ShareParams mSent;

    public void disableSSOWhenAuthorize() {
        mSsoDisabled = true;
    }

    public void setTitle(String title) {
        mParams.setTitle(title);
    }

    public void setImagePath(String imagePath) {
        mParams.setImagePath(imagePath);
    }

    public void setUrl(String url) {
        mParams.setUrl(url);
    }

    public void setSite(String site) {
        mParams.setSite(site);
    }

    public void setSiteUrl(String siteUrl) {
        mParams.setSiteUrl(siteUrl);
    }

    public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
        mCallback = callback;
    }

    public void show(Context context) {
        OnekeyShare shown = new OnekeyShare();
        copy(mParams, shown.mParams);
        shown.mCallback = mCallback;
        shown.mSsoDisabled = mSsoDisabled;
        sLastShown = shown;
    }

    /** The last sheet shown, with its content as it was at show(); null before any share. */
    public static OnekeyShare getLastShown() {
        return sLastShown;
    }

    /** The content as set on the sheet, before any platform is chosen. */
    public Platform.ShareParams getParams() {
        return mParams;
    }

    /** The user picks the platform of this name: the callback adjusts a copy of the content. */
    public Platform.ShareParams shareTo(String platformName) {
        mPlatform = new Platform(platformName);
        mSent = copy(mParams, new Platform.ShareParams());
        if (mCallback != null) mCallback.onShare(mPlatform, mSent);
        return mSent;
    }

    public Platform getPlatform() {
        return mPlatform;
    }

    public Platform.ShareParams getSent() {
        return mSent;
    }

    private static Platform.ShareParams copy(Platform.ShareParams from, Platform.ShareParams to) {
        to.setTitle(from.getTitle());
        to.setTitleUrl(from.getTitleUrl());
        to.setText(from.getText());
        to.setImagePath(from.getImagePath());
        to.setUrl(from.getUrl());
        to.setSite(from.getSite());
        to.setSiteUrl(from.getSiteUrl());
        to.setComment(from.getComment());
        return to;
    }
}
