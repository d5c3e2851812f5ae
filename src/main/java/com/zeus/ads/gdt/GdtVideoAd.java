/*
 * Wraps a GDT RewardVideoAD for a load-then-show reward video flow. load starts a request only
 * when no valid ad is ready and none is pending. It tracks the request with mLoading and an
 * 8-second main-thread timeout message, and keeps the caller's OnAdLoadListener for onADLoad or
 * onError to answer. show plays a ready ad. The SDK callbacks update mReady, mShowing and
 * mOnReward and forward events to the IRewardVideoAdListener and to analytics. On close, the
 * reward result is reported after 500 ms and another load starts after 2000 ms, which keeps the
 * next ad preloaded.
 */
package com.zeus.ads.gdt;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.util.AdError;
import com.zeus.ads.api.ZeusAds;
import com.zeus.ads.api.plugin.AdPlatform;
import com.zeus.ads.api.plugin.AdType;
import com.zeus.ads.api.plugin.OnAdLoadListener;
import com.zeus.ads.api.reward.IRewardVideoAd;
import com.zeus.ads.api.reward.IRewardVideoAdListener;
import com.zeus.ads.api.utils.NetworkUtils;
import com.zeus.ads.impl.analytics.api.ZeusAdsAnalytics;
import com.zeus.ads.impl.analytics.api.entity.AdsEventInfo;
import com.zeus.core.impl.ZeusSDK;
import com.zeus.core.impl.storage.ZeusStorageManager;
import com.zeus.core.impl.utils.ToastUtils;
import com.zeus.log.api.LogUtils;

import java.util.Map;

/**
 * 广点通激励视频广告
 */
public class GdtVideoAd implements IRewardVideoAd {

    private static final String TAG = GdtVideoAd.class.getName();

    /**
     * Toast shown when an ad starts, but only if the stored "adguide" flag is true.
     */
    private static final String REWARD_SCENE_PLAY_COMPLETE_TIPS = "观看完整视频获得奖励！";

    private RewardVideoAD mRewardVideoAd;
    private IRewardVideoAdListener mListener;
    /**
     * Set true by onADShow and false by onADClose and at the start of show.
     */
    private boolean mShowing;
    /**
     * True from onADLoad until onADShow or onError; readiness also requires that the SDK ad has
     * not been shown yet and is still valid.
     */
    private boolean mReady;
    /**
     * Set by onReward or by onVideoComplete and read in onADClose to choose between onAdReward and
     * onAdRewardFailed; it is reset by show and after the result is reported.
     */
    private boolean mOnReward = false;
    /**
     * True while a request is pending and blocks a second request; it is cleared by onADLoad, by
     * onError or by the timeout message.
     */
    private boolean mLoading = false;
    private boolean mLoadingAd;
    /**
     * The single caller waiting on the current request; it is answered once and then set to null.
     */
    private OnAdLoadListener mOnAdLoadListener;
    private Handler mHandler;
    private String mPosId;
    private String mAppId;
    private String mScene;

