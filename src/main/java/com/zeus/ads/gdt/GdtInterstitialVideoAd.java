/*
 * Wraps one fullscreen interstitial video slot from the GDT SDK behind the IFullScreenVideoAd
 * contract, turning SDK callbacks into listener calls and analytics events. Callers call load,
 * then wait for onAdLoaded or check isReady, then call show. The SDK listener then drives the
 * state: onADReceive marks the ad ready, onADExposure marks it showing, and onADClosed clears
 * showing and schedules a background reload. The flags mReady, mShowing and mLoading are shared
 * between the public methods, the SDK callbacks and a main-thread timeout handler, so the order in
 * which they are set decides which calls get rejected.
 */
package com.zeus.ads.gdt;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.ads.interstitial2.UnifiedInterstitialMediaListener;
import com.qq.e.comm.util.AdError;
import com.zeus.ads.api.ZeusAds;
import com.zeus.ads.api.fullscreenvideo.IFullScreenVideoAd;
import com.zeus.ads.api.fullscreenvideo.IFullScreenVideoAdListener;
import com.zeus.ads.api.plugin.AdPlatform;
import com.zeus.ads.api.plugin.AdType;
import com.zeus.ads.api.plugin.OnAdLoadListener;
import com.zeus.ads.api.utils.NetworkUtils;
import com.zeus.ads.impl.analytics.api.ZeusAdsAnalytics;
import com.zeus.ads.impl.analytics.api.entity.AdsEventInfo;
import com.zeus.core.impl.ZeusSDK;
import com.zeus.log.api.LogUtils;

public class GdtInterstitialVideoAd implements IFullScreenVideoAd {

    private static final String TAG = GdtInterstitialVideoAd.class.getName();

    /**
     * Message code posted to mHandler when a request starts; if no SDK answer removes it first, it
     * clears mLoading after 8000 ms.
     */
    private static final int LOADING_TIMEOUT = 1;

    /**
     * Receives show, click, close and video events, plus load failures when no per-call load
     * listener is pending.
     */
    private IFullScreenVideoAdListener mListener;

    private UnifiedInterstitialAD mInterstitialAd;

    private String mPosId;
    private String mScene;

    /**
     * True from onADReceive until show or exposure consumes the ad.
     */
    private boolean mReady = false;
    /**
     * True between exposure and close (or destroy); while set, isReady is false and load is
     * rejected.
     */
    private boolean mShowing = false;
    private boolean mOnReward = false;
    /**
     * Guards against overlapping requests: set when a request is sent, cleared by the SDK result
     * or by the timeout message.
     */
    private boolean mLoading = false;
    /**
     * Marks that a result belongs to a request sent by load, so the success and failure analytics
     * events are sent once per request.
     */
    private boolean mLoadingAd;
    private Handler mHandler;

    /**
     * Listener of the most recent load request still waiting for an answer; it is cleared as soon
     * as it is notified.
     */
    private OnAdLoadListener mOnAdLoadListener;

