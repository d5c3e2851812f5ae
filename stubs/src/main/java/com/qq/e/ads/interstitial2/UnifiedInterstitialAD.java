/* Stand-in for the GDT ad SDK (com.qq.e.*), which is not to be had here. */
package com.qq.e.ads.interstitial2;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.comm.managers.PlaceholderAd;
import com.qq.e.comm.util.AdError;

/**
 * show() puts the ad in a dialog over the activity; showFullScreenAD() fills the screen and plays
 * a five-second placeholder video.
 */
public class UnifiedInterstitialAD {
    private static final long VIDEO_MILLIS = 5000;
    private static final int WIDTH_DP = 300;
    private static final int HEIGHT_DP = 250;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Activity mActivity;
    private final String mPosId;
    private final UnifiedInterstitialADListener mListener;
    private UnifiedInterstitialMediaListener mMediaListener;
    private Dialog mDialog;

    private final Runnable mVideoEnd = new Runnable() {
        @Override
        public void run() {
            if (mMediaListener != null) {
                mMediaListener.onVideoComplete();
            }
        }
    };

    public UnifiedInterstitialAD(Activity activity, String posId, UnifiedInterstitialADListener listener) {
        mActivity = activity;
        mPosId = posId;
        mListener = listener;
    }

    /**
     * The placeholder video is the same whatever the options.
     */
    public void setVideoOption(VideoOption option) {
    }

    public void setMediaListener(UnifiedInterstitialMediaListener listener) {
        mMediaListener = listener;
    }

    public void loadAD() {
        load();
    }

    public void loadFullScreenAD() {
        load();
    }

    /**
     * Both load methods fill from the same local check on the started flag and connectivity,
     * rather than fetching a creative from an ad server as the real SDK does.
     */
    private void load() {
        PlaceholderAd.request(mHandler, new PlaceholderAd.Answer() {
            @Override
            public void onFill() {
                mListener.onADReceive();
                mListener.onVideoCached();
                mListener.onRenderSuccess();
            }

            @Override
            public void onNoFill(AdError error) {
                mListener.onNoAD(error);
            }
        });
    }

    public void show() {
        open(mActivity, false, "interstitial ");
    }

    public void showFullScreenAD(Activity activity) {
        open(activity, true, "fullscreen video ");
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mMediaListener != null) {
                    mMediaListener.onVideoInit();
                    mMediaListener.onVideoReady(VIDEO_MILLIS);
                    mMediaListener.onVideoStart();
                }
            }
        });
        mHandler.postDelayed(mVideoEnd, VIDEO_MILLIS);
    }

    private void open(Activity activity, boolean fullScreen, String word) {
        float density = activity.getResources().getDisplayMetrics().density;
        View box = PlaceholderAd.box(activity, mHandler, fullScreen ? Color.rgb(142, 36, 170) : Color.rgb(251, 140, 0),
                word + mPosId, "Close", new Runnable() {
                    @Override
                    public void run() {
                        mListener.onADClicked();
                        mListener.onADLeftApplication();
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        mHandler.removeCallbacks(mVideoEnd);
                        dismiss();
                        mListener.onADClosed();
                    }
                });
        mDialog = PlaceholderAd.dialog(activity, box, fullScreen, Math.round(WIDTH_DP * density),
                Math.round(HEIGHT_DP * density));
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mListener.onADOpened();
            }
        });
        PlaceholderAd.exposeOnAttach(box, mHandler, new Runnable() {
            @Override
            public void run() {
                mListener.onADExposure();
            }
        });
    }

    private void dismiss() {
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
    }

    public void destroy() {
        mHandler.removeCallbacksAndMessages(null);
        dismiss();
    }
}
