/*
 * A Dialog with a transparent window and no title that hosts the native interstitial. Every
 * constructor ends in the four-argument one; the default theme is looked up by the resource name
 * "zeus_ads_dialog_style", and unless cancelable is true the dialog ignores back presses and
 * outside touches.
 */
package com.zeus.ads.gdt;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

public class GdtNativeInterstitialAdDialog extends Dialog {

    public GdtNativeInterstitialAdDialog(Context context) {
        this(context, false);
    }

    public GdtNativeInterstitialAdDialog(Context context, boolean cancelable) {
        this(context, context.getResources().getIdentifier("zeus_ads_dialog_style", "style", context.getPackageName()), cancelable);
    }

    public GdtNativeInterstitialAdDialog(Context context, int themeResId) {
        this(context, themeResId, false);
    }

    public GdtNativeInterstitialAdDialog(Context context, int themeResId, boolean cancelable) {
        super(context, themeResId);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }
        setTitle(null);
        // With cancelable true the Dialog defaults are kept unchanged.
        if (!cancelable) {
            setCancelable(false);
            setCanceledOnTouchOutside(false);
        }
    }
}
