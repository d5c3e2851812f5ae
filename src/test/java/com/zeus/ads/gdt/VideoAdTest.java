/*
 * Checks the reward and fullscreen video ads shown in dialogs. A reward is paid only if the video
 * reached its end before the close, and it is reported after the close; an early close fails the
 * reward and is followed by a reload. The guide toast depends on a stored flag. The fullscreen ad
 * reports video start and finish but no reward. After a timeout, a new load succeeds for each
 * type.
 */
package com.zeus.ads.gdt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;


import com.zeus.ads.api.fullscreenvideo.IFullScreenVideoAd;
import com.zeus.ads.api.reward.IRewardVideoAd;
import com.zeus.core.impl.storage.ZeusStorageManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

public class VideoAdTest extends AdTestBase {

    private IRewardVideoAd showRewardVideo() {
        IRewardVideoAd ad = startedPlugin().getRewardVideoAd(activity, "reward_pos");
        ad.setAdListener(listener);
        ad.load(loads);
        idle(0);
        // Loads and settles first, so show finds a ready ad.
        ad.show(activity, "shop");
        idle(0);
        return ad;
    }

    @Test
    public void rewardVideoRewardsAfterTheVideoEndsAndItCloses() {
        showRewardVideo();
        tap(dialog(), "reward video reward_pos");
        // 5000 ms lets the video end, so "video finish" comes before Close and the reward comes
        // after "close shop".
        idle(5000);
        tap(dialog(), "Close");
        idle(500);
        assertEquals(Arrays.asList("loaded"), loads.calls);
        assertEquals(Arrays.asList("show shop", "click shop", "video finish", "close shop", "reward"), listener.calls);
        // call_show_ad is logged on show, before show_ad.
        assertEquals(Arrays.asList("sdk_request_ad", "sdk_request_ad_success", "call_show_ad", "show_ad", "click_ad",
                "play_finish"), events());
    }

    @Test
    public void rewardVideoClosedBeforeTheEndFailsTheReward() {
        IRewardVideoAd ad = showRewardVideo();
        // Closed after 1000 ms, before the end, so the reward fails; the ad is ready again 2000 ms
        // after the close.
        idle(1000);
        tap(dialog(), "Close");
        idle(500);
        assertEquals(Arrays.asList("show shop", "close shop", "reward failed"), listener.calls);
        assertFalse(ad.isReady());
        idle(1500);
        assertEquals(true, ad.isReady());
    }

    @Test
    public void guideToastShowsOnlyWhenTheFlagIsStored() {
        showRewardVideo();
        assertNull(ShadowToast.getTextOfLatestToast());

        // With "adguide" stored true in the ZeusStorageManager preferences, the next show also
        // shows the guide text as a toast; the first show above, without the flag, shows none.
        activity.getSharedPreferences(ZeusStorageManager.PREFERENCES_NAME, 0).edit().putBoolean("adguide", true).apply();
        showRewardVideo();
        assertEquals("观看完整视频获得奖励！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fullScreenVideoPlaysToTheEndAndReloadsAfterClose() {
        IFullScreenVideoAd ad = startedPlugin().getFullScreenVideoAd(activity, "fullscreen_pos");
        ad.setAdListener(listener);
        ad.load(loads);
        idle(0);
        // 5000 ms lets the video end; "video start" comes before "show level".
        ad.show(activity, "level");
        idle(5000);
        tap(dialog(), "fullscreen video fullscreen_pos");
        tap(dialog(), "Close");
        assertEquals(Arrays.asList("loaded"), loads.calls);
        // A fullscreen video has no reward callback even though it played to the end.
        assertEquals(Arrays.asList("video start", "show level", "video finish", "click level", "close level"),
                listener.calls);
        idle(2000);
        assertEquals(2, count(events(), "sdk_request_ad"));
    }

    @Test
    public void loadAfterTheTimeoutAnswersTheListenerStillWaiting() {
        GdtAd plugin = startedPlugin();
        IRewardVideoAd reward = plugin.getRewardVideoAd(activity, "reward_pos");
        // Each answer is dropped right after its own load, while it is still at the head of the
        // queue.
        reward.load(loads);
        loseTheSdkAnswer();
        IFullScreenVideoAd fullScreen = plugin.getFullScreenVideoAd(activity, "fullscreen_pos");
        fullScreen.load(loads);
        loseTheSdkAnswer();
        // At 8000 ms both loads time out, in the order they were made; the new loads then request
        // again and both succeed.
        idle(8000);
        reward.load(loads);
        fullScreen.load(loads);
        idle(0);
        assertEquals(Arrays.asList("error -1 gdt video ad load timeout", "error -1 gdt fullscreen video ad load timeout",
                "loaded", "loaded"), loads.calls);
    }
}
