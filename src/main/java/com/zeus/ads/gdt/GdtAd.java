/*
 * Adapts the GDT ad SDK to the plugin interface. init reads the app id and parameter version from
 * the init map, then starts the SDK at once if the privacy policy is already agreed, or later when
 * onPrivacyPolicyAgree is called back. initGdtAd runs the SDK start at most once, guarded by
 * mInit. Each get*Ad factory returns null until that start has run, or when its activity, position
 * id or the app id is missing; otherwise it returns a new wrapper for that format.
 * personalizedSwitch forwards the user's choice to the SDK only after start.
 */
package com.zeus.ads.gdt;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.managers.setting.GlobalSetting;
import com.zeus.ads.api.banner.IBannerAd;
import com.zeus.ads.api.fullscreenvideo.IFullScreenVideoAd;
import com.zeus.ads.api.interstitial.IInterstitialAd;
import com.zeus.ads.api.nativead.INativeAd;
import com.zeus.ads.api.plugin.AdPlatform;
import com.zeus.ads.api.plugin.AdType;
import com.zeus.ads.api.plugin.IAdPluginAdapter;
import com.zeus.ads.api.reward.IRewardVideoAd;
import com.zeus.ads.api.splash.ISplashAd;
import com.zeus.core.impl.ZeusSDK;
import com.zeus.core.impl.base.PersonalizedSwitchListener;
import com.zeus.core.impl.base.PrivatePolicyCallback;
import com.zeus.log.api.LogUtils;

import java.util.Map;

public class GdtAd extends IAdPluginAdapter implements PrivatePolicyCallback, PersonalizedSwitchListener {
    private final static String TAG = GdtAd.class.getName();

    /**
     * Read from the init map; every factory refuses to build an ad while it is null or empty.
     */
    private String mAppId;
    private String mVersion;
    /**
     * Set true as soon as initGdtAd begins, before the SDK reports start success or failure, so a
     * failed start still counts as initialized and is never retried.
     */
    private boolean mInit;

    @Override
    public AdPlatform getAdPlatform() {
        return AdPlatform.GDT_AD;
    }

    @Override
    public void init(Context context, Map<String, String> initInfo) {
        LogUtils.i(TAG,"[gdt plugin init] version=v4.0.0");
        // This default survives only when initInfo is null; otherwise both fields take the map's
        // values, which are null for absent keys.
        mVersion = "v1";
        if (initInfo != null) {
            mAppId = initInfo.get("adAppId");
            mVersion = initInfo.get("adParamVersion");
        }
        LogUtils.d(TAG, "[gdt params appId] " + mAppId);
        LogUtils.d(TAG, "[gdt params version] " + mVersion);

        // Without consent nothing starts here; the SDK is started later through the
        // PrivatePolicyCallback hook below.
        if (ZeusSDK.getInstance().isAgreePrivacyPolicy()) {
            onPrivacyPolicyAgree();
        }
    }

    @Override
    public void onPrivacyPolicyAgree() {
        // init does not store its context, so the callback path takes the context from ZeusSDK
        // instead.
        Context context = ZeusSDK.getInstance().getContext();
        initGdtAd(context);
    }

    private void initGdtAd(Context context) {
        // Both init and the consent callback can reach this point; the flag keeps the GDT start
        // sequence to a single run.
        if (!mInit) {
            mInit = true;

            // 广点通初始化
            GDTAdSdk.initWithoutStart(context, mAppId);
            // The start outcome is only logged; mInit is already true, so ad requests go ahead
            // whichever callback fires.
            GDTAdSdk.start(new GDTAdSdk.OnStartListener() {
                @Override
                public void onStartSuccess() {
                    LogUtils.i(TAG, "[gdt ad sdk init] onStartSuccess");
                }

                @Override
                public void onStartFailed(Exception e) {
                    LogUtils.e(TAG, "[gdt ad sdk init] onStartFailed:" + e.getMessage());
                }
            });
            GlobalSetting.setChannel(9);
        }
    }

