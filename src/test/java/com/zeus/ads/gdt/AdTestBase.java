/*
 * Shared fixture for the plug-in tests. Each test gets a fresh Robolectric activity with a
 * FrameLayout container and an initialized ZeusSDK, then starts a GdtAd through plugin or
 * startedPlugin. Two Recorders turn callbacks into short strings: listener for ad listeners and
 * loads for load listeners, so tests can compare whole call sequences. Time moves only through
 * idle on the paused main looper. loseTheSdkAnswer and dropNetwork stage failures, events reads
 * the analytics log, and tap and findText act as the user.
 */
package com.zeus.ads.gdt;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.qq.e.comm.managers.PlaceholderAd;
import com.zeus.ads.api.banner.IBannerAdListener;
import com.zeus.ads.api.fullscreenvideo.IFullScreenVideoAdListener;
import com.zeus.ads.api.interstitial.IInterstitialAdListener;
import com.zeus.ads.api.nativead.INativeAdListener;
import com.zeus.ads.api.plugin.AdPlatform;
import com.zeus.ads.api.plugin.OnAdLoadListener;
import com.zeus.ads.api.reward.IRewardVideoAdListener;
import com.zeus.ads.api.splash.ISplashAdListener;
import com.zeus.ads.impl.analytics.api.ZeusAdsAnalytics;
import com.zeus.core.impl.ZeusSDK;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Starts the plug-in the way the host does and records what the host would see.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AdTestBase {
    /**
     * Passed by startedPlugin; GdtAdTest passes null through plugin instead to check the
     * missing-id case.
     */
    static final String APP_ID = "1110000000";

    Activity activity;
    FrameLayout container;
    /**
     * Ad-listener callbacks go to listener and load-listener callbacks to loads, so a test can
     * tell which path reported a result.
     */
    final Recorder listener = new Recorder();
    final Recorder loads = new Recorder();

    @Before
    public void setUpHost() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        container = new FrameLayout(activity);
        activity.setContentView(container);
        // Runs before each test; the privacy flag is left to plugin, so each test picks its own.
        ZeusSDK.getInstance().init(activity);
    }

    GdtAd startedPlugin() {
        return plugin(true, APP_ID);
    }

    GdtAd plugin(boolean agreed, String appId) {
        // Must be set before init: with false, GdtAdTest sees no start until onPrivacyPolicyAgree
        // is called.
        ZeusSDK.getInstance().setAgreePrivacyPolicy(agreed);
        GdtAd gdtAd = new GdtAd();
        Map<String, String> initInfo = new HashMap<>();
        initInfo.put("adAppId", appId);
        initInfo.put("adParamVersion", "v1");
        gdtAd.init(activity, initInfo);
        // idle(0) runs the messages already due, so the start callback has run before the plug-in
        // is returned.
        idle(0);
        return gdtAd;
    }

    static void idle(long millis) {
        // Runs only what falls due within the given time; tests step idle(7999) then idle(1) to
        // land on either side of the 8-second load timeout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Drops the ad SDK's answer to the request just sent, as if it never came, and returns it.
     */
    static Runnable loseTheSdkAnswer() {
        MessageQueue queue = Looper.getMainLooper().getQueue();
        // mMessages is the head of the queue, the message due soonest, so this must be called
        // straight after a load and before any idle, while the SDK's answer is still first.
        Message answer = ReflectionHelpers.getField(queue, "mMessages");
        // Checks that the head came from PlaceholderAd or one of its nested classes (their names
        // start with its name), so no unrelated message is dropped.
        assertTrue(answer.getCallback().getClass().getName().startsWith(PlaceholderAd.class.getName()));
        // Unlinks the head by making its successor the new head; the returned Runnable can later
        // deliver the answer late, as NativeAdTest does.
        ReflectionHelpers.setField(queue, "mMessages", ReflectionHelpers.getField(answer, "next"));
        return answer.getCallback();
    }

    void dropNetwork() {
        // With no active network, InterstitialAdTest sees load fail with no request and no
        // analytics event.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /**
     * The analytics events logged so far, by name.
     */
    static List<String> events() {
        List<String> names = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(ZeusAdsAnalytics.class.getName())) {
            // Keeps only the event name: a message containing "eventName=show_ad," becomes
            // "show_ad"; a message without that pattern is kept whole.
            names.add(item.msg.replaceAll(".*eventName=([a-z_]+),.*", "$1"));
        }
        return names;
    }

    /**
     * Counts exact matches, for events that may repeat, such as sdk_request_ad after a reload.
     */
    static int count(List<String> items, String item) {
        int count = 0;
        for (String each : items) {
            count += each.equals(item) ? 1 : 0;
        }
        return count;
    }

    /**
     * The window of the dialog shown last.
     */
    static View dialog() {
        // Throws a NullPointerException when no dialog has been shown.
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /**
     * Taps the first view under root whose text starts with the given words, as the user would.
     */
    static void tap(View root, String text) {
        // Matches by prefix, so a label that goes on past the given words still matches; no match
        // fails the test rather than silently clicking nothing.
        View view = findText(root, text);
        if (view == null) {
            throw new AssertionError("no view shows " + text);
        }
        view.performClick();
        // Runs the work posted by the click before the test checks callbacks.
        idle(0);
    }

    /**
     * Pre-order depth-first search: root is checked first, then its children in index order;
     * returns null when nothing matches.
     */
    static View findText(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().startsWith(text)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Keeps only the scene, not the platform: onAdShow(platform, "home") is recorded as "show
     * home", and onAdError(-1, "x") as "error -1 x".
     */
    static class Recorder implements OnAdLoadListener, ISplashAdListener, IBannerAdListener, IInterstitialAdListener,
            IRewardVideoAdListener, IFullScreenVideoAdListener, INativeAdListener {
        final List<String> calls = new ArrayList<>();

        @Override
        public void onAdLoaded() {
            calls.add("loaded");
        }

        @Override
        public void onAdError(int code, String msg) {
            calls.add("error " + code + " " + msg);
        }

        @Override
        public void onAdShow(AdPlatform platform, String scene) {
            calls.add("show " + scene);
        }

        @Override
        public void onAdClick(AdPlatform platform, String scene) {
            calls.add("click " + scene);
        }

        @Override
        public void onAdClose(AdPlatform platform, String scene) {
            calls.add("close " + scene);
        }

        @Override
        public void onAdReward() {
            calls.add("reward");
        }

        @Override
        public void onAdRewardFailed() {
            calls.add("reward failed");
        }

        @Override
        public void onVideoPlayStart() {
            calls.add("video start");
        }

        @Override
        public void onVideoPlayFinish() {
            calls.add("video finish");
        }
    }
}
