/*
 * Checks the native interstitial shown in the plug-in's own GdtNativeInterstitialAdDialog. That
 * dialog holds a white frame with the ad container and a close button that appears once the ad has
 * filled. A second tap on the button has no further effect; a rewarded show after a click pays; a
 * reload follows. A clicked video ad hides the dialog until its page closes, and a load after the
 * timeout recovers.
 */
package com.zeus.ads.gdt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zeus.ads.api.interstitial.IInterstitialAd;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

public class NativeInterstitialAdTest extends AdTestBase {

    /**
     * Returns the dialog right after show, before any idle, so a test can see the state before the
     * fill.
     */
    private Dialog show(String posId) {
        IInterstitialAd ad = startedPlugin().getNativeInterstitialAd(activity, posId);
        ad.setAdListener(listener);
        ad.load(loads);
        idle(0);
        ad.show(activity, "pause", true);
        return ShadowDialog.getLatestDialog();
    }

    /**
     * The plug-in's own frame: white, holding the ad's container and the close button.
     */
    private static ViewGroup frame(Dialog dialog) {
        // The content view's first child is the plug-in's frame; in the test below, index 1 of
        // that frame is the close button.
        return (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void dialogShowsTheAdAndItsCloseButtonClosesOnce() {
        Dialog dialog = show("native_pos");
        assertTrue(dialog instanceof GdtNativeInterstitialAdDialog);
        assertTrue(dialog.isShowing());
        ViewGroup frame = frame(dialog);
        assertEquals(0xFFFFFFFF, ((ColorDrawable) frame.getBackground()).getColor());
        ImageView closeButton = (ImageView) frame.getChildAt(1);
        // The button stays GONE until idle(0) runs the fill.
        assertEquals(View.GONE, closeButton.getVisibility());

        idle(0);
        assertEquals(View.VISIBLE, closeButton.getVisibility());
        tap(frame, "native native_pos");
        closeButton.performClick();
        // The second click reports nothing more: close appears once in the calls.
        closeButton.performClick();
        assertFalse(dialog.isShowing());
        idle(500);
        assertEquals(Arrays.asList("loaded"), loads.calls);
        assertEquals(Arrays.asList("show pause", "click pause", "close pause", "reward"), listener.calls);
        idle(1500);
        assertEquals(2, count(events(), "sdk_request_ad"));
    }

    @Test
    public void clickedVideoAdHidesTheDialogUntilItsPageCloses() {
        Dialog dialog = show("native_video_pos");
        idle(0);
        // The "native_video_pos" pos id gives a video ad; after the click, the dialog is hidden
        // within 600 ms and shown again by 3000 ms.
        tap(frame(dialog), "native video native_video_pos");
        idle(600);
        assertFalse(dialog.isShowing());
        idle(2400);
        assertTrue(dialog.isShowing());
    }

    @Test
    public void loadAfterTheTimeoutAnswersTheListenerStillWaiting() {
        IInterstitialAd ad = startedPlugin().getNativeInterstitialAd(activity, "native_pos");
        ad.load(loads);
        loseTheSdkAnswer();
        idle(8000);
        // Once the first load has timed out, a new load requests again and succeeds.
        ad.load(loads);
        idle(0);
        assertEquals(Arrays.asList("error -1 gdt native interstitial ad load timeout", "loaded"), loads.calls);
    }
}
