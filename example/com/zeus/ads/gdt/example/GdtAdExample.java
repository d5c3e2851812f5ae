/*
 * Drives the GDT plug-in end to end under Robolectric, the way a host app would, and prints every
 * listener callback to standard output instead of asserting anything. run() builds one activity
 * with a FrameLayout container, starts ZeusSDK and the plug-in with privacy agreed, then takes
 * splash, banner, both interstitial kinds, reward video, fullscreen video and native ad in turn
 * through get, listen, load, show and destroy. The main looper is paused, so time moves only
 * inside runFor, and every SDK answer and timed close arrives there. Ads shown in a dialog are
 * dismissed by tapClose, which searches the latest dialog for a view labelled "Close".
 */
package com.zeus.ads.gdt.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zeus.ads.api.banner.IBannerAd;
import com.zeus.ads.api.banner.IBannerAdListener;
import com.zeus.ads.api.fullscreenvideo.IFullScreenVideoAd;
import com.zeus.ads.api.fullscreenvideo.IFullScreenVideoAdListener;
import com.zeus.ads.api.interstitial.IInterstitialAd;
import com.zeus.ads.api.interstitial.IInterstitialAdListener;
import com.zeus.ads.api.nativead.INativeAd;
import com.zeus.ads.api.nativead.INativeAdListener;
import com.zeus.ads.api.plugin.AdPlatform;
import com.zeus.ads.api.plugin.OnAdLoadListener;
import com.zeus.ads.api.reward.IRewardVideoAd;
import com.zeus.ads.api.reward.IRewardVideoAdListener;
import com.zeus.ads.api.splash.ISplashAd;
import com.zeus.ads.api.splash.ISplashAdListener;
import com.zeus.ads.gdt.GdtAd;
import com.zeus.core.impl.ZeusSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/**
 * Does the host's part: starts the plug-in, then gets, loads, shows and destroys each ad type,
 * printing every callback. Where an ad waits for the user to close it, the example taps Close.
 */
@RunWith(RobolectricTestRunner.class)
public class GdtAdExample {

    @Test
    public void run() {
        // Sends Robolectric's log to stdout, so the plug-in's own log lines appear between the
        // Printer lines.
        ShadowLog.stream = System.out;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);

        // SDK init and the privacy flag must come before the plug-in's init: GdtAdTest shows that
        // without agreement the plug-in does not start and every factory returns null.
        ZeusSDK.getInstance().init(activity);
        ZeusSDK.getInstance().setAgreePrivacyPolicy(true);
        GdtAd gdtAd = new GdtAd();
        Map<String, String> initInfo = new HashMap<>();
        // The same two init keys, app id and param version, are used by AdTestBase.plugin.
        initInfo.put("adAppId", "1110000000");
        initInfo.put("adParamVersion", "v1");
        gdtAd.init(activity, initInfo);
        gdtAd.onPrivacyPolicyAgree();
        // Once the plug-in has started, GdtAdTest shows personalizedSwitch(true) leaves the SDK's
        // personalized state at 0.
        gdtAd.personalizedSwitch(true);
        // One second lets the start callback, posted to the main looper, run before any ad is
        // requested.
        runFor(1);

        // The splash factory returns null for an empty scene; the title and description fill the
        // header shown while the ad loads.
        ISplashAd splash = gdtAd.getSplashAd(activity, "splash_pos", "Example game", "A game with ads", "launch");
        splash.setAdListener(new Printer("splash"));
        splash.show(activity, container, 0, "launch");
        // Six seconds covers both the fill and the close: SplashAdTest sees the close within 5000
        // ms of the fill.
        runFor(6);
        splash.destroy();
        // Clears the splash views so that the banner becomes the container's only child.
        container.removeAllViews();

        IBannerAd banner = gdtAd.getBannerAd(activity, "banner_pos");
        banner.setAdListener(new Printer("banner"));
        // A banner has no separate load step, because show both requests the ad and places it in
        // the container.
        banner.show(activity, container, "home");
        runFor(1);
        banner.destroy();

        IInterstitialAd interstitial = gdtAd.getInterstitialAd(activity, "interstitial_pos");
        // Both interstitial kinds share IInterstitialAd, so one helper covers them both.
        showAndClose(activity, interstitial, new Printer("interstitial"));
        IInterstitialAd nativeInterstitial = gdtAd.getNativeInterstitialAd(activity, "native_interstitial_pos");
        showAndClose(activity, nativeInterstitial, new Printer("native interstitial"));

