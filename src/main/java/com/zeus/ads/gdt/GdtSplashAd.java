/*
 * Shows a GDT splash ad inside a container that the caller supplies. show records the scene and
 * calls init. init logs a request event, inflates a branded layout (app icon, title, description)
 * into the container through addSkipView, then asks SplashAD to fetch the ad without showing it.
 * When onADLoaded arrives, the branding view is hidden and the ad is shown in the inner container
 * of that layout. Every SDK callback is forwarded to the ISplashAdListener and to analytics, so
 * setAdListener must be called before show for the load callbacks to reach anyone.
 */
package com.zeus.ads.gdt;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;
import com.zeus.ads.api.plugin.AdPlatform;
import com.zeus.ads.api.plugin.AdType;
import com.zeus.ads.api.splash.ISplashAd;
import com.zeus.ads.api.splash.ISplashAdListener;
import com.zeus.ads.impl.analytics.api.ZeusAdsAnalytics;
import com.zeus.ads.impl.analytics.api.entity.AdsEventInfo;
import com.zeus.core.impl.utils.AppUtils;
import com.zeus.log.api.LogUtils;

/**
 * 广点通开屏广告
 */
public class GdtSplashAd implements ISplashAd {

    private static final String TAG = GdtSplashAd.class.getName();
    private SplashAD mSplashAD;
    private ISplashAdListener mListener;
    /**
     * Set true by init and cleared by the first onADLoaded or onNoAD, so each request reports at
     * most one sdk_request_ad_success or sdk_request_ad_failed event.
     */
    private boolean mLoadingAd;
    private String mPosId;
    private String mScene;

    /**
     * The inner container found in the inflated layout, not the caller's container; showAd renders
     * the ad into this one, so the ad sits inside the branded layout.
     */
    private ViewGroup mSplashContainer;
    /**
     * The branding block shown while the ad is being fetched; onADLoaded and onADPresent hide it
     * so it does not cover the ad.
     */
    private View mLogoView;

    private String mSplashAdTitle;
    private String mSplashAdDesc;

    /**
     * The activity is used only to look up the app name. An empty title falls back to that name,
     * and an empty or null description becomes "" so setText in addSkipView always gets text. The
     * scene given here is replaced by the one passed to show.
     */
    public GdtSplashAd(Activity activity, String posId, String scene, String splashAdTitle, String splashAdDesc) {
        mPosId = posId;
        mScene = scene;
        mSplashAdTitle = splashAdTitle;
        mSplashAdDesc = splashAdDesc;
        if (TextUtils.isEmpty(mSplashAdTitle)) {
            mSplashAdTitle = AppUtils.getAppName(activity);
        }
        if (TextUtils.isEmpty(mSplashAdDesc)) {
            mSplashAdDesc = "";
        }
    }

