/*
 * Wraps the ad SDK's express native ad behind INativeAd, keeping at most one loaded view waiting
 * and one view on screen. The constructor builds a single NativeExpressAD, and load() asks it for
 * one ad. The SDK listener in init() stores the answer in mNativeExpressADViewTemp and sets
 * mReady, and show() moves that view into mNativeExpressADView and attaches it to the caller's
 * container. Closing or hiding destroys the shown view and schedules a reload. The flags mLoading,
 * mReady and mShowing decide which calls go ahead, and analytics events track each request,
 * result, show call, exposure and click.
 */
package com.zeus.ads.gdt;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.ads.nativ.NativeExpressMediaListener;
import com.qq.e.comm.util.AdError;
import com.zeus.ads.api.ZeusAds;
import com.zeus.ads.api.nativead.INativeAd;
import com.zeus.ads.api.nativead.INativeAdListener;
import com.zeus.ads.api.plugin.AdPlatform;
import com.zeus.ads.api.plugin.AdType;
import com.zeus.ads.api.plugin.OnAdLoadListener;
import com.zeus.ads.api.utils.DimensUtils;
import com.zeus.ads.api.utils.NetworkUtils;
import com.zeus.ads.impl.analytics.api.ZeusAdsAnalytics;
import com.zeus.ads.impl.analytics.api.entity.AdsEventInfo;
import com.zeus.core.impl.ZeusSDK;
import com.zeus.log.api.LogUtils;

import java.lang.ref.WeakReference;
import java.util.List;

public class GdtNativeAd implements INativeAd {

    /**
     * Log tag, the fully qualified class name.
     */
    private static final String TAG = GdtNativeAd.class.getName();

    /**
     * The activity is held weakly so this object does not keep it alive; destroy() clears the
     * reference.
     */
    private WeakReference<Activity> mWeakReference;

    /**
     * Receives show, click and close callbacks, errors from show(), and onNoAD errors when no load
     * listener is waiting.
     */
    private INativeAdListener mListener;

    /**
     * Scene label copied into every analytics event and listener callback; set by setAdScene() or
     * by show().
     */
    private String mScene;

    private String mPosId;

    /**
     * Set to null by destroy(); load(), isReady() and show() treat null as destroyed.
     */
    private NativeExpressAD mNativeExpressAD;

    /**
     * View currently attached to mContainer; destroyed when a new one replaces it, on hide, or on
     * destroy().
     */
    private NativeExpressADView mNativeExpressADView;

    /**
     * Loaded view waiting to be shown; show() hands it to mNativeExpressADView and clears this
     * field.
     */
    private NativeExpressADView mNativeExpressADViewTemp;

    private ViewGroup mContainer;

    private Handler mHandler;

    /**
     * True from a sent request until its answer, so each request logs at most one success or
     * failed event.
     */
    private boolean mLoadingAd;

    /**
     * True while a loaded view waits; cleared by show, exposure, click and hide.
     */
    private boolean mReady;

    /**
     * One-shot listener for the request in flight, nulled as soon as it is answered.
     */
    private OnAdLoadListener mOnAdLoadListener;

    /**
     * True from show() or exposure until hideNativeAd(); while set, load() refuses and isReady()
     * returns false.
     */
    private boolean mShowing = false;

    /**
     * Blocks a second request until the answer arrives or the timeout message clears it.
     */
    private boolean mLoading = false;

    /**
     * Message code for the load timeout posted to mHandler.
     */
    private static final int LOADING_TIMEOUT = 1;

    private boolean mIsVideo;

    /**
     * Attached only to video ads; every callback here is empty, so video events are not passed on.
     */
    private NativeExpressMediaListener mMediaListener = new NativeExpressMediaListener() {
        @Override
        public void onVideoInit(NativeExpressADView nativeExpressADView) {

        }

        @Override
        public void onVideoLoading(NativeExpressADView nativeExpressADView) {

        }

        @Override
        public void onVideoReady(NativeExpressADView nativeExpressADView, long duration) {
        }

        @Override
        public void onVideoStart(NativeExpressADView nativeExpressADView) {
        }

        @Override
        public void onVideoPause(NativeExpressADView nativeExpressADView) {

        }

        @Override
        public void onVideoComplete(NativeExpressADView nativeExpressADView) {

        }

        @Override
        public void onVideoError(NativeExpressADView nativeExpressADView, AdError adError) {
        }

        @Override
        public void onVideoPageOpen(NativeExpressADView nativeExpressADView) {

        }

        @Override
        public void onVideoPageClose(NativeExpressADView nativeExpressADView) {

        }

        @Override
        public void onVideoCached(NativeExpressADView nativeExpressADView) {

        }
    };

