/* Stand-in for the GDT ad SDK (com.qq.e.*), which is not to be had here. */
package com.qq.e.comm.managers.setting;

public class GlobalSetting {
    private static int sChannel;
    private static int sPersonalizedState;

    public static void setChannel(int channel) {
        sChannel = channel;
    }

    public static int getChannel() {
        return sChannel;
    }

    /**
     * 0 personalised ads, 1 not.
     */
    public static void setPersonalizedState(int state) {
        sPersonalizedState = state;
    }

    public static int getPersonalizedState() {
        return sPersonalizedState;
    }
}
