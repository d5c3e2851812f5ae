/* Stand-in for the GDT ad SDK (com.qq.e.*), which is not to be had here. */
package com.qq.e.ads.nativ;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.comm.managers.PlaceholderAd;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

/**
 * On fill, loadAD always hands back exactly count views, whereas in the GDT SDK count is only the
 * most ads a load will return, so fewer views can arrive there.
 */
public class NativeExpressAD {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Context mContext;
    private final ADSize mSize;
    private final String mPosId;
    private final NativeExpressADListener mListener;

    public interface NativeExpressADListener {
        void onADLoaded(List<NativeExpressADView> list);

        void onRenderFail(NativeExpressADView adView);

        void onRenderSuccess(NativeExpressADView adView);

        void onADExposure(NativeExpressADView adView);

        void onADClicked(NativeExpressADView adView);

        void onADClosed(NativeExpressADView adView);

        void onADLeftApplication(NativeExpressADView adView);

        void onNoAD(AdError adError);
    }

    public NativeExpressAD(Context context, ADSize size, String posId, NativeExpressADListener listener) {
        mContext = context;
        mSize = size;
        mPosId = posId;
        mListener = listener;
    }

    /**
     * The placeholder video is the same whatever the options.
     */
    public void setVideoOption(VideoOption option) {
    }

    public void loadAD(final int count) {
        PlaceholderAd.request(mHandler, new PlaceholderAd.Answer() {
            @Override
            public void onFill() {
                List<NativeExpressADView> views = new ArrayList<>();
                for (int i = 0; i < count; i++) {
                    views.add(new NativeExpressADView(mContext, mSize, mPosId, mListener));
                }
                mListener.onADLoaded(views);
            }

            @Override
            public void onNoFill(AdError error) {
                mListener.onNoAD(error);
            }
        });
    }
}
