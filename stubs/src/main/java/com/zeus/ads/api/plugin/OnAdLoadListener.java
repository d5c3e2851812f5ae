/* Stand-in for the Zeus ads host framework (com.zeus.*), which is not to be had here. */
package com.zeus.ads.api.plugin;

public interface OnAdLoadListener {
    void onAdLoaded();

    void onAdError(int code, String msg);
}
