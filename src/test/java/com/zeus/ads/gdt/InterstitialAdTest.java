/*
 * Checks the interstitial's load and show rules. A load made while a request is pending is refused
 * until the 8-second timeout frees it, and a load made once the ad is ready is answered at once
 * without a request. A rewarded show pays only if the ad was clicked. A reload follows a close
 * within two seconds. There is also a no-network load, a show before ready and a load after
 * destroy.
 */
package com.zeus.ads.gdt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zeus.ads.api.interstitial.IInterstitialAd;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collections;

public class InterstitialAdTest extends AdTestBase {

    private IInterstitialAd interstitial() {
        IInterstitialAd ad = startedPlugin().getInterstitialAd(activity, "interstitial_pos");
        ad.setAdListener(listener);
        return ad;
    }

    /**
     * A ready ad: load, then idle(0) delivers the SDK's answer.
     */
    private IInterstitialAd loaded() {
        IInterstitialAd ad = interstitial();
        ad.load(loads);
        idle(0);
        return ad;
    }

    @Test
    public void rewardedShowPaysWhenClickedAndReloadsAfterClose() {
        IInterstitialAd ad = loaded();
        assertTrue(ad.isReady());
        // true asks for a rewarded show; once shown, isReady turns false until the reload.
        ad.show(activity, "level", true);
        idle(0);
        assertFalse(ad.isReady());
        tap(dialog(), "interstitial interstitial_pos");
        tap(dialog(), "Close");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // 500 ms covers the close and reward callbacks, but not the reload: only one
        // sdk_request_ad exists until 2000 ms after the close.
        idle(500);
        assertEquals(Collections.singletonList("loaded"), loads.calls);
        assertEquals(Arrays.asList("show level", "click level", "close level", "reward"), listener.calls);

        assertEquals(1, count(events(), "sdk_request_ad"));
        idle(1500);
        assertEquals(2, count(events(), "sdk_request_ad"));
    }

    @Test
    public void rewardedShowWithoutClickFails() {
        IInterstitialAd ad = loaded();
        ad.show(activity, "level", true);
        idle(0);
        tap(dialog(), "Close");
        idle(500);
        assertEquals(Arrays.asList("show level", "close level", "reward failed"), listener.calls);
    }

    @Test
    public void oneRequestInFlightFreedAfterEightSecondsAndReadyAdAnsweredAtOnce() {
        IInterstitialAd ad = interstitial();
        ad.load(loads);
        loseTheSdkAnswer();
        idle(7999);
        ad.load(loads);
        assertEquals(Collections.singletonList("error -1 gdt interstitial ad is loading"), loads.calls);

        idle(1);
        ad.load(loads);
        idle(0);
        ad.load(loads);
        assertEquals(Arrays.asList("error -1 gdt interstitial ad is loading", "error -1 gdt interstitial ad load timeout",
                "loaded", "loaded"), loads.calls);
        assertEquals(2, count(events(), "sdk_request_ad"));
    }

    @Test
    public void loadWithoutNetworkSendsNoRequest() {
        dropNetwork();
        interstitial().load(loads);
        // The no-network message is passed through unchanged, and no analytics event is logged
        // because nothing was requested.
        assertEquals(Collections.singletonList("error -1 无网络连接"), loads.calls);
        assertEquals(Collections.emptyList(), events());
    }

    @Test
    public void showBeforeReadyAndLoadAfterDestroyAreRefused() {
        IInterstitialAd ad = interstitial();
        // A show before ready reports its error to the ad listener, not to loads.
        ad.show(activity, "level", false);
        assertEquals(Collections.singletonList("error -1 gdt interstitial ad is not ready,please load first."),
                listener.calls);

        ad.destroy();
        // After destroy, load is refused at once with a destroy error.
        ad.load(loads);
        assertEquals(Collections.singletonList("error -1 gdt interstitial ad is destroy"), loads.calls);
    }
}
