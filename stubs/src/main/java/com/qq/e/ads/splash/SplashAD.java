/* Stand-in for the GDT ad SDK (com.qq.e.*), which is not to be had here. */
package com.qq.e.ads.splash;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.qq.e.comm.managers.PlaceholderAd;
import com.qq.e.comm.util.AdError;

/**
 * Shows for five seconds, ticking each second, unless skipped.
 */
public class SplashAD {
    private static final long SHOW_MILLIS = 5000;
    private static final long TICK_MILLIS = 1000;
    private static final long EXPIRE_MILLIS = 30 * 60 * 1000;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Activity mActivity;
    private final String mPosId;
    private final SplashADListener mListener;

    /**
     * The placeholder answers at once, well within fetchDelay.
     */
    public SplashAD(Activity activity, String posId, SplashADListener listener, int fetchDelay) {
        mActivity = activity;
        mPosId = posId;
        mListener = listener;
    }

    public void fetchAdOnly() {
        PlaceholderAd.request(mHandler, new PlaceholderAd.Answer() {
            @Override
            public void onFill() {
                // The expiry is a fixed thirty minutes from now, not a time that comes with a
                // delivered ad as in the real SDK.
                mListener.onADLoaded(System.currentTimeMillis() + EXPIRE_MILLIS);
            }

            @Override
            public void onNoFill(AdError error) {
                mListener.onNoAD(error);
            }
        });
    }

    public void showAd(ViewGroup container) {
        final Runnable dismiss = new Runnable() {
            @Override
            public void run() {
                mHandler.removeCallbacksAndMessages(null);
                mListener.onADDismissed();
            }
        };
        View box = PlaceholderAd.box(mActivity, mHandler, Color.rgb(67, 160, 71), "splash " + mPosId, "Skip",
                new Runnable() {
                    @Override
                    public void run() {
                        mListener.onADClicked();
                    }
                }, dismiss);
        container.addView(box, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mListener.onADPresent();
            }
        });
        PlaceholderAd.exposeOnAttach(box, mHandler, new Runnable() {
            @Override
            public void run() {
                mListener.onADExposure();
            }
        });
        for (long elapsed = 0; elapsed < SHOW_MILLIS; elapsed += TICK_MILLIS) {
            final long left = SHOW_MILLIS - elapsed;
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mListener.onADTick(left);
                }
            }, elapsed);
        }
        mHandler.postDelayed(dismiss, SHOW_MILLIS);
    }
}
