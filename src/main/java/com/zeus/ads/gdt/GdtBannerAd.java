/*
 * Wraps a GDT unified banner view for the banner interface. show clears the caller's container,
 * creates the banner view if none exists, attaches it and requests an ad. The SDK listener then
 * reports load, exposure, click, failure and close to the registered IBannerAdListener and sends
 * matching analytics events. mLoadingAd marks an outstanding loadAd call so request success or
 * failure reaches analytics once per call, and mShowing records an exposure so a later destroy can
 * report the close. hide and destroy both tear down the view and container, so the next show
 * builds a new banner view.
 */
package com.zeus.ads.gdt;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.comm.util.AdError;
import com.zeus.ads.api.banner.IBannerAd;
import com.zeus.ads.api.banner.IBannerAdListener;
import com.zeus.ads.api.plugin.AdPlatform;
import com.zeus.ads.api.plugin.AdType;
import com.zeus.ads.impl.analytics.api.ZeusAdsAnalytics;
import com.zeus.ads.impl.analytics.api.entity.AdsEventInfo;
import com.zeus.log.api.LogUtils;

import java.lang.ref.WeakReference;

public class GdtBannerAd implements IBannerAd {

    private final static String TAG = GdtBannerAd.class.getName();

    /**
     * Activity from the latest show, held weakly and used only in destroy to reach the
     * WindowManager.
     */
    private WeakReference<Activity> mWeakReference;

    private IBannerAdListener mListener;
    private ViewGroup mContainer;
    /**
     * Created lazily in init and kept across show calls until destroy nulls it.
     */
    private UnifiedBannerView mBannerAd;

    private String mScene;
    private String mPosId;
    /**
     * True from loadAd until the first result callback; a later receive without a new loadAd call
     * skips the request analytics event.
     */
    private boolean mLoadingAd;
    /**
     * Set by onADExposure; destroy fires onAdClose only while this is true.
     */
    private boolean mShowing;

    /**
     * The activity argument is not kept; the view is built with the activity passed to show.
     */
    public GdtBannerAd(Activity activity, String posId) {
        mPosId = posId;
    }

    @Override
    public void setAdListener(IBannerAdListener listener) {
        this.mListener = listener;
    }

    @Override
    public void setAdScene(String scene) {
        mScene = scene;
    }

    @Override
    public void show(Activity activity, ViewGroup container, String scene) {
        this.mScene = scene;
        this.mShowing = false;
        this.mContainer = container;
        // The container must be non-null here, since it is dereferenced directly, unlike in
        // addContainerView.
        container.removeAllViews();
        init(activity, mPosId);
        loadAd();
    }

    private void init(Activity activity, String id) {
        mWeakReference = new WeakReference<>(activity);
        // An existing view is reused, so repeated show calls without destroy just reattach and
        // reload it.
        if (mBannerAd == null) {
            mBannerAd = new UnifiedBannerView(activity, id, mUnifiedBannerADListener);
            mBannerAd.setRefresh(20);
        }
        addContainerView();
    }

    private void addContainerView() {
        if (mContainer != null && mBannerAd != null) {
            // Clearing first keeps exactly one child, so the re-adds on receive and exposure never
            // duplicate the view.
            mContainer.removeAllViews();
            mContainer.addView(mBannerAd);
            mContainer.setVisibility(View.VISIBLE);
        }
    }

    public void loadAd() {
        if (mBannerAd != null) {
            LogUtils.d(TAG, "[gdt current banner id] " + mPosId);
            mLoadingAd = true;
            mBannerAd.loadAD();
        }
    }

    @Override
    public void hide() {
        // Hiding is a full teardown with no hidden state to resume from; the next show creates a
        // new view.
        destroy();
    }

