/*
 * Shares the app's name and a fixed share message through ShareSDK. The target is one of three
 * platforms, chosen by passing the platform's display name as a string.
 */
package cn.sharesdk.onekeyshare;

import android.content.Context;

import cn.sharesdk.framework.ShareSDK;

import com.cyvevio.doctor.R;

/**
 * 分享本应用：微信好友、微信朋友圈、QQ
 */
public class Share {

    public static void shareWechat(Context context) {
        share(context, "微信好友");
    }

    public static void shareWechatCircle(Context context) {
        share(context, "微信朋友圈");
    }

    public static void shareQQ(Context context) {
        share(context, "QQ");
    }

    private static void share(Context context, String platform) {
        ShareSDK.share(context, platform, context.getString(R.string.app_name), context.getString(R.string.share_content_msg));
    }
}