    /**
     * Field initializers run before the constructor body, so mRewardVideoAdListener is already set
     * when it is passed to RewardVideoAD here.
     */
    public GdtVideoAd(Activity activity, String posId) {
        mPosId = posId;
        mRewardVideoAd = new RewardVideoAD(activity, mPosId, mRewardVideoAdListener, true);
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // The timeout only clears mLoading so that a new load may go out; the waiting
                    // OnAdLoadListener is kept and is answered by a late result or by the next
                    // request.
                    case LOADING_TIMEOUT:
                        mLoading = false;
                        break;
                }
            }
        };
    }

    private RewardVideoADListener mRewardVideoAdListener = new RewardVideoADListener() {
        @Override
        public void onADLoad() {
            LogUtils.d(TAG, "[gdt video ad onADLoad] ");
            if (mHandler != null) {
                // Cancels the pending LOADING_TIMEOUT message now that the request has an answer.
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
                info.adType = AdType.VIDEO;
                info.adPlat = AdPlatform.GDT_AD;
                info.adPosId = mPosId;
                ZeusAdsAnalytics.adEvent(info);
            }
            mLoadingAd = false;
        }

        @Override
        public void onVideoCached() {
            LogUtils.d(TAG, "[gdt video ad onVideoCached] ");
        }

        @Override
        public void onADShow() {
            LogUtils.d(TAG, "[gdt video ad onADShow] ");
            if (mListener != null) {
                mListener.onAdShow(AdPlatform.GDT_AD, mScene);
            }
            mShowing = true;
            // Clearing mReady makes isReady, load and show treat the played ad as used up until
            // the next onADLoad.
            mReady = false;
            // 广告引导
            if (ZeusStorageManager.getInstance().getBoolean("adguide")) {
                ToastUtils.showToast(REWARD_SCENE_PLAY_COMPLETE_TIPS);
            }

            AdsEventInfo info = new AdsEventInfo();
            info.eventName = "show_ad";
            info.scene = mScene;
            info.adType = AdType.VIDEO;
            info.adPlat = AdPlatform.GDT_AD;
            info.adPosId = mPosId;
            ZeusAdsAnalytics.adEvent(info);
        }

        @Override
        public void onADExpose() {
            LogUtils.d(TAG, "[gdt video ad onADExpose] ");
        }

        @Override
        public void onReward(Map<String, Object> map) {
            LogUtils.d(TAG, "[gdt video ad onReward] ");
            mOnReward = true;
        }

        @Override
        public void onADClick() {
            LogUtils.d(TAG, "[gdt video ad onADClick] ");
            if (mListener != null) {
                mListener.onAdClick(AdPlatform.GDT_AD, mScene);
            }

            AdsEventInfo info = new AdsEventInfo();
            info.eventName = "click_ad";
            info.scene = mScene;
            info.adType = AdType.VIDEO;
            info.adPlat = AdPlatform.GDT_AD;
            info.adPosId = mPosId;
            ZeusAdsAnalytics.adEvent(info);
        }

        @Override
        public void onVideoComplete() {
            LogUtils.d(TAG, "[gdt video ad onVideoComplete] ");
            if (mListener != null) {
                mListener.onVideoPlayFinish();
            }
            // Watching the video to the end also counts as earning the reward, even if onReward
            // was not delivered.
            mOnReward = true;

            AdsEventInfo info = new AdsEventInfo();
            info.eventName = "play_finish";
            info.scene = mScene;
            info.adType = AdType.VIDEO;
            info.adPlat = AdPlatform.GDT_AD;
            info.adPosId = mPosId;
            ZeusAdsAnalytics.adEvent(info);
        }

        @Override
        public void onADClose() {
            LogUtils.d(TAG, "[gdt video ad onADClose] ");
            mShowing = false;
            if (mListener != null) {
                mListener.onAdClose(AdPlatform.GDT_AD, mScene);
            }

            // The flag is read inside the delayed task, 500 ms after close, and then reset so the
            // next show starts without a reward.
            ZeusSDK.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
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
            }, 500);

            // 获取下一个广告
            ZeusSDK.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // Passes no load listener, so the result only updates the flags and events; if
                    // this reload fails, onError sends the error to mListener instead. After
                    // destroy, this call logs an error and informs no one.
                    load(null);
                }
            }, 2000);
        }

        @Override
        public void onError(AdError adError) {
            LogUtils.e(TAG, "[gdt video ad onError] code=" + adError.getErrorCode() + ",msg=" + adError.getErrorMsg());
            if (mHandler != null) {
                mHandler.removeCallbacksAndMessages(null);
            }
            mLoading = false;
            mReady = false;
            // An error goes to the waiting load listener if there is one, and otherwise to the ad
            // listener; for example, a failed background reload reaches mListener.onAdError.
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
                info.adType = AdType.VIDEO;
                info.adPlat = AdPlatform.GDT_AD;
                info.adPosId = mPosId;
                info.msg = "code=" + adError.getErrorCode() + ",msg=" + adError.getErrorMsg();
                ZeusAdsAnalytics.adEvent(info);
            }
            mLoadingAd = false;
        }
    };

    @Override
    public void setAdListener(IRewardVideoAdListener listener) {
        mListener = listener;
    }

    @Override
    public void setAdScene(String scene) {
        mScene = scene;
    }

    @Override
    public boolean isReady() {
        // Logs only when the answer is true.
        if (mRewardVideoAd != null && mReady && !mRewardVideoAd.hasShown() && mRewardVideoAd.isValid()) {
            LogUtils.d(TAG, "[gdt video ad is ready] true");
            return true;
        } else {
            return false;
        }
    }

    /**
     * The message code for the load timeout, handled only by mHandler.
     */
    private static final int LOADING_TIMEOUT = 1;

    @Override
    public void load(OnAdLoadListener listener) {
        // Checks run in order: destroyed, ready, loading, no network, then request. A ready ad
        // answers the listener at once without a new request, and each refusal reports code -1.
        if (mRewardVideoAd != null) {
            if (mReady && !mRewardVideoAd.hasShown() && mRewardVideoAd.isValid()) {
                if (listener != null) {
                    listener.onAdLoaded();
                }
            } else if (mLoading) {
                LogUtils.w(TAG, "[gdt video ad is loading] " + mPosId);
                if (listener != null) {
                    listener.onAdError(-1, "gdt video ad is loading");
                }
            } else {
                if (NetworkUtils.isNetworkAvailable(ZeusAds.getInstance().getContext())) {
                    // Stored before loadAD so the result callback can reach it. One still waiting
                    // on a request that timed out is answered before it is replaced.
                    if (mOnAdLoadListener != null) {
                        mOnAdLoadListener.onAdError(-1, "gdt video ad load timeout");
                    }
                    mOnAdLoadListener = listener;
                    LogUtils.d(TAG, "[gdt video ad posId] " + mPosId);
                    mLoadingAd = true;
                    AdsEventInfo info = new AdsEventInfo();
                    info.eventName = "sdk_request_ad";
                    info.scene = mScene;
                    info.adType = AdType.VIDEO;
                    info.adPlat = AdPlatform.GDT_AD;
                    info.adPosId = mPosId;
                    ZeusAdsAnalytics.adEvent(info);
                    mRewardVideoAd.loadAD();
                    if (mHandler != null) {
                        // 8 * 1000 = 8000 ms; if no result arrives by then, mLoading is cleared so
                        // a new load can retry.
                        mHandler.sendEmptyMessageDelayed(LOADING_TIMEOUT, 8 * 1000);
                    }
                    mLoading = true;
                } else {
                    LogUtils.w(TAG, "[gdt video ad load failed] 无网络连接");
                    if (listener != null) {
                        listener.onAdError(-1, "无网络连接");
                    }
                }
            }
        } else {
            LogUtils.e(TAG, "[gdt video ad is destroy] ");
            if (listener != null) {
                listener.onAdError(-1, "gdt video ad is destroy");
            }
        }
    }

    @Override
    public void show(Activity activity, String scene) {
        mScene = scene;
        // Uses the same readiness test as isReady; mOnReward is reset so a reward from an earlier
        // play cannot carry over into this one.
        if (mRewardVideoAd != null && mReady && !mRewardVideoAd.hasShown() && mRewardVideoAd.isValid()) {
            AdsEventInfo info = new AdsEventInfo();
            info.eventName = "call_show_ad";
            info.scene = mScene;
            info.adType = AdType.VIDEO;
            info.adPlat = AdPlatform.GDT_AD;
            info.adPosId = mPosId;
            ZeusAdsAnalytics.adEvent(info);
            mOnReward = false;
            mShowing = false;
            mRewardVideoAd.showAD();
        } else {
            if (mListener != null) {
                // Failure is reported to the ad listener, not to a load listener, because show
                // does not use one.
                mListener.onAdError(-1, "gdt video ad is not ready,please load first.");
            }
        }
    }

    /**
     * Setting the ad to null makes isReady return false and makes load and show report an error;
     * removing the handler's messages cancels a pending timeout.
     */
    @Override
    public void destroy() {
        if (mRewardVideoAd != null) {
            mRewardVideoAd = null;
        }
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        mListener = null;
    }

}
