/*
 * Wraps a platform unified interstitial ad behind IInterstitialAd, keeping load, ready, showing
 * and reward state in boolean flags that the platform listener callbacks update. load requests an
 * ad, keeps a single pending OnAdLoadListener and arms an 8 second timer that only clears the
 * loading flag; onADReceive or onNoAD answer that listener and cancel the timer. show displays a
 * ready ad, onADExposure marks it showing, and onADClosed settles the reward after 500 ms and
 * starts a new load after 2000 ms. Request, success, failure, show call, exposure and click each
 * send an analytics event built from the scene, platform and position id. After destroy the
 * platform ad is null, so load only reports an error.
 */
package com.zeus.ads.gdt;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.comm.util.AdError;
import com.zeus.ads.api.ZeusAds;
import com.zeus.ads.api.interstitial.IInterstitialAd;
import com.zeus.ads.api.interstitial.IInterstitialAdListener;
import com.zeus.ads.api.plugin.AdPlatform;
import com.zeus.ads.api.plugin.AdType;
import com.zeus.ads.api.plugin.OnAdLoadListener;
import com.zeus.ads.api.utils.NetworkUtils;
import com.zeus.ads.impl.analytics.api.ZeusAdsAnalytics;
import com.zeus.ads.impl.analytics.api.entity.AdsEventInfo;
import com.zeus.core.impl.ZeusSDK;
import com.zeus.core.impl.storage.ZeusStorageManager;
import com.zeus.core.impl.utils.ToastUtils;
import com.zeus.log.api.LogUtils;

public class GdtInterstitialAd implements IInterstitialAd {

    private static final String TAG = GdtInterstitialAd.class.getCanonicalName();

    /**
     * Receives show, click, close, reward and show errors, plus load failures when no load
     * listener is pending; destroy sets it to null, so later callbacks notify nobody.
     */
    private IInterstitialAdListener mListener;
    /**
     * Set by setAdScene or by each show call, and copied into every analytics event and listener
     * callback.
     */
    private String mScene;

    private String mPosId;
    private UnifiedInterstitialAD mInterstitialAd;
    /**
     * Set on each show; when true, onADExposure may show a toast hint and onADClosed reports
     * either a reward or a reward failure.
     */
    private boolean mIsReward;

    private static final String INTERSTITIAL_GUIDE_HINT = "点击广告才能获得奖励！";
    /**
     * mReady holds from onADReceive until show or exposure, mShowing from exposure until close or
     * destroy, mOnReward from a click until the next show or reward decision, and mLoading from a
     * started request until a callback or the timeout.
     */
    private boolean mReady = false;
    private boolean mShowing = false;
    private boolean mOnReward = false;
    private boolean mLoading = false;
    private Handler mHandler;
    /**
     * Message code for the handler, not the delay; the delay is passed separately in load.
     */
    private static final int LOADING_TIMEOUT = 1;
    /**
     * Set when load starts a request and cleared by the first callback, so the success or failure
     * event is sent only for a request started here.
     */
    private boolean mLoadingAd;
    /**
     * The single caller waiting on a request; answered once by a platform callback or by the next
     * load, then cleared.
     */
    private OnAdLoadListener mOnAdLoadListener;

