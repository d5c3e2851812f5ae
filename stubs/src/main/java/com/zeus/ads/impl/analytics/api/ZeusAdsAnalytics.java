/* Stand-in for the Zeus ads host framework (com.zeus.*), which is not to be had here. */
package com.zeus.ads.impl.analytics.api;

import com.zeus.ads.impl.analytics.api.entity.AdsEventInfo;
import com.zeus.log.api.LogUtils;

/**
 * The analytics service is not rebuilt: each event is written as one log line.
 */
public class ZeusAdsAnalytics {
    private static final String TAG = ZeusAdsAnalytics.class.getName();

    public static void adEvent(AdsEventInfo info) {
        LogUtils.i(TAG, "[adEvent] eventName=" + info.eventName + ",scene=" + info.scene + ",adType=" + info.adType
                + ",adPlat=" + info.adPlat + ",adPosId=" + info.adPosId + ",msg=" + info.msg + ",isReward=" + info.isReward);
    }
}
