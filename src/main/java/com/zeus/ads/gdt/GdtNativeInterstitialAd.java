/*
 * Wraps a GDT native express ad as an interstitial shown inside a non-cancelable dialog, with a
 * close button and an optional click-for-reward outcome. load requests one ad view. The result
 * arrives in the NativeExpressADListener callbacks and is parked in mNativeExpressADViewTemp with
 * mReady set. show moves that view into mNativeExpressADView, renders it into the dialog's
 * container and marks mShowing. Closing, from the close button or onADClosed, goes through
 * hideNativeAd, which reports the close, decides the reward from whether a click happened, and
 * schedules a fresh load; the flags mLoading, mReady and mShowing decide whether load, isReady and
 * show go ahead.
 */
package com.zeus.ads.gdt;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.ads.nativ.NativeExpressMediaListener;
import com.qq.e.comm.util.AdError;
import com.zeus.ads.api.ZeusAds;
import com.zeus.ads.api.interstitial.IInterstitialAd;
import com.zeus.ads.api.interstitial.IInterstitialAdListener;
import com.zeus.ads.api.plugin.AdPlatform;
import com.zeus.ads.api.plugin.AdType;
import com.zeus.ads.api.plugin.OnAdLoadListener;
import com.zeus.ads.api.utils.DimensUtils;
import com.zeus.ads.api.utils.NetworkUtils;
import com.zeus.ads.impl.analytics.api.ZeusAdsAnalytics;
import com.zeus.ads.impl.analytics.api.entity.AdsEventInfo;
import com.zeus.core.impl.ZeusSDK;
import com.zeus.core.impl.storage.ZeusStorageManager;
import com.zeus.core.impl.utils.ToastUtils;
import com.zeus.log.api.LogUtils;

import java.lang.ref.WeakReference;
import java.util.List;

public class GdtNativeInterstitialAd implements IInterstitialAd {

    private static final String TAG = GdtNativeInterstitialAd.class.getName();
    private static final String INTERSTITIAL_GUIDE_HINT = "点击广告才能获得奖励！";
    /**
     * The only message the handler acts on: it is posted 8 seconds after a request and just clears
     * mLoading.
     */
    private static final int LOADING_TIMEOUT = 1;
    private GdtNativeInterstitialAdDialog mAdDialog;
    private FrameLayout mContainer;
    private NativeExpressAD mNativeExpressAD;
    /**
     * The view currently placed in the dialog. It is destroyed when the next show replaces it,
     * when hideNativeAd runs while showing, or in destroy.
     */
    private NativeExpressADView mNativeExpressADView;
    /**
     * Loaded view waiting to be shown; show hands it to mNativeExpressADView and then sets this to
     * null.
     */
    private NativeExpressADView mNativeExpressADViewTemp;
    private ImageView mImageView;
    private String mScene;
    private String mPosId;
    private WeakReference<Activity> mWeakReference;
    /**
     * True from show (or exposure) until hideNativeAd; while set, isReady returns false and load
     * refuses with an error.
     */
    private boolean mShowing = false;
    /**
     * Set only by a successful onADLoaded and cleared by exposure, click, show and hide, so one
     * loaded view is offered to show at most once.
     */
    private boolean mReady;
    private boolean mIsReward;
    /**
     * Set by a click and read 500 ms after the close to choose between onAdReward and
     * onAdRewardFailed; show and that delayed task reset it.
     */
    private boolean mOnReward = false;
    private boolean mIsVideo;
    /**
     * Blocks overlapping requests. Any result callback or the timeout message clears it, so after
     * 8 seconds without an answer a new load is allowed.
     */
    private boolean mLoading = false;
    /**
     * True from a request until its first result. The timeout leaves it set, so a late result
     * still logs its success or failure event exactly once.
     */
    private boolean mLoadingAd;
    /**
     * Listener of the request in flight; each result path calls it once and then clears it.
     */
    private OnAdLoadListener mOnAdLoadListener;
    private IInterstitialAdListener mListener;
    private Handler mHandler;