    public GdtInterstitialAd(Activity activity, String posId) {
        mPosId = posId;
        // The listener field has its initializer run before the constructor body, so it is already
        // set when passed here.
        mInterstitialAd = new UnifiedInterstitialAD(activity, posId, mUnifiedInterstitialADListener);
        // Video plays with sound both in the ad and in its detail page.
        VideoOption videoOption = new VideoOption.Builder()
                .setAutoPlayPolicy(1)
                .setAutoPlayMuted(false)
                .setDetailPageMuted(false)
                .build();
        mInterstitialAd.setVideoOption(videoOption);

        // Bound to the main looper, so the timeout is handled on the main thread whatever thread
        // built this object. On timeout only mLoading is cleared; the pending load listener stays
        // until a callback or the next load answers it.
        mHandler = new Handler(Looper.getMainLooper()){
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == LOADING_TIMEOUT) {
                    mLoading = false;
                }
            }
        };
    }

    @Override
    public void setAdListener(IInterstitialAdListener listener) {
        mListener = listener;
    }

    @Override
    public void setAdScene(String scene) {
        mScene = scene;
    }

    @Override
    public boolean isReady() {
        // An ad already on screen is never reported ready.
        if (mShowing) {
            return false;
        }
        if (mInterstitialAd != null && mReady) {
            LogUtils.d(TAG, "[gdt interstitial ad is ready] true");
            return true;
        }
        return false;
    }

    @Override
    public void load(OnAdLoadListener listener) {
        if (mInterstitialAd != null) {
            // Checks run in order showing, ready, loading; a ready ad answers onAdLoaded at once
            // without a new request.
            if (mShowing) {
                LogUtils.w(TAG, "[gdt interstitial ad is showing] ");
                if (listener != null) {
                    listener.onAdError(-1, "gdt interstitial ad is showing");
                }
                return;
            }
            if (mReady) {
                if (listener != null) {
                    listener.onAdLoaded();
                }
                return;
            }
            if (mLoading) {
                LogUtils.w(TAG, "[gdt interstitial ad is loading] " + mPosId);
                if (listener != null) {
                    listener.onAdError(-1, "gdt interstitial ad is loading");
                }
                return;
            }
        } else {
            LogUtils.e(TAG, "[gdt interstitial ad is destroy] ");
            if (listener != null) {
                listener.onAdError(-1, "gdt interstitial ad is destroy");
            }
            return;
        }
        // Without a network the caller gets an error and no flag or timer changes.
        if (NetworkUtils.isNetworkAvailable(ZeusAds.getInstance().getContext())) {
            // Only one pending load listener is kept. The platform callback notifies it once, then
            // clears it. One still waiting on a request that timed out is answered before it is
            // replaced.
            if (mOnAdLoadListener != null) {
                mOnAdLoadListener.onAdError(-1, "gdt interstitial ad load timeout");
            }
            mOnAdLoadListener = listener;
            LogUtils.d(TAG, "[gdt interstitial ad posId] " + mPosId);
            // Lets the success or failure callback send its analytics event.
            mLoadingAd = true;
            // 埋点
            AdsEventInfo eventInfo = new AdsEventInfo();
            eventInfo.eventName = "sdk_request_ad";
            eventInfo.scene = mScene;
            eventInfo.adType = AdType.INTERSTITIAL;
            eventInfo.adPlat = AdPlatform.GDT_AD;
            eventInfo.adPosId = mPosId;
            ZeusAdsAnalytics.adEvent(eventInfo);

            mInterstitialAd.loadAD();

            if (mHandler != null) {
                // 8000 ms; once it fires, mLoading is false and a new load may start, which first
                // answers the still waiting listener with a timeout error.
                mHandler.sendEmptyMessageDelayed(LOADING_TIMEOUT, 1000*8);
            }
            mLoading = true;
        } else {
            LogUtils.w(TAG, "[gdt interstitial ad load failed] 无网络连接");
            if (listener != null) {
                listener.onAdError(-1, "无网络连接");
            }
        }
    }

    @Override
    public void show(Activity activity, String scene, boolean isReward) {
        mScene = scene;
        mIsReward = isReward;

        // Needs a loaded ad; mReady is cleared right after show, so a second show before exposure
        // reports not ready.
        if (mInterstitialAd != null && mReady) {
            // Clears a click from an earlier showing so it cannot grant this one's reward.
            mOnReward = false;
            LogUtils.d(TAG, "[to show gdt interstitial ad] ");

            // 埋点
            AdsEventInfo eventInfo = new AdsEventInfo();
            eventInfo.eventName = "call_show_ad";
            eventInfo.scene = mScene;
            eventInfo.adType = AdType.INTERSTITIAL;
            eventInfo.adPlat = AdPlatform.GDT_AD;
            eventInfo.adPosId = mPosId;
            ZeusAdsAnalytics.adEvent(eventInfo);

            mInterstitialAd.show();
            mReady = false;
        } else {
            if (mListener != null){
                // A show error goes to the ad listener, not to any load listener.
                mListener.onAdError(-1, "gdt interstitial ad is not ready,please load first.");
            }
        }
    }

    @Override
    public void destroy() {
        // Releasing and nulling the platform ad makes isReady false and turns every later load,
        // including the delayed reload from onADClosed, into an error report.
        if (mInterstitialAd != null) {
            mInterstitialAd.destroy();
            mInterstitialAd = null;
        }
        // An ad still on screen gets a close callback here, since the listener is dropped just
        // below.
        if (mShowing) {
            if (mListener != null) {
                mListener.onAdClose(AdPlatform.GDT_AD, mScene);
            }
            mShowing = false;
        }
        if (mHandler != null) {
            // Cancels a pending timeout so it does not fire after destroy.
            mHandler.removeCallbacksAndMessages(null);
        }
        mListener = null;
    }

    private UnifiedInterstitialADListener mUnifiedInterstitialADListener = new UnifiedInterstitialADListener() {
        @Override
        public void onADReceive() {
            LogUtils.d(TAG, "[gdt interstitial ad onADReceive] ");
            if (mHandler != null) {
                // Cancels the timeout so it cannot clear mLoading for a later request.
                mHandler.removeCallbacksAndMessages(null);
            }
            mLoading = false;
            mReady = true;
            // Notified once, then cleared so the next load does not answer it again with a timeout
            // error.
            if (mOnAdLoadListener != null) {
                mOnAdLoadListener.onAdLoaded();
                mOnAdLoadListener = null;
            }

            if (mLoadingAd) {
                // 埋点
                AdsEventInfo eventInfo = new AdsEventInfo();
                eventInfo.eventName = "sdk_request_ad_success";
                eventInfo.scene = mScene;
                eventInfo.adType = AdType.INTERSTITIAL;
                eventInfo.adPlat = AdPlatform.GDT_AD;
                eventInfo.adPosId = mPosId;
                ZeusAdsAnalytics.adEvent(eventInfo);
            }
            mLoadingAd = false;
        }

        @Override
        public void onNoAD(AdError adError) {
            LogUtils.e(TAG, "[gdt interstitial ad onNoAD] code="+adError.getErrorCode() + ",msg="+ adError.getErrorMsg());
            if (mHandler != null) {
                mHandler.removeCallbacksAndMessages(null);
            }
            mLoading = false;
            // Without a pending load listener, for example on the reload started by load(null)
            // after a close, the failure goes to the ad listener instead.
            if (mOnAdLoadListener != null) {
                mOnAdLoadListener.onAdError(adError.getErrorCode(), adError.getErrorMsg());
                mOnAdLoadListener = null;
            } else if (mListener != null) {
                mListener.onAdError(adError.getErrorCode(), adError.getErrorMsg());
            }

            if (mLoadingAd) {
                // 埋点
                AdsEventInfo eventInfo = new AdsEventInfo();
                eventInfo.eventName = "sdk_request_ad_failed";
                eventInfo.scene = mScene;
                eventInfo.adType = AdType.INTERSTITIAL;
                eventInfo.adPlat = AdPlatform.GDT_AD;
                eventInfo.adPosId = mPosId;
                eventInfo.msg = "code=" + adError.getErrorCode() + ",msg=" + adError.getErrorMsg();
                ZeusAdsAnalytics.adEvent(eventInfo);
            }
            mLoadingAd = false;
        }

        @Override
        public void onADOpened() {
            LogUtils.d(TAG, "[gdt interstitial ad onADOpened] ");
        }

        @Override
        public void onADExposure() {
            LogUtils.d(TAG, "[gdt interstitial ad onADExposure] ");
            if (mHandler != null) {
                mHandler.removeCallbacksAndMessages(null);
            }
            // Exposure ends the ready state and starts the showing state, so isReady and load both
            // treat the ad as in use until it closes.
            mLoading = false;
            mReady = false;
            if (mListener != null) {
                mListener.onAdShow(AdPlatform.GDT_AD, mScene);
            }
            if (mIsReward) {
                // The hint toast appears only for reward showings and only when the stored
                // "adguide" flag is true.
                if (ZeusStorageManager.getInstance().getBoolean("adguide")) {
                    ToastUtils.showToast(INTERSTITIAL_GUIDE_HINT);
                }
            }
            mShowing = true;

            // 埋点
            AdsEventInfo eventInfo = new AdsEventInfo();
            eventInfo.eventName = "show_ad";
            eventInfo.scene = mScene;
            eventInfo.adType = AdType.INTERSTITIAL;
            eventInfo.adPlat = AdPlatform.GDT_AD;
            eventInfo.adPosId = mPosId;
            eventInfo.isReward = mIsReward;
            ZeusAdsAnalytics.adEvent(eventInfo);
        }

        @Override
        public void onADClicked() {
            LogUtils.d(TAG, "[gdt interstitial ad onADClicked] ");
            if (mListener != null) {
                mListener.onAdClick(AdPlatform.GDT_AD, mScene);
            }
            // A click during the showing is what earns the reward decided in onADClosed.
            mOnReward = true;

            // 埋点
            AdsEventInfo eventInfo = new AdsEventInfo();
            eventInfo.eventName = "click_ad";
            eventInfo.scene = mScene;
            eventInfo.adType = AdType.INTERSTITIAL;
            eventInfo.adPlat = AdPlatform.GDT_AD;
            eventInfo.adPosId = mPosId;
            eventInfo.isReward = mIsReward;
            ZeusAdsAnalytics.adEvent(eventInfo);
        }

        @Override
        public void onADLeftApplication() {
            LogUtils.d(TAG, "[gdt interstitial ad onADLeftApplication] ");
        }

        @Override
        public void onADClosed() {
            LogUtils.d(TAG, "[gdt interstitial ad onADClosed] ");
            if (mListener != null) {
                mListener.onAdClose(AdPlatform.GDT_AD, mScene);
            }
            mShowing = false;

            // After 500 ms, for a reward showing, a click gives onAdReward and no click gives
            // onAdRewardFailed; mOnReward is then reset. A non-reward showing leaves the flag as
            // it is.
            ZeusSDK.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // 奖励型插屏：点击过广告才发放奖励
                    if (mIsReward) {
                        if (mOnReward) {
                            if (mListener != null) {
                                mListener.onAdReward();
                            }
                        } else {
                            if (mListener != null) {
                                mListener.onAdRewardFailed();
                            }
                        }
                        mOnReward = false;
                    }
                }
            }, 500);

            // After 2000 ms a new ad is requested with no load listener, so its success is silent
            // and its failure reaches the ad listener through onNoAD.
            ZeusSDK.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // 重新加载，准备下次展示
                    load(null);
                }
            }, 2000);
        }

        // Render and video-cache callbacks only log and change no state.
        @Override
        public void onRenderSuccess() {
            LogUtils.d(TAG, "[gdt interstitial ad onRenderSuccess] ");
        }

        @Override
        public void onRenderFail() {
            LogUtils.e(TAG, "[gdt interstitial ad onRenderFail] ");
        }

        @Override
        public void onVideoCached() {
            LogUtils.d(TAG, "[gdt interstitial ad onVideoCached] ");
        }
    };

}
