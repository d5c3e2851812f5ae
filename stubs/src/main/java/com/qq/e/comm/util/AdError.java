/* Stand-in for the GDT ad SDK (com.qq.e.*), which is not to be had here. */
package com.qq.e.comm.util;

public class AdError {
    private final int mErrorCode;
    private final String mErrorMsg;

    public AdError(int code, String msg) {
        mErrorCode = code;
        mErrorMsg = msg;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getErrorMsg() {
        return mErrorMsg;
    }
}
