/* Stand-in for the Zeus ads host framework (com.zeus.*), which is not to be had here. */
package com.zeus.ads.api;

import android.content.Context;

import com.zeus.core.impl.ZeusSDK;

public class ZeusAds {
    private static final ZeusAds INSTANCE = new ZeusAds();

    public static ZeusAds getInstance() {
        return INSTANCE;
    }

    public Context getContext() {
        return ZeusSDK.getInstance().getContext();
    }
}
