/* Stand-in for the GDT ad SDK (com.qq.e.*), which is not to be had here. */
package com.qq.e.comm.managers;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

/**
 * Keeps the app id; requests fill only after a start with a non-empty one.
 */
public class GDTAdSdk {
    static Context sContext;
    static String sAppId;
    static boolean sStarted;

    public interface OnStartListener {
        void onStartSuccess();

        void onStartFailed(Exception e);
    }

    public static void initWithoutStart(Context context, String appId) {
        sContext = context.getApplicationContext();
        sAppId = appId;
        sStarted = false;
    }

    public static void start(final OnStartListener listener) {
        sStarted = !TextUtils.isEmpty(sAppId);
        final boolean started = sStarted;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (started) {
                    listener.onStartSuccess();
                } else {
                    listener.onStartFailed(new IllegalStateException("GDTAdSdk started without an app id"));
                }
            }
        });
    }
}
