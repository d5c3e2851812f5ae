/*
 * Checks the native express ad. It is shown centred in the host container; click and close report
 * with the show scene; hide removes it and triggers a reload; the ad's own Close reports close
 * only once; and a load made after the timeout takes over the late SDK answer.
 */
package com.zeus.ads.gdt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.Gravity;
import android.widget.FrameLayout;

import com.qq.e.ads.nativ.NativeExpressADView;
import com.zeus.ads.api.nativead.INativeAd;

import org.junit.Test;

import java.util.Arrays;

public class NativeAdTest extends AdTestBase {

    /**
     * Loads and settles before show, so show has a ready ad to place.
     */
    private INativeAd showNative() {
        INativeAd ad = startedPlugin().getNativeAd(activity, "native_pos");
        ad.setAdListener(listener);
        ad.load(loads);
        idle(0);
        ad.show(activity, container, "menu");
        idle(0);
        return ad;
    }

    @Test
    public void nativeAdShowsCentredAndReloadsAfterHide() {
        INativeAd ad = showNative();
        assertTrue(container.getChildAt(0) instanceof NativeExpressADView);
        // The ad view is added with centred FrameLayout params.
        assertEquals(Gravity.CENTER, ((FrameLayout.LayoutParams) container.getChildAt(0).getLayoutParams()).gravity);
        tap(container, "native native_pos");
        ad.hide();
        // hide removes the view at once and reports close, and a second sdk_request_ad follows
        // within 2000 ms.
        assertEquals(0, container.getChildCount());
        assertEquals(Arrays.asList("loaded"), loads.calls);
        assertEquals(Arrays.asList("show menu", "click menu", "close menu"), listener.calls);
        idle(2000);
        assertEquals(2, count(events(), "sdk_request_ad"));
    }

    @Test
    public void ownCloseReportsCloseOnce() {
        INativeAd ad = showNative();
        tap(container, "Close");
        // hide after the ad's own Close adds no second close.
        ad.hide();
        assertEquals(Arrays.asList("show menu", "close menu"), listener.calls);
    }

    @Test
    public void loadAfterTheTimeoutAnswersTheListenerStillWaiting() {
        INativeAd ad = startedPlugin().getNativeAd(activity, "native_pos");
        ad.load(loads);
        Runnable lateAnswer = loseTheSdkAnswer();
        // At 8000 ms the first listener gets the timeout while the answer is still held back.
        idle(8000);
        Recorder second = new Recorder();
        ad.load(second);
        // The late answer goes only to the listener still waiting, so the first listener is not
        // told "loaded" and the ad becomes ready.
        lateAnswer.run();
        idle(0);
        assertEquals(Arrays.asList("error -1 gdt native ad load timeout"), loads.calls);
        assertEquals(Arrays.asList("loaded"), second.calls);
        assertTrue(ad.isReady());
    }
}
