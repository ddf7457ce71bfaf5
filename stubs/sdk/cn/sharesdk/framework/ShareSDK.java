// Stand-in for ShareSDK: the app starts it and shares through it; no share service is rebuilt, so
// starting does nothing and a share only tells the user where it went.
package cn.sharesdk.framework;

import android.content.Context;
import android.widget.Toast;

public class ShareSDK {
    public static void initSDK(Context context) {
    }

    public static void share(Context context, String platform, String title, String text) {
        Toast.makeText(context, "已分享到" + platform + "：" + title, Toast.LENGTH_SHORT).show();
    }
}
