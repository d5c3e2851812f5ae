/* Stand-in for the GDT ad SDK (com.qq.e.*), which is not to be had here. */
package com.qq.e.ads.banner2;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.qq.e.comm.managers.PlaceholderAd;
import com.qq.e.comm.util.AdError;

/**
 * Stands in for the GDT banner with a placeholder box 50 dp tall, and a click always reports
 * onADLeftApplication right after onADClicked, whereas the GDT SDK reports leaving the app only
 * when a click takes the user out of it.
 */
public class UnifiedBannerView extends FrameLayout {
    private static final int HEIGHT_DP = 50;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final String mPosId;
    private final UnifiedBannerADListener mListener;

    public UnifiedBannerView(Activity activity, String posId, UnifiedBannerADListener listener) {
        super(activity);
        mPosId = posId;
        mListener = listener;
    }

    /**
     * Kept; the placeholder banner does not refresh.
     */
    public void setRefresh(int seconds) {
    }

    public void loadAD() {
        PlaceholderAd.request(mHandler, new PlaceholderAd.Answer() {
            @Override
            public void onFill() {
                removeAllViews();
                int height = Math.round(HEIGHT_DP * getResources().getDisplayMetrics().density);
                addView(PlaceholderAd.box(getContext(), mHandler, Color.rgb(30, 136, 229), "banner " + mPosId, "Close",
                        new Runnable() {
                            @Override
                            public void run() {
                                mListener.onADClicked();
                                mListener.onADLeftApplication();
                            }
                        }, new Runnable() {
                            @Override
                            public void run() {
                                mListener.onADClosed();
                            }
                        }), new LayoutParams(LayoutParams.MATCH_PARENT, height));
                mListener.onADReceive();
                PlaceholderAd.exposeOnAttach(UnifiedBannerView.this, mHandler, new Runnable() {
                    @Override
                    public void run() {
                        mListener.onADExposure();
                    }
                });
            }

            @Override
            public void onNoFill(AdError error) {
                mListener.onNoAD(error);
            }
        });
    }

    public void destroy() {
        mHandler.removeCallbacksAndMessages(null);
        removeAllViews();
    }
}
