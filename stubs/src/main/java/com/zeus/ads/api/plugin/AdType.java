/* Stand-in for the Zeus ads host framework (com.zeus.*), which is not to be had here. */
package com.zeus.ads.api.plugin;

public enum AdType {
    SPLASH, BANNER, INTERSTITIAL, NATIVE_INTERSTITIAL, NATIVE, VIDEO, FULLSCREEN_VIDEO
}
