/* Stand-in for the GDT ad SDK (com.qq.e.*), which is not to be had here. */
package com.qq.e.ads.nativ;

public class ADSize {
    public static final int AUTO_HEIGHT = -2;

    final int mWidthDp;
    final int mHeightDp;

    public ADSize(int widthDp, int heightDp) {
        mWidthDp = widthDp;
        mHeightDp = heightDp;
    }
}
