/* Stand-in for the Zeus ads host framework (com.zeus.*), which is not to be had here. */
package com.zeus.ads.api.splash;

import android.app.Activity;
import android.view.ViewGroup;

public interface ISplashAd {
    void setAdListener(ISplashAdListener listener);

    void show(Activity activity, ViewGroup container, int location, String scene);

    void destroy();
}