    private NativeExpressMediaListener mMediaListener = new NativeExpressMediaListener() {
        @Override
        public void onVideoInit(NativeExpressADView adView) {

        }

        @Override
        public void onVideoLoading(NativeExpressADView adView) {

        }

        @Override
        public void onVideoReady(NativeExpressADView adView, long duration) {

        }

        @Override
        public void onVideoStart(NativeExpressADView adView) {

        }

        @Override
        public void onVideoPause(NativeExpressADView adView) {

        }

        @Override
        public void onVideoComplete(NativeExpressADView adView) {

        }

        @Override
        public void onVideoError(NativeExpressADView adView, AdError error) {

        }

        @Override
        public void onVideoPageOpen(NativeExpressADView adView) {

        }

        // A video click dismissed the dialog; when the video page closes, the dialog is shown
        // again and marked showing, so the later close still runs the close and reward steps of
        // hideNativeAd.
        @Override
        public void onVideoPageClose(NativeExpressADView adView) {
            if (mAdDialog != null) {
                if (!mAdDialog.isShowing()) {
                    mAdDialog.show();
                    mShowing = true;
                }
            }
        }

        @Override
        public void onVideoCached(NativeExpressADView adView) {

        }
    };

    public GdtNativeInterstitialAd(Activity activity, String posId) {
        mPosId = posId;
        mWeakReference = new WeakReference<>(activity);

        FrameLayout frameLayout = new FrameLayout(activity);
        frameLayout.setBackgroundColor(Color.WHITE);

        // The close button is a 20 dp square at the right edge of the white frame, drawn over the
        // container because it is added after it.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(DimensUtils.dip2px(activity.getApplicationContext(), 20), DimensUtils.dip2px(activity.getApplicationContext(), 20));
        params.gravity = Gravity.RIGHT;

        mContainer = new FrameLayout(activity);
        frameLayout.addView(mContainer);

        mImageView = new ImageView(activity);
        mImageView.setVisibility(View.GONE);
        mImageView.setImageResource(activity.getResources().getIdentifier("zeus_ads_gdt_native_close", "drawable", activity.getPackageName()));
        mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pressing the close button follows the same path as the SDK's own onADClosed.
                hideNativeAd();
            }
        });
        frameLayout.addView(mImageView, params);

        // The white frame, holding the container and the close button, becomes the dialog's
        // content.
        initDialog(activity, frameLayout);

        // The ad width is three quarters of the screen width in pixels, converted to dip for
        // ADSize, with automatic height; a 1080 px wide screen gives 810 px.
        int width = activity.getResources().getDisplayMetrics().widthPixels * 3 / 4;
        init(activity, width);

        // Runs on the main looper; it only ends the loading window, and each result callback
        // removes its pending message.
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == LOADING_TIMEOUT) {
                    mLoading = false;
                }
            }
        };
    }

    private void initDialog(Activity activity, FrameLayout frameLayout) {
        // With a null frame no dialog is created, and show then skips every dialog step.
        if (frameLayout != null) {
            mAdDialog = new GdtNativeInterstitialAdDialog(activity);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER;
            mAdDialog.addContentView(frameLayout, params);
        }
    }

    private void init(Activity activity, int width) {
        LogUtils.d(TAG, "[gdt native ad init] " + mPosId);
        // Every request made through this object reports back through this one listener, which
        // updates the shared flags and views.
        mNativeExpressAD = new NativeExpressAD(activity, new ADSize(DimensUtils.px2dip(activity, width), ADSize.AUTO_HEIGHT), mPosId, new NativeExpressAD.NativeExpressADListener() {
            @Override
            public void onADLoaded(List<NativeExpressADView> list) {
                LogUtils.d(TAG, "[gdt native interstitial ad onADLoaded] " + list);
                if (mHandler != null) {
                    // Drops the pending timeout so it cannot clear mLoading after a newer request
                    // has started.
                    mHandler.removeCallbacksAndMessages(null);
                }
                mLoading = false;
                if (list != null && !list.isEmpty()) {
                    // A view still waiting from an earlier answer is released.
                    if (mNativeExpressADViewTemp != null) {
                        mNativeExpressADViewTemp.destroy();
                    }
                    // Only the first view is used; load asks for one ad.
                    mNativeExpressADViewTemp = list.get(0);
                    if (mNativeExpressADViewTemp != null) {
                        // pattern type 2 is a video ad
                        if (mNativeExpressADViewTemp.getBoundData().getAdPatternType() == 2) {
                            mNativeExpressADViewTemp.setMediaListener(mMediaListener);
                            mIsVideo = true;
                        } else {
                            mIsVideo = false;
                        }

                        LogUtils.d(TAG, "[gdt native interstitial ad ready] ");
                        mReady = true;

                        if (mOnAdLoadListener != null) {
                            // The load listener is answered once and then cleared, so a later
                            // result cannot call it again.
                            mOnAdLoadListener.onAdLoaded();
                            mOnAdLoadListener = null;
                        }

                        if (mLoadingAd) {
                            AdsEventInfo adsEventInfo = new AdsEventInfo();
                            adsEventInfo.eventName = "sdk_request_ad_success";
                            adsEventInfo.scene = mScene;
                            adsEventInfo.adType = AdType.NATIVE_INTERSTITIAL;
                            adsEventInfo.adPlat = AdPlatform.GDT_AD;
                            adsEventInfo.adPosId = mPosId;
                            ZeusAdsAnalytics.adEvent(adsEventInfo);
                        }

                        mLoadingAd = false;
                        return;
                    }
                }
                // Reached for a null or empty list or a null first view. With an empty list the
                // earlier parked view and mReady stay as they were; a null first view leaves
                // nothing parked.
                LogUtils.e(TAG, "[load gdt native interstitial ad data is null] ");
                if (mOnAdLoadListener != null) {
                    mOnAdLoadListener.onAdError(-1, "load gdt native interstitial ad data is null");
                    mOnAdLoadListener = null;
                }

                if (mLoadingAd) {
                    AdsEventInfo adsEventInfo = new AdsEventInfo();
                    adsEventInfo.eventName = "sdk_request_ad_failed";
                    adsEventInfo.scene = mScene;
                    adsEventInfo.adType = AdType.NATIVE_INTERSTITIAL;
                    adsEventInfo.adPlat = AdPlatform.GDT_AD;
                    adsEventInfo.adPosId = mPosId;
                    ZeusAdsAnalytics.adEvent(adsEventInfo);
                }
                mLoadingAd = false;
            }

            @Override
            public void onRenderFail(NativeExpressADView nativeExpressADView) {
                LogUtils.d(TAG, "[gdt native interstitial ad onRenderFail] ");
            }

            @Override
            public void onRenderSuccess(NativeExpressADView nativeExpressADView) {
                LogUtils.d(TAG, "[gdt native interstitial ad onRenderSuccess] ");
            }

            @Override
            public void onADExposure(NativeExpressADView nativeExpressADView) {
                LogUtils.d(TAG, "[gdt native interstitial ad onADExposure] ");
                // Exposure means the ad is on screen: the timeout is dropped and the view no
                // longer counts as ready.
                if (mHandler != null) {
                    mHandler.removeCallbacksAndMessages(null);
                }
                mLoading = false;
                mReady = false;

                if (mListener != null) {
                    mListener.onAdShow(AdPlatform.GDT_AD, mScene);
                }

                // The guide toast appears only for reward shows, and only when the stored
                // "adguide" flag is true.
                if (mIsReward && ZeusStorageManager.getInstance().getBoolean("adguide")) {
                    ToastUtils.showToast(INTERSTITIAL_GUIDE_HINT);
                }

                mShowing = true;

                AdsEventInfo adsEventInfo = new AdsEventInfo();
                adsEventInfo.eventName = "show_ad";
                adsEventInfo.scene = mScene;
                adsEventInfo.adType = AdType.NATIVE_INTERSTITIAL;
                adsEventInfo.adPlat = AdPlatform.GDT_AD;
                adsEventInfo.adPosId = mPosId;
                adsEventInfo.isReward = mIsReward;
                ZeusAdsAnalytics.adEvent(adsEventInfo);

                if (mImageView != null) {
                    // The close button can appear here, before the 2-second timer that show
                    // starts.
                    mImageView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onADClicked(NativeExpressADView nativeExpressADView) {
                LogUtils.d(TAG, "[gdt native interstitial ad onADClicked] ");
                mReady = false;

                if (mListener != null) {
                    mListener.onAdClick(AdPlatform.GDT_AD, mScene);
                }
                // Marks the reward as earned; hideNativeAd reads this flag after the close.
                mOnReward = true;
                AdsEventInfo adsEventInfo = new AdsEventInfo();
                adsEventInfo.eventName = "click_ad";
                adsEventInfo.scene = mScene;
                adsEventInfo.adType = AdType.NATIVE_INTERSTITIAL;
                adsEventInfo.adPlat = AdPlatform.GDT_AD;
                adsEventInfo.adPosId = mPosId;
                adsEventInfo.isReward = mIsReward;
                ZeusAdsAnalytics.adEvent(adsEventInfo);
                // For video ads the dialog is dismissed 600 ms after the click and mShowing
                // cleared; onVideoPageClose shows it again.
                if (mIsVideo) {
                    ZeusSDK.getInstance().runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mAdDialog != null) {
                                if (mAdDialog.isShowing()) {
                                    mAdDialog.dismiss();
                                    mShowing = false;
                                }
                            }
                        }
                    }, 600);
                }
            }

            @Override
            public void onADClosed(NativeExpressADView nativeExpressADView) {
                hideNativeAd();
            }

            @Override
            public void onNoAD(AdError adError) {
                int code = adError.getErrorCode();
                String msg = adError.getErrorMsg();
                LogUtils.e(TAG, "[gdt native interstitial ad onNoAD] code=" + code + ",msg=" + msg);
                if (mHandler != null) {
                    mHandler.removeCallbacksAndMessages(null);
                }
                mLoading = false;
                // A failure goes to the pending load listener if there is one, otherwise to the ad
                // listener, for example after the automatic reload that passes a null listener.
                if (mOnAdLoadListener != null) {
                    mOnAdLoadListener.onAdError(code, msg);
                    mOnAdLoadListener = null;
                } else {
                    if (mListener != null) {
                        mListener.onAdError(code, msg);
                    }
                }

                if (mLoadingAd) {
                    AdsEventInfo adsEventInfo = new AdsEventInfo();
                    adsEventInfo.eventName = "sdk_request_ad_failed";
                    adsEventInfo.scene = mScene;
                    adsEventInfo.adType = AdType.NATIVE_INTERSTITIAL;
                    adsEventInfo.adPlat = AdPlatform.GDT_AD;
                    adsEventInfo.adPosId = mPosId;
                    adsEventInfo.msg = "code=" + code + ",msg=" + msg;
                    ZeusAdsAnalytics.adEvent(adsEventInfo);
                }
                mLoadingAd = false;
            }

            @Override
            public void onADLeftApplication(NativeExpressADView nativeExpressADView) {

            }
        });
        // Sound stays on both in the player and on the detail page; the autoplay policy is passed
        // as 1.
        mNativeExpressAD.setVideoOption(new VideoOption.Builder()
                .setAutoPlayPolicy(1)
                .setAutoPlayMuted(false)
                .setDetailPageMuted(false)
                .build());
    }

    /**
     * 设置广告监听
     */
    @Override
    public void setAdListener(IInterstitialAdListener listener) {
        mListener = listener;
    }

    /**
     * 设置场景
     */
    @Override
    public void setAdScene(String scene) {
        mScene = scene;
    }

    /**
     * 广告是否加载完成并准备好播放
     */
    @Override
    public boolean isReady() {
        // Only a view that is parked, flagged ready and not already on screen counts as ready.
        if (mShowing) {
            return false;
        }
        if (mNativeExpressAD != null && mNativeExpressADViewTemp != null) {
            if (mReady) {
                LogUtils.d(TAG, "[gdt native interstitial ad is ready] true");
                return true;
            }
        }
        return false;
    }

    /**
     * 加载广告
     */
    @Override
    public void load(OnAdLoadListener onAdLoadListener) {
        // mNativeExpressAD is null only after destroy, which sends every later load to the error
        // branch at the end.
        if (mNativeExpressAD != null) {
            if (mShowing) {
                LogUtils.w(TAG, "[gdt native interstitial ad is showing] ");
                if (onAdLoadListener != null) {
                    onAdLoadListener.onAdError(-1, "gdt native interstitial ad is showing");
                }
                return;
            }

            // A parked ready view answers at once without a new request.
            if (mNativeExpressADViewTemp != null) {
                if (mReady) {
                    if (onAdLoadListener != null) {
                        onAdLoadListener.onAdLoaded();
                    }
                    return;
                }
            }

            // A request still inside its 8-second window is not repeated; the caller gets an error
            // instead.
            if (mLoading) {
                LogUtils.w(TAG, "[gdt native interstitial ad is loading] " + mPosId);
                if (onAdLoadListener != null) {
                    onAdLoadListener.onAdError(-1, "gdt native interstitial ad is loading");
                }
                return;
            }
            if (!NetworkUtils.isNetworkAvailable(ZeusAds.getInstance().getContext())) {//检测网络可用性
                LogUtils.w(TAG, "[gdt native interstitial ad load failed] 无网络连接");
                if (onAdLoadListener != null) {
                    onAdLoadListener.onAdError(-1, "无网络连接");
                }
                return;
            }

            // Kept until the first result arrives, then cleared so it fires only once. One still
            // waiting on a request that timed out is answered before it is replaced.
            if (mOnAdLoadListener != null) {
                mOnAdLoadListener.onAdError(-1, "gdt native interstitial ad load timeout");
            }
            mOnAdLoadListener = onAdLoadListener;

            LogUtils.d(TAG, "[gdt native interstitial ad posId] " + mPosId);

            // Set before the request event so that the first result logs its success or failure
            // event.
            mLoadingAd = true;
            AdsEventInfo adsEventInfo = new AdsEventInfo();
            adsEventInfo.eventName = "sdk_request_ad";
            adsEventInfo.scene = mScene;
            adsEventInfo.adType = AdType.NATIVE_INTERSTITIAL;
            adsEventInfo.adPlat = AdPlatform.GDT_AD;
            adsEventInfo.adPosId = mPosId;
            ZeusAdsAnalytics.adEvent(adsEventInfo);
            // 加载广告
            mNativeExpressAD.loadAD(1);
            if (mHandler != null) {
                // Starts the 8-second window after which another load may be issued even with no
                // answer.
                mHandler.sendEmptyMessageDelayed(LOADING_TIMEOUT, 8 * 1000);
            }
            mLoading = true;
        } else {
            LogUtils.e(TAG, "[gdt native interstitial ad is destroy] ");
            if (onAdLoadListener != null) {
                onAdLoadListener.onAdError(-1, "gdt native interstitial ad is destroy");
            }
        }
    }

    /**
     * 广告展示
     */
    @Override
    public void show(Activity activity, String scene, boolean isReward) {
        // Scene and reward mode are stored before the ready check, so the exposure, click and
        // close events of this show use them even if the check fails.
        mScene = scene;
        mIsReward = isReward;
        if (mNativeExpressAD != null && mNativeExpressADViewTemp != null && mReady) {
            if (mContainer != null) {
                // The dialog belongs to the activity that created the ad. Once it is finishing or
                // gone, the loaded view is kept and the ad is not marked as showing.
                if (!activityIsAlive()) {
                    if (mListener != null) {
                        mListener.onAdError(-1, "gdt native interstitial ad activity is finishing.");
                    }
                    return;
                }
                LogUtils.d(TAG, "[to show gdt native interstitial ad] ");

                AdsEventInfo adsEventInfo = new AdsEventInfo();
                adsEventInfo.eventName = "call_show_ad";
                adsEventInfo.scene = mScene;
                adsEventInfo.adType = AdType.NATIVE_INTERSTITIAL;
                adsEventInfo.adPlat = AdPlatform.GDT_AD;
                adsEventInfo.adPosId = mPosId;
                ZeusAdsAnalytics.adEvent(adsEventInfo);

                if (mNativeExpressADView != null) {
                    // The previously shown view is destroyed before the parked one takes its
                    // place.
                    mNativeExpressADView.destroy();
                }
                mNativeExpressADView = mNativeExpressADViewTemp;
                mContainer.removeAllViews();
                mContainer.setVisibility(View.VISIBLE);
                // The view is rendered and then centred in the emptied container at its own size.
                mNativeExpressADView.render();
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.CENTER;
                mContainer.addView(mNativeExpressADView, params);
                // From here isReady is false and load refuses until hideNativeAd clears the flag.
                mShowing = true;
                mReady = false;
                if (mAdDialog != null) {
                    // The activity was checked at the top of show. The close button appears after
                    // 2 seconds even if exposure has not been reported yet.
                    if (!mAdDialog.isShowing()) {
                        mOnReward = false;
                        mAdDialog.show();
                        ZeusSDK.getInstance().runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mImageView != null) {
                                    mImageView.setVisibility(View.VISIBLE);
                                }
                            }
                        }, 2000);
                    }
                }
                // Emptying the parked slot makes the next load fetch a new ad instead of answering
                // from this one.
                mNativeExpressADViewTemp = null;
            } else {
                if (mListener != null) {
                    mListener.onAdError(-1, "gdt native interstitial ad container is null.");
                }
            }
        } else {
            if (mListener != null) {
                mListener.onAdError(-1, "gdt native interstitial ad is not ready,please load first.");
            }
        }
    }

    private boolean activityIsAlive() {
        // The activity counts as alive only while the weak reference still holds it and it is not
        // finishing; after destroy clears the reference this is always false.
        Activity activity =
                mWeakReference != null && mWeakReference.get() != null ? mWeakReference.get() : null;
        if (activity != null) {
            if (activity.isFinishing()) {
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * 隐藏原生广告
     */
    public void hideNativeAd() {
        // The dialog, container and close button are torn down on every call, but the close
        // callbacks run only while mShowing is set, so a second call reports no second close.
        if (mAdDialog != null) {
            if (mAdDialog.isShowing()) {
                mAdDialog.dismiss();
            }
        }
        if (mContainer != null) {
            mContainer.removeAllViews();
            mContainer.setVisibility(View.GONE);
        }
        if (mImageView != null) {
            mImageView.setVisibility(View.GONE);
        }
        if (mShowing) {
            mShowing = false;
            mReady = false;
            if (mNativeExpressADView != null) {
                mNativeExpressADView.destroy();
                mNativeExpressADView = null;
            }
            LogUtils.d(TAG, "[gdt native interstitial ad close] ");
            if (mListener != null) {
                mListener.onAdClose(AdPlatform.GDT_AD, mScene);
            }

            mShowing = false;

            // The reward outcome is reported 500 ms after the close, and only for reward shows:
            // onAdReward if a click set mOnReward, otherwise onAdRewardFailed.
            ZeusSDK.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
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

            // Preloads the next ad 2 seconds after the close with no load listener, so a success
            // only sets mReady and a failure goes to the ad listener.
            ZeusSDK.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    load(null);
                }
            }, 2000);
        }
    }

    /**
     * 销毁广告
     */
    @Override
    public void destroy() {
        // The views are destroyed and mNativeExpressAD nulled before hideNativeAd, so the reload
        // it schedules takes load's destroyed branch and sends no request.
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

        // Runs while mListener is still set, so a showing ad still reports onAdClose.
        hideNativeAd();

        if (mContainer != null) {
            mContainer.removeAllViews();
            mContainer.setVisibility(View.GONE);
            mContainer = null;
        }

        mImageView = null;

        if (mAdDialog != null) {
            mAdDialog.dismiss();
            mAdDialog.cancel();
            mAdDialog = null;
        }
        mShowing = false;

        if (mWeakReference != null) {
            mWeakReference.clear();
            mWeakReference = null;
        }

        if (mHandler != null) {
            // Drops a pending timeout so the handler holds no queued message after destroy.
            mHandler.removeCallbacksAndMessages(null);
        }

        mListener = null;
    }
}
