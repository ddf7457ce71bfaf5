// Stand-in for Umeng analytics: the app reports screens and events to it; no analytics service is
// rebuilt here (the served jar's obfuscated classes don't pass the JVM's verifier), so it records nothing.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onEvent(Context context, String eventId) {
    }
}