    @Override
    public void destroy() {
        // Close is reported only for a banner that was exposed; a banner destroyed before exposure
        // reports nothing.
        if (mShowing) {
            mShowing = false;
            if (mListener != null) {
                mListener.onAdClose(AdPlatform.GDT_AD, mScene);
            }
        }

        if (mBannerAd != null) {
            mBannerAd.setVisibility(View.GONE);
            mBannerAd.destroy();
            mBannerAd = null;
        }

        if (mContainer != null) {
            mContainer.setVisibility(View.GONE);
            mContainer.removeAllViews();

            // Also detaches a container that was added straight to the window; any exception from
            // removeView is caught and printed so the teardown still finishes.
            if (mWeakReference != null && mWeakReference.get() != null) {
                WindowManager windowManager = (WindowManager) mWeakReference.get().getSystemService(Context.WINDOW_SERVICE);
                if(windowManager != null){
                    try{
                        if(mContainer.getParent()!=null){
                            windowManager.removeView(mContainer);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }

            mContainer = null;
        }

        if (mWeakReference != null) {
            mWeakReference.clear();
            mWeakReference = null;
        }
    }

    private UnifiedBannerADListener mUnifiedBannerADListener = new UnifiedBannerADListener() {
        @Override
        public void onADReceive() {
            LogUtils.d(TAG, "[gdt banner ad onADReceive] ");
            if (mListener != null) {
                mListener.onAdLoaded();
            }
            // Only the first receive after loadAd counts as a request success, but the listener
            // hears onAdLoaded on every receive.
            if (mLoadingAd) {
                AdsEventInfo adsEventInfo = new AdsEventInfo();
                adsEventInfo.eventName = "sdk_request_ad_success";
                adsEventInfo.scene = mScene;
                adsEventInfo.adType = AdType.BANNER;
                adsEventInfo.adPlat = AdPlatform.GDT_AD;
                adsEventInfo.adPosId = mPosId;
                ZeusAdsAnalytics.adEvent(adsEventInfo);
            }

            mLoadingAd = false;
            // After destroy mContainer is null, so a late callback makes this a no-op.
            addContainerView();
        }

        @Override
        public void onADExposure() {
            LogUtils.d(TAG, "[gdt banner ad onADExposure] ");

            // Marks the banner as visible so that a later hide or destroy reports the close to the
            // listener.
            mShowing = true;
            addContainerView();
            if (mListener != null) {
                mListener.onAdShow(AdPlatform.GDT_AD, mScene);
            }

            AdsEventInfo adsEventInfo = new AdsEventInfo();
            adsEventInfo.eventName = "show_ad";
            adsEventInfo.scene = mScene;
            adsEventInfo.adType = AdType.BANNER;
            adsEventInfo.adPlat = AdPlatform.GDT_AD;
            adsEventInfo.adPosId = mPosId;
            ZeusAdsAnalytics.adEvent(adsEventInfo);
        }

        @Override
        public void onADLeftApplication() {

        }

        @Override
        public void onNoAD(AdError adError) {
            // Failure neither tears down the view nor changes mShowing; destroying is left to the
            // caller.
            LogUtils.e(TAG, "[gdt banner ad onNoAD] code=" + adError.getErrorCode() + ",msg=" + adError.getErrorMsg());
            if (mListener != null) {
                mListener.onAdError(adError.getErrorCode(), adError.getErrorMsg());
            }

            if (mLoadingAd) {
                AdsEventInfo adsEventInfo = new AdsEventInfo();
                adsEventInfo.eventName = "sdk_request_ad_failed";
                adsEventInfo.scene = mScene;
                adsEventInfo.adType = AdType.BANNER;
                adsEventInfo.adPlat = AdPlatform.GDT_AD;
                adsEventInfo.adPosId = mPosId;
                adsEventInfo.msg = "code=" + adError.getErrorCode() + ",msg=" + adError.getErrorMsg();
                ZeusAdsAnalytics.adEvent(adsEventInfo);
            }

            mLoadingAd = false;
        }

        @Override
        public void onADClosed() {
            LogUtils.d(TAG, "[gdt banner ad onADClosed] ");
            if (mListener != null) {
                mListener.onAdClose(AdPlatform.GDT_AD, mScene);
            }
            // Cleared before destroy so that destroy does not send onAdClose a second time.
            mShowing = false;
            destroy();
        }

        @Override
        public void onADClicked() {
            LogUtils.d(TAG, "[gdt banner ad onADClicked] ");
            if (mListener != null) {
                mListener.onAdClick(AdPlatform.GDT_AD, mScene);
            }
            AdsEventInfo adsEventInfo = new AdsEventInfo();
            adsEventInfo.eventName = "click_ad";
            adsEventInfo.scene = mScene;
            adsEventInfo.adType = AdType.BANNER;
            adsEventInfo.adPlat = AdPlatform.GDT_AD;
            adsEventInfo.adPosId = mPosId;
            ZeusAdsAnalytics.adEvent(adsEventInfo);
        }
    };
}
