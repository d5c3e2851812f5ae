/* Stand-in for the GDT ad SDK (com.qq.e.*), which is not to be had here. */
package com.qq.e.ads.nativ;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.qq.e.comm.managers.PlaceholderAd;

/**
 * A posId that contains "video" gives a video ad, whose tap opens a video page for three seconds.
 */
public class NativeExpressADView extends FrameLayout {
    private static final int PATTERN_TYPE_IMAGE = 1;
    private static final int PATTERN_TYPE_VIDEO = 2;
    private static final long VIDEO_PAGE_MILLIS = 3000;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final NativeExpressAD.NativeExpressADListener mListener;
    private final AdData mBoundData;
    private NativeExpressMediaListener mMediaListener;

    public interface AdData {
        int getAdPatternType();
    }

    NativeExpressADView(Context context, ADSize size, String posId, NativeExpressAD.NativeExpressADListener listener) {
        super(context);
        mListener = listener;
        // The image or video pattern is chosen only from the posId text here; in the real SDK it
        // comes from the ad that the server delivers.
        final boolean video = posId.contains("video");
        mBoundData = new AdData() {
            @Override
            public int getAdPatternType() {
                return video ? PATTERN_TYPE_VIDEO : PATTERN_TYPE_IMAGE;
            }
        };
        float density = context.getResources().getDisplayMetrics().density;
        int width = Math.round(size.mWidthDp * density);
        int height = size.mHeightDp > 0 ? Math.round(size.mHeightDp * density) : width * 2 / 3;
        addView(PlaceholderAd.box(context, mHandler, Color.rgb(0, 137, 123), (video ? "native video " : "native ") + posId,
                "Close", new Runnable() {
                    @Override
                    public void run() {
                        mListener.onADClicked(NativeExpressADView.this);
                        mListener.onADLeftApplication(NativeExpressADView.this);
                        if (video && mMediaListener != null) {
                            mMediaListener.onVideoPageOpen(NativeExpressADView.this);
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mMediaListener.onVideoPageClose(NativeExpressADView.this);
                                }
                            }, VIDEO_PAGE_MILLIS);
                        }
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        mListener.onADClosed(NativeExpressADView.this);
                    }
                }), new LayoutParams(width, height));
        PlaceholderAd.exposeOnAttach(this, mHandler, new Runnable() {
            @Override
            public void run() {
                mListener.onADExposure(NativeExpressADView.this);
            }
        });
    }

    public AdData getBoundData() {
        return mBoundData;
    }

    public void setMediaListener(NativeExpressMediaListener listener) {
        mMediaListener = listener;
    }

    public void render() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mListener.onRenderSuccess(NativeExpressADView.this);
            }
        });
    }

    public void destroy() {
        mHandler.removeCallbacksAndMessages(null);
        removeAllViews();
    }
}
