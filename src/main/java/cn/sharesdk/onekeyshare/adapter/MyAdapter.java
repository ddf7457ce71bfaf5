/*
 * Restyles the ShareSDK authorization page when it is created: hides the SDK logo, colours the
 * title bar red and sets its minimum height.
 */
package cn.sharesdk.onekeyshare.adapter;

import android.view.View;

import cn.sharesdk.framework.TitleLayout;
import cn.sharesdk.framework.authorize.AuthorizeAdapter;

import com.cyvevio.doctor.R;

public class MyAdapter extends AuthorizeAdapter {

    public void onCreate() {
        hideShareSDKLogo();
        TitleLayout llTitle = getTitleLayout();
        // The value is in pixels and is not scaled for screen density.
        llTitle.setMinimumHeight(60);
        llTitle.setBackgroundColor(getActivity().getResources().getColor(R.color.red));

        llTitle.getChildAt(1).setVisibility(View.GONE);       // 设置第二个组件隐藏

    }
}
