/*
 * Stand-in for ShareSDK's ShareContentCustomizeCallback (cn.sharesdk.onekeyshare, not served):
 * called with the chosen platform before the share goes to it.
 */
package cn.sharesdk.onekeyshare;

import cn.sharesdk.framework.Platform;

public interface ShareContentCustomizeCallback {
    void onShare(Platform platform, Platform.ShareParams paramsToShare);
}
