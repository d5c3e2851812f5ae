/*
 * Checks the splash ad. Until the fill, a header with the title and description covers the
 * container; once the ad fills, the header goes GONE and the ad shows in its own view until it
 * closes by itself within 5000 ms. There are also the title fallback, the no-fill error, and
 * destroy before the fill.
 */
package com.zeus.ads.gdt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zeus.ads.api.splash.ISplashAd;

import org.junit.Test;

import java.util.Arrays;

public class SplashAdTest extends AdTestBase {

    private ISplashAd showSplash(String title) {
        ISplashAd splash = startedPlugin().getSplashAd(activity, "splash_pos", title, "Play now", "launch");
        splash.setAdListener(listener);
        // The header is visible before any idle, because the SDK's answer has not yet run.
        splash.show(activity, container, 0, "launch");
        return splash;
    }

    private String text(int id) {
        return ((TextView) container.findViewById(id)).getText().toString();
    }

    @Test
    public void headerFillsTheContainerThenTheAdShowsUntilItCloses() {
        showSplash("My game");
        View header = container.findViewById(R.id.zeus_ads_gdt_splash_logo_view);
        assertEquals(View.VISIBLE, header.getVisibility());
        assertEquals("My game", text(R.id.zeus_ads_gdt_splash_title));
        assertEquals("Play now", text(R.id.zeus_ads_gdt_splash_desc));

        idle(0);
        // The fill hides the header.
        assertEquals(View.GONE, header.getVisibility());
        ViewGroup adContainer = container.findViewById(R.id.zeus_ads_gdt_splash_container);
        tap(adContainer, "splash splash_pos");
        // 5000 ms lets the splash close by itself after the click.
        idle(5000);
        assertEquals(Arrays.asList("loaded", "show launch", "click launch", "close launch"), listener.calls);
        // Unlike the banner, the splash logs sdk_request_ad before its result.
        assertEquals(Arrays.asList("sdk_request_ad", "sdk_request_ad_success", "show_ad", "click_ad"), events());
    }

    @Test
    public void emptyTitleFallsBackToTheAppName() {
        showSplash("");
        // An empty title falls back to the app name, which is "GDT Ads" under the test setup.
        assertEquals("GDT Ads", text(R.id.zeus_ads_gdt_splash_title));
    }

    @Test
    public void noAdReportsTheError() {
        dropNetwork();
        showSplash("My game");
        idle(0);
        assertEquals(1, listener.calls.size());
        assertTrue(listener.calls.get(0), listener.calls.get(0).startsWith("error "));
        assertEquals(Arrays.asList("sdk_request_ad", "sdk_request_ad_failed"), events());
    }

    @Test
    public void destroyBeforeTheFillShowsNothing() {
        // Destroyed before the first idle: after 6000 ms the ad view is still empty and no
        // callback has come.
        showSplash("My game").destroy();
        idle(6000);
        ViewGroup adContainer = container.findViewById(R.id.zeus_ads_gdt_splash_container);
        assertNotNull(adContainer);
        assertEquals(0, adContainer.getChildCount());
        assertTrue(listener.calls.isEmpty());
    }
}
