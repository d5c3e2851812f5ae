/* Stand-in for the Zeus ads host framework (com.zeus.*), which is not to be had here. */
package com.zeus.core.impl.utils;

import android.widget.Toast;

import com.zeus.core.impl.ZeusSDK;

public class ToastUtils {
    public static void showToast(String msg) {
        Toast.makeText(ZeusSDK.getInstance().getContext(), msg, Toast.LENGTH_SHORT).show();
    }
}
