// Stand-in for ShareSDK: the title bar of the share service's authorization page.
package cn.sharesdk.framework;

import android.content.Context;
import android.widget.LinearLayout;

public class TitleLayout extends LinearLayout {
    public TitleLayout(Context context) {
        super(context);
    }
}
