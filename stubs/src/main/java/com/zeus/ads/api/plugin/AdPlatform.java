/* Stand-in for the Zeus ads host framework (com.zeus.*), which is not to be had here. */
package com.zeus.ads.api.plugin;

public enum AdPlatform {
    GDT_AD
}
