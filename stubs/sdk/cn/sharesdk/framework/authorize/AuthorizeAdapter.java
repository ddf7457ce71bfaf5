// Stand-in for ShareSDK: the hook an app subclasses to restyle the authorization page
// (cn.sharesdk.onekeyshare.adapter.MyAdapter). No page is shown here, so nothing creates one.
package cn.sharesdk.framework.authorize;

import android.app.Activity;

import cn.sharesdk.framework.TitleLayout;

public class AuthorizeAdapter {
    public void onCreate() {
    }

    public Activity getActivity() {
        return null;
    }

    public TitleLayout getTitleLayout() {
        return null;
    }

    public void hideShareSDKLogo() {
    }
}
