/* Stand-in for the Zeus ads host framework (com.zeus.*), which is not to be had here. */
package com.zeus.ads.impl.analytics.api.entity;

import com.zeus.ads.api.plugin.AdPlatform;
import com.zeus.ads.api.plugin.AdType;

public class AdsEventInfo {
    public String eventName;
    public String scene;
    public AdType adType;
    public AdPlatform adPlat;
    public String adPosId;
    public String msg;
    public boolean isReward;
}