    /**
     * The posId parameter goes to SplashAD while analytics events use mPosId; show passes mPosId,
     * so both carry the same id.
     */
    private void init(final Activity activity, ViewGroup container, String posId) {
        LogUtils.d(TAG, "[gdt current splash id] " + posId);
        mLoadingAd = true;
        AdsEventInfo info = new AdsEventInfo();
        info.eventName = "sdk_request_ad";
        info.scene = mScene;
        info.adType = AdType.SPLASH;
        info.adPlat = AdPlatform.GDT_AD;
        info.adPosId = mPosId;
        ZeusAdsAnalytics.adEvent(info);

        // Must run before the SplashAD is created, so that mLogoView and mSplashContainer are set
        // before any callback reads them.
        addSkipView(activity, container);
        mSplashAD = new SplashAD(activity, posId, new SplashADListener() {
            @Override
            public void onADLoaded(long expireTimestamp) {
                LogUtils.d(TAG, "[gdt splash ad onADLoaded] ");
                if (mLoadingAd) {
                    AdsEventInfo info = new AdsEventInfo();
                    info.eventName = "sdk_request_ad_success";
                    info.scene = mScene;
                    info.adType = AdType.SPLASH;
                    info.adPlat = AdPlatform.GDT_AD;
                    info.adPosId = mPosId;
                    ZeusAdsAnalytics.adEvent(info);
                }
                // Cleared after the check, so a second load or error callback for the same request
                // adds no further request event.
                mLoadingAd = false;
                if (mLogoView != null) {
                    mLogoView.setVisibility(View.GONE);
                }

                if (mListener != null) {
                    mListener.onAdLoaded();
                }
                // After destroy, mSplashAD is null, so a load that arrives late shows nothing.
                if (null != mSplashAD && null != mSplashContainer) {
                    //显示开屏广告
                    mSplashAD.showAd(mSplashContainer);
                }
            }

            @Override
            public void onADDismissed() {
                LogUtils.d(TAG, "[gdt splash ad onADDismissed] ");
                if (mListener != null) {
                    mListener.onAdClose(AdPlatform.GDT_AD, mScene);
                }
            }

            @Override
            public void onNoAD(AdError adError) {
                LogUtils.e(TAG, "[gdt splash ad onNoAD] code=" + adError.getErrorCode() + ",msg=" + adError.getErrorMsg());
                // The listener hears about every error, while the failed-request event is logged
                // only while a request is still marked as loading.
                if (mListener != null) {
                    mListener.onAdError(adError.getErrorCode(), adError.getErrorMsg());
                }
                if (mLoadingAd) {
                    AdsEventInfo info = new AdsEventInfo();
                    info.eventName = "sdk_request_ad_failed";
                    info.scene = mScene;
                    info.adType = AdType.SPLASH;
                    info.adPlat = AdPlatform.GDT_AD;
                    info.adPosId = mPosId;
                    info.msg = "code=" + adError.getErrorCode() + ",msg=" + adError.getErrorMsg();
                    ZeusAdsAnalytics.adEvent(info);
                }
                mLoadingAd = false;
            }

            @Override
            public void onADPresent() {
                LogUtils.d(TAG, "[gdt splash ad onADPresent] ");
                // Hides the branding again; this has no effect if onADLoaded already hid it.
                if (mLogoView != null) {
                    mLogoView.setVisibility(View.GONE);
                }
                if (mListener != null) {
                    mListener.onAdShow(AdPlatform.GDT_AD, mScene);
                }

                AdsEventInfo adsEventInfo = new AdsEventInfo();
                adsEventInfo.eventName = "show_ad";
                adsEventInfo.scene = mScene;
                adsEventInfo.adType = AdType.SPLASH;
                adsEventInfo.adPlat = AdPlatform.GDT_AD;
                adsEventInfo.adPosId = mPosId;
                ZeusAdsAnalytics.adEvent(adsEventInfo);
            }

            @Override
            public void onADClicked() {
                LogUtils.d(TAG, "[gdt splash ad onADClicked] ");
                if (mListener != null) {
                    mListener.onAdClick(AdPlatform.GDT_AD, mScene);
                }

                AdsEventInfo adsEventInfo = new AdsEventInfo();
                adsEventInfo.eventName = "click_ad";
                adsEventInfo.scene = mScene;
                adsEventInfo.adType = AdType.SPLASH;
                adsEventInfo.adPlat = AdPlatform.GDT_AD;
                adsEventInfo.adPosId = mPosId;
                ZeusAdsAnalytics.adEvent(adsEventInfo);
            }

            @Override
            public void onADTick(long millisUntilFinished) {
            }

            @Override
            public void onADExposure() {
            }
        }, 5 * 1000);
        mSplashAD.fetchAdOnly();
    }

    /**
     * 需要将跳过按钮设置到视图树中
     */
    private void addSkipView(Activity activity, ViewGroup flSplash) {
        // The layout and its views are looked up by name with getIdentifier in the host app's
        // package, so those resources must exist in the app; the layout is inflated without a
        // parent and gets its layout params only when it is added below.
        View rootView = LayoutInflater.from(activity).inflate(activity.getResources().getIdentifier("zeus_ads_gdt_layout_splash", "layout", activity.getPackageName()), null);
        ImageView splashLogo = rootView.findViewById(activity.getResources().getIdentifier("zeus_ads_gdt_splash_logo", "id", activity.getPackageName()));
        // getApplicationIcon throws if the package cannot be found; the exception is only printed,
        // and the logo keeps whatever image the layout gives it.
        try {
            splashLogo.setImageDrawable(activity.getPackageManager().getApplicationIcon(activity.getPackageName()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        TextView splashTitle = rootView.findViewById(activity.getResources().getIdentifier("zeus_ads_gdt_splash_title", "id", activity.getPackageName()));
        splashTitle.setText(mSplashAdTitle);
        TextView splashDesc = rootView.findViewById(activity.getResources().getIdentifier("zeus_ads_gdt_splash_desc", "id", activity.getPackageName()));
        splashDesc.setText(mSplashAdDesc);
        mLogoView = rootView.findViewById(activity.getResources().getIdentifier("zeus_ads_gdt_splash_logo_view", "id", activity.getPackageName()));
        mLogoView.setVisibility(View.VISIBLE);
        mSplashContainer = rootView.findViewById(activity.getResources().getIdentifier("zeus_ads_gdt_splash_container", "id", activity.getPackageName()));

        // The inflated root has no parent, so it needs its own params; FrameLayout params filling
        // both directions make the branding and the ad cover the whole container.
        ViewGroup.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        flSplash.addView(rootView, params);
    }

    /**
     * Replaces any earlier listener; every callback checks for null, so passing null simply
     * silences them.
     */
    @Override
    public void setAdListener(ISplashAdListener listener) {
        mListener = listener;
    }

    /**
     * Each call runs init again, which inflates another layout into the container and creates a
     * new SplashAD; the location argument is not passed on.
     */
    @Override
    public void show(Activity activity, ViewGroup container, final int location, final String scene) {
        mScene = scene;
        init(activity, container, mPosId);
    }

    /**
     * Only drops the references. Views already added to the container stay there, and callbacks
     * that arrive later find a null listener and a null SplashAD.
     */
    @Override
    public void destroy() {
        mSplashAD = null;
        mListener = null;
    }

}
