/* Stand-in for the Zeus ads host framework (com.zeus.*), which is not to be had here. */
package com.zeus.core.impl;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class ZeusSDK {
    private static final ZeusSDK INSTANCE = new ZeusSDK();

    private Context mContext;
    private boolean mAgreePrivacyPolicy;

    public static ZeusSDK getInstance() {
        return INSTANCE;
    }

    /**
     * Called by the host when it starts; keeps the application context.
     */
    public void init(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * Called by the host when the user answers the privacy policy.
     */
    public void setAgreePrivacyPolicy(boolean agree) {
        mAgreePrivacyPolicy = agree;
    }

    public Context getContext() {
        return mContext;
    }

    public boolean isAgreePrivacyPolicy() {
        return mAgreePrivacyPolicy;
    }

    public void runOnMainThread(Runnable runnable, long delayMillis) {
        new Handler(Looper.getMainLooper()).postDelayed(runnable, delayMillis);
    }
}
