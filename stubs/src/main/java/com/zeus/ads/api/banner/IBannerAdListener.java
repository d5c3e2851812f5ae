/* Stand-in for the Zeus ads host framework (com.zeus.*), which is not to be had here. */
package com.zeus.ads.api.banner;

import com.zeus.ads.api.plugin.AdPlatform;

public interface IBannerAdListener {
    void onAdLoaded();

    void onAdShow(AdPlatform platform, String scene);

    void onAdClick(AdPlatform platform, String scene);

    void onAdClose(AdPlatform platform, String scene);

    void onAdError(int code, String msg);
}
