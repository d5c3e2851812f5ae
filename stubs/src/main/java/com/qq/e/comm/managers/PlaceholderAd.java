/* Stand-in for the GDT ad SDK (com.qq.e.*), which is not to be had here. */
package com.qq.e.comm.managers;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.qq.e.comm.util.AdError;

/**
 * What the stand-in's ads share: the fill rule, the placeholder view, its dialog and exposure.
 */
public final class PlaceholderAd {
    private static final int ERROR_NOT_STARTED = 2001;
    private static final int ERROR_NO_NETWORK = 3001;

    private PlaceholderAd() {
    }

    /**
     * What an ad request is answered with.
     */
    public interface Answer {
        void onFill();

        void onNoFill(AdError error);
    }

    /**
     * Decides now whether the request fills, and answers later on the handler.
     */
    public static void request(Handler handler, final Answer answer) {
        // Whether a request fills is decided locally, from the started flag and the active network
        // only; the real SDK asks its ad server, which can also decline to fill for other reasons.
        final AdError error = noFillReason();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (error == null) {
                    answer.onFill();
                } else {
                    answer.onNoFill(error);
                }
            }
        });
    }

    private static AdError noFillReason() {
        if (!GDTAdSdk.sStarted) {
            return new AdError(ERROR_NOT_STARTED, "GDTAdSdk is not started with an app id");
        }
        ConnectivityManager manager = (ConnectivityManager) GDTAdSdk.sContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return new AdError(ERROR_NO_NETWORK, "no network connection");
        }
        return null;
    }

    /**
     * A solid box naming the ad, with a control in its top corner. Taps are answered later on
     * the handler.
     */
    public static FrameLayout box(Context context, Handler handler, int color, String word, String controlWord,
                                  Runnable onTap, Runnable onControl) {
        FrameLayout box = new FrameLayout(context);
        TextView ad = new TextView(context);
        ad.setText(word);
        ad.setTextColor(Color.WHITE);
        ad.setTextSize(16);
        ad.setGravity(Gravity.CENTER);
        ad.setBackgroundColor(color);
        ad.setOnClickListener(post(handler, onTap));
        box.addView(ad, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        TextView control = new TextView(context);
        control.setText(controlWord);
        control.setTextColor(Color.WHITE);
        control.setPadding(16, 8, 16, 8);
        StateListDrawable background = new StateListDrawable();
        background.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(Color.GRAY));
        background.addState(new int[0], new ColorDrawable(Color.BLACK));
        control.setBackground(background);
        control.setOnClickListener(post(handler, onControl));
        box.addView(control, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        return box;
    }

    /**
     * Shows the view in a dialog over the activity, full screen or at the given size in pixels.
     */
    public static Dialog dialog(Activity activity, View content, boolean fullScreen, int width, int height) {
        Dialog dialog = new Dialog(activity, fullScreen ? android.R.style.Theme_Black_NoTitleBar_Fullscreen
                : android.R.style.Theme_DeviceDefault_Dialog_NoActionBar);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(content, fullScreen ? new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT) : new ViewGroup.LayoutParams(width, height));
        dialog.show();
        return dialog;
    }

    /**
     * Posts the exposure once the view is attached to a window, at once if it already is.
     */
    public static void exposeOnAttach(View view, final Handler handler, final Runnable exposure) {
        if (view.isAttachedToWindow()) {
            handler.post(exposure);
            return;
        }
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                v.removeOnAttachStateChangeListener(this);
                handler.post(exposure);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }

    private static View.OnClickListener post(final Handler handler, final Runnable action) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.post(action);
            }
        };
    }
}
