/* Stand-in for the GDT ad SDK (com.qq.e.*), which is not to be had here. */
package com.qq.e.ads.cfg;

/**
 * The stand-in plays no real video, so these options change nothing.
 */
public class VideoOption {
    public static class Builder {
        public Builder setAutoPlayPolicy(int policy) {
            return this;
        }

        public Builder setAutoPlayMuted(boolean muted) {
            return this;
        }

        public Builder setDetailPageMuted(boolean muted) {
            return this;
        }

        public VideoOption build() {
            return new VideoOption();
        }
    }
}