    public GdtInterstitialVideoAd(Activity activity, String posId) {
        mPosId = posId;
        // The SDK listener field is already set here, because Java runs instance field
        // initializers before the constructor body, even though the field is declared further
        // down.
        mInterstitialAd = new UnifiedInterstitialAD(activity, posId, mUnifiedInterstitialADListener);

        VideoOption option = new VideoOption.Builder().setAutoPlayPolicy(1)
                .setAutoPlayMuted(false)
                .setDetailPageMuted(false)
                .build();
        mInterstitialAd.setVideoOption(option);
        // Bound to the main looper, so the timeout runs on the same thread as the SDK callbacks
        // and the reload scheduled from onADClosed.
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Clear the loading flag once the load request times out
                if (msg.what == LOADING_TIMEOUT) {
                    mLoading = false;
                }
            }
        };
    }

    @Override
    public void setAdListener(IFullScreenVideoAdListener listener) {
        mListener = listener;
    }

    @Override
    public void setAdScene(String scene) {
        this.mScene = scene;
    }

    @Override
    public boolean isReady() {
        // An ad that is on screen is never reported as ready, even if a later reload has already
        // set mReady.
        if (mShowing) {
            return false;
        }
        if (mInterstitialAd != null && mReady) {
            LogUtils.d(TAG, "[gdt fullscreen video ad is ready] true");
            return true;
        }
        return false;
    }

    @Override
    public void load(OnAdLoadListener listener) {
        // Checks run in a fixed order: destroyed, showing, already ready (answered at once with no
        // request), loading, no network. Only when all of them pass is a new request sent.
        if (mInterstitialAd != null) {
            if (mShowing) {
                LogUtils.w(TAG, "[gdt fullscreen video ad is showing] ");
                if (listener != null) {
                    listener.onAdError(-1, "gdt fullscreen video ad is showing");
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
                LogUtils.w(TAG, "[gdt fullscreen video ad is loading] " + mPosId);
                if (listener != null) {
                    listener.onAdError(-1, "gdt fullscreen video ad is loading");
                }
                return;
            }
            if (NetworkUtils.isNetworkAvailable(ZeusAds.getInstance().getContext())) {
                // A listener still waiting on a request that timed out is answered before this
                // newer call replaces it, so each load listener is notified once.
                if (mOnAdLoadListener != null) {
                    mOnAdLoadListener.onAdError(-1, "gdt fullscreen video ad load timeout");
                }
                // A null listener is allowed; the reload from onADClosed passes null, so any
                // failure of that request goes to mListener instead.
                this.mOnAdLoadListener = listener;
                LogUtils.d(TAG, "[gdt fullscreen video ad posId] " + mPosId);
                mLoadingAd = true;
                AdsEventInfo info = new AdsEventInfo();
                info.eventName = "sdk_request_ad";
                info.scene = mScene;
                info.adType = AdType.FULLSCREEN_VIDEO;
                info.adPlat = AdPlatform.GDT_AD;
                info.adPosId = mPosId;
                ZeusAdsAnalytics.adEvent(info);
                mInterstitialAd.loadFullScreenAD();
                if (mHandler != null) {
                    // Example: a request at t=0 with no SDK answer by t=8000 ms clears mLoading.
                    // The next load is then accepted, and it fails the stale listener before
                    // replacing it.
                    mHandler.sendEmptyMessageDelayed(LOADING_TIMEOUT, 8000);
                }
                mLoading = true;
            } else {
                LogUtils.w(TAG, "[gdt fullscreen video ad load failed] 无网络连接");
                if (listener != null) {
                    listener.onAdError(-1, "无网络连接");
                }
            }
        } else {
            LogUtils.e(TAG, "[gdt fullscreen video ad is destroy] ");
            if (listener != null) {
                listener.onAdError(-1, "gdt fullscreen video ad is destroy");
            }
        }
    }

    @Override
    public void show(Activity activity, String scene) {
        this.mScene = scene;
        // Showing is only possible after a successful load; otherwise the error goes to the ad
        // listener, not to any load listener.
        if (mInterstitialAd != null && mReady) {
            mOnReward = false;
            LogUtils.d(TAG, "[to show gdt fullscreen video ad] ");
            AdsEventInfo info = new AdsEventInfo();
            info.eventName = "call_show_ad";
            info.scene = mScene;
            info.adType = AdType.FULLSCREEN_VIDEO;
            info.adPlat = AdPlatform.GDT_AD;
            info.adPosId = mPosId;
            ZeusAdsAnalytics.adEvent(info);
            mInterstitialAd.showFullScreenAD(activity);
            // Cleared right after the show call, so a second show on the same loaded ad is
            // rejected even before exposure arrives.
            mReady = false;
        } else {
            if (mListener != null) {
                mListener.onAdError(-1, "gdt fullscreen video ad is not ready,please load first.");
            }
        }
    }

    @Override
    public void destroy() {
        // Setting the ad to null makes every later load report the destroyed error instead of
        // sending a request.
        if (mInterstitialAd != null) {
            mInterstitialAd.destroy();
            mInterstitialAd = null;
        }
        // If the ad is destroyed while on screen, the close event is sent here, because the SDK
        // close callback may not reach the cleared listener.
        if (mShowing) {
            if (mListener != null) {
                mListener.onAdClose(AdPlatform.GDT_AD, mScene);
            }
            mShowing = false;
        }
        if (mHandler != null) {
            // Drops a pending timeout so it cannot touch the flags after destroy.
            mHandler.removeCallbacksAndMessages(null);
        }
        mListener = null;
    }

    /**
     * Callbacks from the SDK; they update the shared flags and forward events to the load listener
     * or the ad listener.
     */
    private UnifiedInterstitialADListener mUnifiedInterstitialADListener = new UnifiedInterstitialADListener() {
        @Override
        public void onADReceive() {
            LogUtils.d(TAG, "[gdt fullscreen video ad onADReceive] ");
            if (mHandler != null) {
                // A result arrived, so the pending timeout is cancelled and mLoading is cleared
                // directly.
                mHandler.removeCallbacksAndMessages(null);
            }
            mLoading = false;
            mReady = true;
            if (mOnAdLoadListener != null) {
                mOnAdLoadListener.onAdLoaded();
                mOnAdLoadListener = null;
            }
            if (mLoadingAd) {
                AdsEventInfo info = new AdsEventInfo();
                info.eventName = "sdk_request_ad_success";
                info.scene = mScene;
                info.adType = AdType.FULLSCREEN_VIDEO;
                info.adPlat = AdPlatform.GDT_AD;
                info.adPosId = mPosId;
                ZeusAdsAnalytics.adEvent(info);
            }
            mLoadingAd = false;
            if (mInterstitialAd != null) {
                // The media listener is attached only once an ad has been received, so video start
                // and finish events are forwarded only from that point.
                mInterstitialAd.setMediaListener(mUnifiedInterstitialMediaListener);
            }
        }

        @Override
        public void onNoAD(AdError adError) {
            LogUtils.e(TAG, "[gdt fullscreen video ad onNoAD] code=" + adError.getErrorCode() + ",msg=" + adError.getErrorMsg());
            if (mHandler != null) {
                mHandler.removeCallbacksAndMessages(null);
            }
            mLoading = false;
            // The load listener of the request takes priority. Failures with no pending load
            // listener, such as the post-close reload, are reported through mListener.
            if (mOnAdLoadListener != null) {
                mOnAdLoadListener.onAdError(adError.getErrorCode(), adError.getErrorMsg());
                mOnAdLoadListener = null;
            } else if (mListener != null) {
                mListener.onAdError(adError.getErrorCode(), adError.getErrorMsg());
            }
            if (mLoadingAd) {
                AdsEventInfo info = new AdsEventInfo();
                info.eventName = "sdk_request_ad_failed";
                info.scene = mScene;
                info.adType = AdType.FULLSCREEN_VIDEO;
                info.adPlat = AdPlatform.GDT_AD;
                info.adPosId = mPosId;
                info.msg = "code=" + adError.getErrorCode() + ",msg=" + adError.getErrorMsg();
                ZeusAdsAnalytics.adEvent(info);
            }
            mLoadingAd = false;
        }

        @Override
        public void onADOpened() {
            LogUtils.d(TAG, "[gdt fullscreen video ad onADOpened] ");
        }

        @Override
        public void onADExposure() {
            LogUtils.d(TAG, "[gdt fullscreen video ad onADExposure] ");
            // Exposure ends any loading state and consumes the ready ad, so isReady stays false
            // until a fresh ad is received.
            if (mHandler != null) {
                mHandler.removeCallbacksAndMessages(null);
            }
            mLoading = false;
            mReady = false;
            if (mListener != null) {
                mListener.onAdShow(AdPlatform.GDT_AD, mScene);
            }
            // Set after onAdShow is sent, so the listener still sees the pre-show state during
            // that callback.
            mShowing = true;
            AdsEventInfo info = new AdsEventInfo();
            info.eventName = "show_ad";
            info.scene = mScene;
            info.adType = AdType.FULLSCREEN_VIDEO;
            info.adPlat = AdPlatform.GDT_AD;
            info.adPosId = mPosId;
            ZeusAdsAnalytics.adEvent(info);
        }

        @Override
        public void onADClicked() {
            LogUtils.d(TAG, "[gdt fullscreen video ad onADClicked] ");
            if (mListener != null) {
                mListener.onAdClick(AdPlatform.GDT_AD, mScene);
            }
            AdsEventInfo info = new AdsEventInfo();
            info.eventName = "click_ad";
            info.scene = mScene;
            info.adType = AdType.FULLSCREEN_VIDEO;
            info.adPlat = AdPlatform.GDT_AD;
            info.adPosId = mPosId;
            ZeusAdsAnalytics.adEvent(info);
        }

        @Override
        public void onADLeftApplication() {
            LogUtils.d(TAG, "[gdt fullscreen video ad onADLeftApplication] ");
        }

        @Override
        public void onADClosed() {
            LogUtils.d(TAG, "[gdt fullscreen video ad onADClosed] ");
            if (mListener != null) {
                mListener.onAdClose(AdPlatform.GDT_AD, mScene);
            }
            // Cleared before the reload runs, because load rejects requests while showing.
            mShowing = false;
            // Preloads the next ad 2000 ms after close with no load listener; callers learn about
            // success through isReady or a later load call answered at once.
            ZeusSDK.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    load(null);
                }
            }, 2000);
        }

        @Override
        public void onRenderSuccess() {
            LogUtils.d(TAG, "[gdt fullscreen video ad onRenderSuccess] ");
        }

        @Override
        public void onRenderFail() {
            LogUtils.e(TAG, "[gdt fullscreen video ad onRenderFail] ");
        }

        @Override
        public void onVideoCached() {
            LogUtils.d(TAG, "[gdt fullscreen video ad onVideoCached] ");
        }
    };

    /**
     * Attached in onADReceive; it forwards only video start and completion, and logs the other
     * playback events.
     */
    private UnifiedInterstitialMediaListener mUnifiedInterstitialMediaListener = new UnifiedInterstitialMediaListener() {
        @Override
        public void onVideoInit() {
            LogUtils.d(TAG, "[gdt fullscreen video ad onVideoInit] ");
        }

        @Override
        public void onVideoLoading() {
            LogUtils.d(TAG, "[gdt fullscreen video ad onVideoLoading] ");
        }

        @Override
        public void onVideoReady(long duration) {
            LogUtils.d(TAG, "[gdt fullscreen video ad onVideoReady] ");
        }

        @Override
        public void onVideoStart() {
            LogUtils.d(TAG, "[gdt fullscreen video ad onVideoStart] ");
            // Each video start is forwarded to the ad listener as a play-start event.
            if (mListener != null) {
                mListener.onVideoPlayStart();
            }
        }

        @Override
        public void onVideoPause() {
            LogUtils.d(TAG, "[gdt fullscreen video ad onVideoPause] ");
        }

        @Override
        public void onVideoComplete() {
            LogUtils.d(TAG, "[gdt fullscreen video ad onVideoComplete] ");
            // Completion is forwarded to the listener and also logged as a play_finish analytics
            // event with the current scene and position id.
            if (mListener != null) {
                mListener.onVideoPlayFinish();
            }
            AdsEventInfo info = new AdsEventInfo();
            info.eventName = "play_finish";
            info.scene = mScene;
            info.adType = AdType.FULLSCREEN_VIDEO;
            info.adPlat = AdPlatform.GDT_AD;
            info.adPosId = mPosId;
            ZeusAdsAnalytics.adEvent(info);
        }

        @Override
        public void onVideoError(AdError adError) {
            // Playback errors are only logged; they do not reach the listener or change any flag.
            LogUtils.d(TAG, "[gdt fullscreen video ad onVideoError] code=" + adError.getErrorCode() + ",msg=" + adError.getErrorMsg());
        }

        @Override
        public void onVideoPageOpen() {
            LogUtils.d(TAG, "[gdt fullscreen video ad onVideoPageOpen] ");
        }

        @Override
        public void onVideoPageClose() {
            LogUtils.d(TAG, "[gdt fullscreen video ad onVideoPageClose] ");
        }

    };
}