        IRewardVideoAd reward = gdtAd.getRewardVideoAd(activity, "reward_video_pos");
        Printer rewardPrinter = new Printer("reward video");
        reward.setAdListener(rewardPrinter);
        // One Printer serves as both the ad listener and the load listener, so load results and
        // show callbacks print under the same label.
        reward.load(rewardPrinter);
        runFor(1);
        reward.show(activity, "shop");
        // Six seconds lets the video reach its end, which VideoAdTest reaches after 5000 ms, so
        // the reward is earned before Close is tapped.
        runFor(6);
        // getLatestDialog assumes the ad is showing in a dialog; with no dialog shown, this line
        // throws a NullPointerException.
        tapClose(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // Three seconds after Close lets the close and reward callbacks run, along with the reload
        // the tests see within 2000 ms.
        runFor(3);
        reward.destroy();

        IFullScreenVideoAd fullScreen = gdtAd.getFullScreenVideoAd(activity, "fullscreen_video_pos");
        Printer fullScreenPrinter = new Printer("fullscreen video");
        fullScreen.setAdListener(fullScreenPrinter);
        fullScreen.load(fullScreenPrinter);
        runFor(1);
        fullScreen.show(activity, "level_start");
        runFor(6);
        tapClose(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        runFor(3);
        fullScreen.destroy();

        INativeAd nativeAd = gdtAd.getNativeAd(activity, "native_pos");
        Printer nativePrinter = new Printer("native");
        nativeAd.setAdListener(nativePrinter);
        nativeAd.load(nativePrinter);
        runFor(1);
        nativeAd.show(activity, container, "menu");
        runFor(1);
        // NativeAdTest shows hide removing the ad view and reporting close; the following three
        // seconds cover the reload.
        nativeAd.hide();
        runFor(3);
        nativeAd.destroy();
    }

    /**
     * Loads, waits a second, then shows with the reward flag set and taps Close after two seconds.
     * InterstitialAdTest shows that a rewarded show pays only after a click, so with no click here
     * the Printer should print onAdRewardFailed.
     */
    private static void showAndClose(Activity activity, IInterstitialAd ad, Printer printer) {
        ad.setAdListener(printer);
        ad.load(printer);
        runFor(1);
        ad.show(activity, "level_end", true);
        runFor(2);
        tapClose(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        runFor(3);
        ad.destroy();
    }

    private static void runFor(int seconds) {
        // idleFor moves the paused looper's clock forward and runs every message falling due in
        // that span, in time order.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * Depth-first search that clicks the first TextView whose text is exactly "Close";
     * contentEquals also matches styled CharSequence text. It returns false when no such view
     * exists, and the callers ignore the result.
     */
    private static boolean tapClose(View view) {
        if (view instanceof TextView && "Close".contentEquals(((TextView) view).getText())) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (tapClose(((ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Implements every ad listener and the load listener, so one instance fits any ad type; mType
     * prefixes each line, as in "[banner] onAdLoaded".
     */
    private static class Printer implements OnAdLoadListener, ISplashAdListener, IBannerAdListener,
            IInterstitialAdListener, IRewardVideoAdListener, IFullScreenVideoAdListener, INativeAdListener {
        private final String mType;

        Printer(String type) {
            mType = type;
        }

        private void print(String callback) {
            System.out.println("[" + mType + "] " + callback);
        }

        @Override
        public void onAdLoaded() {
            print("onAdLoaded");
        }

        @Override
        public void onAdError(int code, String msg) {
            print("onAdError code=" + code + ",msg=" + msg);
        }

        @Override
        public void onAdShow(AdPlatform platform, String scene) {
            print("onAdShow " + platform + " scene=" + scene);
        }

        @Override
        public void onAdClick(AdPlatform platform, String scene) {
            print("onAdClick " + platform + " scene=" + scene);
        }

        @Override
        public void onAdClose(AdPlatform platform, String scene) {
            print("onAdClose " + platform + " scene=" + scene);
        }

        @Override
        public void onAdReward() {
            print("onAdReward");
        }

        @Override
        public void onAdRewardFailed() {
            print("onAdRewardFailed");
        }

        @Override
        public void onVideoPlayStart() {
            print("onVideoPlayStart");
        }

        @Override
        public void onVideoPlayFinish() {
            print("onVideoPlayFinish");
        }
    }
}