    /**
     * Sizes the ad to half the window width, e.g. a 1080 px window gives 540 px, and creates the
     * timeout handler on the main looper.
     */
    public GdtNativeAd(Activity activity, String posId) {
        mPosId = posId;
        mWeakReference = new WeakReference<>(activity);
        int width = DimensUtils.getWindowWidth(activity);
        init(activity, width / 2);
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // The timeout only clears mLoading so a later load() can send a new request; the
                // waiting listener is answered in load() when it is replaced.
                if (msg.what == LOADING_TIMEOUT) {
                    mLoading = false;
                }
            }
        };
    }

    /**
     * Builds the SDK ad object with the given width and automatic height; its listener drives
     * every state change below.
     */
    private void init(final Activity activity, final int width) {
        LogUtils.d(TAG, "[gdt native ad init] " + mPosId);
        mNativeExpressAD = new NativeExpressAD(activity, new ADSize(DimensUtils.px2dip(activity, width), ADSize.AUTO_HEIGHT),
                mPosId, new NativeExpressAD.NativeExpressADListener() {
            @Override
            public void onADLoaded(List<NativeExpressADView> list) {
                LogUtils.d(TAG, "[gdt native ad onADLoaded] " + list);

                if (mHandler != null) {
                    mHandler.removeCallbacksAndMessages(null);
                }

                mLoading = false;
                if (list != null && !list.isEmpty()) {
                    // loadAD(1) asks for a single ad, so only the first view is kept and any
                    // others are ignored. A view still waiting from an earlier answer is released.
                    if (mNativeExpressADViewTemp != null) {
                        mNativeExpressADViewTemp.destroy();
                    }
                    mNativeExpressADViewTemp = list.get(0);
                    if (mNativeExpressADViewTemp != null) {
                        // pattern type 2: video ad
                        if (mNativeExpressADViewTemp.getBoundData().getAdPatternType() == 2) {
                            mNativeExpressADViewTemp.setMediaListener(mMediaListener);
                            mIsVideo = true;
                        } else {
                            mIsVideo = false;
                        }
                        LogUtils.d(TAG, "[gdt native ad ready] ");
                        // The load listener is told once and then dropped, so a later answer
                        // cannot reach it.
                        mReady = true;
                        if (mOnAdLoadListener != null) {
                            mOnAdLoadListener.onAdLoaded();
                            mOnAdLoadListener = null;
                        }
                        if (mLoadingAd) {
                            AdsEventInfo eventInfo = new AdsEventInfo();
                            eventInfo.eventName = "sdk_request_ad_success";
                            eventInfo.scene = mScene;
                            eventInfo.adType = AdType.NATIVE;
                            eventInfo.adPlat = AdPlatform.GDT_AD;
                            eventInfo.adPosId = mPosId;
                            ZeusAdsAnalytics.adEvent(eventInfo);
                        }
                        mLoadingAd = false;
                        // Returning here skips the failure path below.
                        return;
                    }
                }

                // Reached when the list is null or empty, or its first element is null.
                LogUtils.e(TAG, "[load gdt native ad data is null] ");

                if (mOnAdLoadListener != null) {
                    mOnAdLoadListener.onAdError(-1, "load gdt native ad data is null");
                    mOnAdLoadListener = null;
                }
                if (mLoadingAd) {
                    AdsEventInfo eventInfo = new AdsEventInfo();
                    eventInfo.eventName = "sdk_request_ad_failed";
                    eventInfo.scene = mScene;
                    eventInfo.adType = AdType.NATIVE;
                    eventInfo.adPlat = AdPlatform.GDT_AD;
                    eventInfo.adPosId = mPosId;
                    ZeusAdsAnalytics.adEvent(eventInfo);
                }
                mLoadingAd = false;
            }

            @Override
            public void onRenderFail(NativeExpressADView nativeExpressADView) {
                LogUtils.e(TAG, "[gdt native ad onRenderFail] ");
            }

            @Override
            public void onRenderSuccess(NativeExpressADView nativeExpressADView) {
                LogUtils.d(TAG, "[gdt native ad onRenderSuccess] ");
            }

            @Override
            public void onADExposure(NativeExpressADView nativeExpressADView) {
                LogUtils.d(TAG, "[gdt native ad onADExposure] ");

                if (mHandler != null) {
                    mHandler.removeCallbacksAndMessages(null);
                }

                mLoading = false;
                mReady = false;

                if (mListener != null) {
                    mListener.onAdShow(AdPlatform.GDT_AD, mScene);
                }

                mShowing = true;

                AdsEventInfo eventInfo = new AdsEventInfo();
                eventInfo.eventName = "show_ad";
                eventInfo.scene = mScene;
                eventInfo.adType = AdType.NATIVE;
                eventInfo.adPlat = AdPlatform.GDT_AD;
                eventInfo.adPosId = mPosId;
                ZeusAdsAnalytics.adEvent(eventInfo);
            }

            @Override
            public void onADClicked(NativeExpressADView nativeExpressADView) {
                LogUtils.d(TAG, "[gdt native ad onADClicked] ");
                mReady = false;
                if (mListener != null) {
                    mListener.onAdClick(AdPlatform.GDT_AD, mScene);
                }
                AdsEventInfo eventInfo = new AdsEventInfo();
                eventInfo.eventName = "click_ad";
                eventInfo.scene = mScene;
                eventInfo.adType = AdType.NATIVE;
                eventInfo.adPlat = AdPlatform.GDT_AD;
                eventInfo.adPosId = mPosId;
                ZeusAdsAnalytics.adEvent(eventInfo);
            }

            @Override
            public void onADClosed(NativeExpressADView nativeExpressADView) {
                hideNativeAd();
            }

            @Override
            public void onADLeftApplication(NativeExpressADView nativeExpressADView) {

            }

            @Override
            public void onNoAD(AdError adError) {
                LogUtils.e(TAG, "[gdt native ad onNoAD] code=" + adError.getErrorCode() + ",msg=" + adError.getErrorMsg());

                if (mHandler != null) {
                    mHandler.removeCallbacksAndMessages(null);
                }

                mLoading = false;

                if (mOnAdLoadListener != null) {
                    mOnAdLoadListener.onAdError(adError.getErrorCode(), adError.getErrorMsg());
                    mOnAdLoadListener = null;
                } else if (mListener != null) {
                    mListener.onAdError(adError.getErrorCode(), adError.getErrorMsg());
                }

                if (mLoadingAd) {
                    AdsEventInfo eventInfo = new AdsEventInfo();
                    eventInfo.eventName = "sdk_request_ad_failed";
                    eventInfo.scene = mScene;
                    eventInfo.adType = AdType.NATIVE;
                    eventInfo.adPlat = AdPlatform.GDT_AD;
                    eventInfo.adPosId = mPosId;
                    eventInfo.msg = "code=" + adError.getErrorCode() + ",msg=" + adError.getErrorMsg();
                    ZeusAdsAnalytics.adEvent(eventInfo);
                }
                mLoadingAd = false;
            }
        });
        // Video ads play with sound both in the feed and on the detail page.
        mNativeExpressAD.setVideoOption(new VideoOption.Builder()
                .setAutoPlayPolicy(1)
                .setAutoPlayMuted(false)
                .setDetailPageMuted(false)
                .build());
    }

    @Override
    public void setAdListener(INativeAdListener listener) {
        mListener = listener;
    }

    @Override
    public void setAdScene(String adScene) {
        mScene = adScene;
    }

    @Override
    public boolean isReady() {
        if (mShowing) {
            return false;
        }
        if (mNativeExpressAD != null && mNativeExpressADViewTemp != null && mReady) {
            LogUtils.d(TAG, "[gdt native ad is ready] true");
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void load(OnAdLoadListener onAdLoadListener) {
        if (mNativeExpressAD != null) {
            if (mShowing) {
                LogUtils.w(TAG, "[gdt native ad is showing] ");
                if (onAdLoadListener != null) {
                    onAdLoadListener.onAdError(-1, "gdt native ad is showing");
                }
                return;
            }
            if (mNativeExpressADViewTemp != null && mReady) {
                if (onAdLoadListener != null) {
                    onAdLoadListener.onAdLoaded();
                }
                return;
            }
            if (mLoading) {
                LogUtils.w(TAG, "[gdt native ad is loading] " + mPosId);
                if (onAdLoadListener != null) {
                    onAdLoadListener.onAdError(-1, "gdt native ad is loading");
                }
                return;
            }
            if (NetworkUtils.isNetworkAvailable(ZeusAds.getInstance().getContext())) {
                // The listener is stored only when a request is really sent. Every other branch
                // answers the caller at once. One still waiting on a request that timed out is
                // answered before it is replaced.
                if (mOnAdLoadListener != null) {
                    mOnAdLoadListener.onAdError(-1, "gdt native ad load timeout");
                }
                mOnAdLoadListener = onAdLoadListener;
                LogUtils.d(TAG, "[gdt native ad posId] " + mPosId);
                mLoadingAd = true;

                AdsEventInfo eventInfo = new AdsEventInfo();
                eventInfo.eventName = "sdk_request_ad";
                eventInfo.scene = mScene;
                eventInfo.adType = AdType.NATIVE;
                eventInfo.adPlat = AdPlatform.GDT_AD;
                eventInfo.adPosId = mPosId;
                ZeusAdsAnalytics.adEvent(eventInfo);

                // 加载广告
                mNativeExpressAD.loadAD(1);

                // Arms an 8000 ms timeout that only frees mLoading; the SDK answer cancels it.
                if (mHandler != null) {
                    mHandler.sendEmptyMessageDelayed(LOADING_TIMEOUT, 8000);
                }

                mLoading = true;
            } else {
                LogUtils.w(TAG, "[gdt native ad load failed] 无网络连接");
                if (onAdLoadListener != null) {
                    onAdLoadListener.onAdError(-1, "无网络连接");
                }
            }
        } else {
            LogUtils.e(TAG, "[gdt native ad is destroy] ");
            if (onAdLoadListener != null) {
                onAdLoadListener.onAdError(-1, "gdt native ad is destroy");
            }
        }
    }

    @Override
    public void show(Activity activity, ViewGroup container, String adScene) {
        mContainer = container;
        mScene = adScene;
        if (mNativeExpressAD != null && mNativeExpressADViewTemp != null && mReady) {
            if (mContainer != null) {
                LogUtils.d(TAG, "[to show gdt native ad] ");
                AdsEventInfo eventInfo = new AdsEventInfo();
                eventInfo.eventName = "call_show_ad";
                eventInfo.scene = mScene;
                eventInfo.adType = AdType.NATIVE;
                eventInfo.adPlat = AdPlatform.GDT_AD;
                eventInfo.adPosId = mPosId;
                ZeusAdsAnalytics.adEvent(eventInfo);
                // The previously shown view is destroyed before it is replaced, so only one view
                // is kept on screen.
                if (mNativeExpressADView != null) {
                    mNativeExpressADView.destroy();
                }
                mNativeExpressADView = mNativeExpressADViewTemp;
                // Old children are removed, the view is rendered, then added centered with
                // wrap_content size.
                mContainer.removeAllViews();
                mContainer.setVisibility(View.VISIBLE);
                mNativeExpressADView.render();
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.CENTER;
                mContainer.addView(mNativeExpressADView, params);
                // mShowing is set here already, before the exposure callback, so load() and
                // isReady() refuse at once.
                mShowing = true;
                mReady = false;
                mNativeExpressADViewTemp = null;
            } else {
                if (mListener != null) {
                    mListener.onAdError(-1, "gdt native ad container is null.");
                }
            }
        } else {
            if (mListener != null) {
                mListener.onAdError(-1, "gdt native ad is not ready,please load first.");
            }
        }
    }

    @Override
    public void hide() {
        hideNativeAd();
    }

    /**
     * Always empties and hides the container; the rest runs only while showing, so repeated hide
     * or close calls fire onAdClose and schedule a reload once.
     */
    public void hideNativeAd() {
        if (mContainer != null) {
            mContainer.removeAllViews();
            mContainer.setVisibility(View.GONE);
        }

        if (mShowing) {
            mShowing = false;
            mReady = false;

            if (mNativeExpressADView != null) {
                mNativeExpressADView.destroy();
                mNativeExpressADView = null;
            }

            LogUtils.d(TAG, "[gdt native ad close] ");

            if (mListener != null) {
                mListener.onAdClose(AdPlatform.GDT_AD, mScene);
            }

            // 重新加载
            ZeusSDK.getInstance().runOnMainThread(new Runnable() {

                @Override
                public void run() {
                    // Reload with no listener, so its result only updates the flags; if destroy()
                    // ran meanwhile, load() finds the ad object null and only logs.
                    load(null);
                }
            }, 2000);
        }
    }

    @Override
    public void destroy() {
        if (mNativeExpressADView != null) {
            mNativeExpressADView.destroy();
            mNativeExpressADView = null;
        }
        if (mNativeExpressADViewTemp != null) {
            mNativeExpressADViewTemp.destroy();
            mNativeExpressADViewTemp = null;
        }
        if (mNativeExpressAD != null) {
            mNativeExpressAD = null;
        }

        hideNativeAd();

        if (mContainer != null) {
            mContainer.removeAllViews();
            mContainer.setVisibility(View.GONE);
            mContainer = null;
        }

        mShowing = false;
        if (mWeakReference != null) {
            mWeakReference.clear();
            mWeakReference = null;
        }

        // Cancels a pending load timeout; the reload runnable is posted through ZeusSDK, not this
        // handler.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }

        mListener = null;
    }
}