    @Override
    public boolean isSupport(AdType adType) {
        return adType == AdType.SPLASH
                || adType == AdType.BANNER
                || adType == AdType.INTERSTITIAL
                || adType == AdType.NATIVE_INTERSTITIAL
                || adType == AdType.NATIVE
                || adType == AdType.VIDEO
                || adType == AdType.FULLSCREEN_VIDEO;
    }

    @Override
    public void personalizedSwitch(boolean isOpen) {
        // Before SDK start the choice is dropped rather than stored, so a switch made before
        // consent has no effect unless it is sent again.
        if (mInit) {
            // 广点通个性化广告开关，参数 0是个性化广告，1是非个性化广告
            GlobalSetting.setPersonalizedState(isOpen ? 0 : 1);
        }
    }

    @Override
    public ISplashAd getSplashAd(Activity activity, String posId, String title, String desc, String scene) {
        LogUtils.d(TAG,"[getSplashAd] activity=" + activity + ",posId=" + posId + ",title=" + title + ",desc=" + desc + ",scene=" + scene);

        // Same pattern in every factory: null before SDK start, null on missing inputs, otherwise
        // a fresh wrapper on each call.
        if (!mInit) {
            return null;
        }

        // Splash is the only format here that also rejects an empty scene.
        if (activity == null || TextUtils.isEmpty(posId) || TextUtils.isEmpty(mAppId) || TextUtils.isEmpty(scene)) {
            return null;
        }
        return new GdtSplashAd(activity, posId, scene, title, desc);
    }

    @Override
    public IBannerAd getBannerAd(Activity activity, String posId) {
        LogUtils.d(TAG,"[getBannerAd] activity=" + activity + ",posId=" + posId);
        if (!mInit) {
            return null;
        }

        if (activity == null || TextUtils.isEmpty(mAppId) || TextUtils.isEmpty(posId)) {
            return null;
        }
        return new GdtBannerAd(activity, posId);
    }

    @Override
    public IInterstitialAd getInterstitialAd(Activity activity, String posId) {
        LogUtils.d(TAG,"[getInterstitialAd] activity=" + activity + ",posId=" + posId);
        if (!mInit) {
            return null;
        }

        if (activity == null || TextUtils.isEmpty(mAppId) || TextUtils.isEmpty(posId)) {
            return null;
        }
        return new GdtInterstitialAd(activity, posId);
    }

    @Override
    public IInterstitialAd getNativeInterstitialAd(Activity activity, String posId) {
        LogUtils.d(TAG,"[getNativeInterstitialAd] activity=" + activity + ",posId=" + posId);
        if (!mInit) {
            return null;
        }

        if (activity == null || TextUtils.isEmpty(mAppId) || TextUtils.isEmpty(posId)) {
            return null;
        }
        return new GdtNativeInterstitialAd(activity, posId);
    }

    @Override
    public IRewardVideoAd getRewardVideoAd(Activity activity, String posId) {
        LogUtils.d(TAG,"[getRewardVideoAd] activity=" + activity + ",posId=" + posId);
        if (!mInit) {
            return null;
        }

        if (activity == null || TextUtils.isEmpty(mAppId) || TextUtils.isEmpty(posId)) {
            return null;
        }
        return new GdtVideoAd(activity, posId);
    }

    @Override
    public IFullScreenVideoAd getFullScreenVideoAd(Activity activity, String posId) {
        LogUtils.d(TAG,"[IFullScreenVideoAd] activity=" + activity + ",posId=" + posId);
        if (!mInit) {
            return null;
        }

        if (activity == null || TextUtils.isEmpty(mAppId) || TextUtils.isEmpty(posId)) {
            return null;
        }
        // Full-screen video requests are served by the interstitial-video wrapper.
        return new GdtInterstitialVideoAd(activity, posId);
    }

    @Override
    public INativeAd getNativeAd(Activity activity, String posId) {
        LogUtils.d(TAG,"[getNativeAd] activity=" + activity + ",posId=" + posId);
        if (!mInit) {
            return null;
        }

        if (activity == null || TextUtils.isEmpty(mAppId) || TextUtils.isEmpty(posId)) {
            return null;
        }
        return new GdtNativeAd(activity, posId);
    }

    @Override
    public void destroy() {

    }
}
