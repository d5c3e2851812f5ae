/*
 * Checks the banner through the host API. Show alone loads the ad and puts a UnifiedBannerView in
 * the container; clicks report with the show scene; no network yields one error; and close is
 * reported only after exposure and only once, whether it comes from hide or from the ad's own
 * Close.
 */
package com.zeus.ads.gdt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.qq.e.ads.banner2.UnifiedBannerView;
import com.zeus.ads.api.banner.IBannerAd;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

public class BannerAdTest extends AdTestBase {

    /**
     * No load call: show requests the ad itself, which is why banner events contain no
     * sdk_request_ad.
     */
    private IBannerAd showBanner() {
        IBannerAd banner = startedPlugin().getBannerAd(activity, "banner_pos");
        banner.setAdListener(listener);
        banner.show(activity, container, "home");
        return banner;
    }

    @Test
    public void bannerShowsInTheContainerAndReportsItsClick() {
        showBanner();
        idle(0);
        assertTrue(container.getChildAt(0) instanceof UnifiedBannerView);
        // The SDK's test view labels itself "banner " plus the pos id.
        tap(container, "banner banner_pos");
        assertEquals(Arrays.asList("loaded", "show home", "click home"), listener.calls);
        assertEquals(Arrays.asList("sdk_request_ad_success", "show_ad", "click_ad"), events());
    }

    @Test
    public void noAdReportsTheErrorAndItsEvent() {
        dropNetwork();
        showBanner();
        idle(0);
        assertEquals(1, listener.calls.size());
        assertTrue(listener.calls.get(0), listener.calls.get(0).startsWith("error "));
        assertEquals(Collections.singletonList("sdk_request_ad_failed"), events());
    }

    @Test
    public void hideReportsCloseOnlyAfterExposureAndOnce() {
        // Hidden before the fill: even after idle(0), no callback at all arrives, not even loaded.
        showBanner().hide();
        idle(0);
        assertEquals(Collections.emptyList(), listener.calls);

        IBannerAd banner = showBanner();
        idle(0);
        banner.hide();
        // destroy after hide adds no second close.
        banner.destroy();
        assertEquals(Arrays.asList("loaded", "show home", "close home"), listener.calls);
        // hide leaves the container GONE.
        assertEquals(View.GONE, container.getVisibility());
    }

    @Test
    public void ownCloseTearsTheBannerDown() {
        IBannerAd banner = showBanner();
        idle(0);
        tap(container, "Close");
        // After the banner's own Close, destroy reports no second close; the container ends up
        // empty and GONE.
        banner.destroy();
        assertEquals(Arrays.asList("loaded", "show home", "close home"), listener.calls);
        assertEquals(0, container.getChildCount());
        assertEquals(View.GONE, container.getVisibility());
    }
}
