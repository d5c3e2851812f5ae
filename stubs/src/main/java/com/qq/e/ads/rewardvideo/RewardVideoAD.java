/* Stand-in for the GDT ad SDK (com.qq.e.*), which is not to be had here. */
package com.qq.e.ads.rewardvideo;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.qq.e.comm.managers.PlaceholderAd;
import com.qq.e.comm.util.AdError;

import java.util.HashMap;
import java.util.Map;

/**
 * Full screen, with a five-second placeholder video that rewards when it ends.
 */
public class RewardVideoAD {
    private static final long VIDEO_MILLIS = 5000;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Activity mActivity;
    private final String mPosId;
    private final RewardVideoADListener mListener;
    private boolean mValid;
    private boolean mShown;
    private Dialog mDialog;

    private final Runnable mVideoEnd = new Runnable() {
        @Override
        public void run() {
            mListener.onVideoComplete();
            Map<String, Object> reward = new HashMap<>();
            reward.put("posId", mPosId);
            mListener.onReward(reward);
        }
    };

    /**
     * The placeholder video has no sound, so volumeOn changes nothing.
     */
    public RewardVideoAD(Activity activity, String posId, RewardVideoADListener listener, boolean volumeOn) {
        mActivity = activity;
        mPosId = posId;
        mListener = listener;
    }

    public void loadAD() {
        PlaceholderAd.request(mHandler, new PlaceholderAd.Answer() {
            @Override
            public void onFill() {
                // Once a fill has set it, mValid stays true through showAD and however long the ad
                // waits, whereas the GDT SDK's isValid turns false when a loaded ad expires.
                mValid = true;
                mShown = false;
                mListener.onADLoad();
                mListener.onVideoCached();
            }

            @Override
            public void onNoFill(AdError error) {
                mListener.onError(error);
            }
        });
    }

    public boolean isValid() {
        return mValid;
    }

    public boolean hasShown() {
        return mShown;
    }

    public void showAD() {
        mShown = true;
        View box = PlaceholderAd.box(mActivity, mHandler, Color.rgb(229, 57, 53), "reward video " + mPosId, "Close",
                new Runnable() {
                    @Override
                    public void run() {
                        mListener.onADClick();
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        mHandler.removeCallbacks(mVideoEnd);
                        if (mDialog != null) {
                            mDialog.dismiss();
                            mDialog = null;
                        }
                        mListener.onADClose();
                    }
                });
        mDialog = PlaceholderAd.dialog(mActivity, box, true, 0, 0);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mListener.onADShow();
            }
        });
        PlaceholderAd.exposeOnAttach(box, mHandler, new Runnable() {
            @Override
            public void run() {
                mListener.onADExpose();
            }
        });
        mHandler.postDelayed(mVideoEnd, VIDEO_MILLIS);
    }
}
