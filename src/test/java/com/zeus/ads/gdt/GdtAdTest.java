/*
 * Checks how the plug-in starts and hands out ads. It starts once, either at init when privacy is
 * already agreed or later on onPrivacyPolicyAgree; the start is counted by its onStartSuccess log
 * line. Every factory returns null before the start, or for an empty pos id, a null app id, or an
 * empty splash scene. personalizedSwitch changes the SDK's global state only after the start.
 */
package com.zeus.ads.gdt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.qq.e.comm.managers.setting.GlobalSetting;
import com.zeus.ads.api.plugin.AdPlatform;
import com.zeus.ads.api.plugin.AdType;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.List;

public class GdtAdTest extends AdTestBase {

    /**
     * Counts log lines tagged with GdtAd's class name whose text is exactly the start-success
     * message; ShadowLog is reset between tests.
     */
    private static int starts() {
        int starts = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(GdtAd.class.getName())) {
            starts += item.msg.equals("[gdt ad sdk init] onStartSuccess") ? 1 : 0;
        }
        return starts;
    }

    /**
     * Calls each of the seven factories once, so each test can check all of them together.
     */
    private List<Object> allAds(GdtAd gdtAd, String posId, String scene) {
        return Arrays.asList(gdtAd.getSplashAd(activity, posId, "title", "desc", scene),
                gdtAd.getBannerAd(activity, posId), gdtAd.getInterstitialAd(activity, posId),
                gdtAd.getNativeInterstitialAd(activity, posId), gdtAd.getRewardVideoAd(activity, posId),
                gdtAd.getFullScreenVideoAd(activity, posId), gdtAd.getNativeAd(activity, posId));
    }

    @Test
    public void startsAtOnceWhenPrivacyIsAgreedAndSupportsTheSevenTypes() {
        // Resetting to 0 first means the 9 asserted afterwards must have been written during the
        // start.
        GlobalSetting.setChannel(0);
        GdtAd gdtAd = startedPlugin();

        assertEquals(1, starts());
        assertEquals(9, GlobalSetting.getChannel());
        assertEquals(AdPlatform.GDT_AD, gdtAd.getAdPlatform());
        for (AdType type : AdType.values()) {
            assertTrue(type.name(), gdtAd.isSupport(type));
        }
        // null is not an AdType, so it must be refused rather than throw.
        assertFalse(gdtAd.isSupport(null));
        for (Object ad : allAds(gdtAd, "pos", "scene")) {
            assertNotNull(ad);
        }
    }

    @Test
    public void startsOnceOnLaterAgreementAndHandsOutNothingBefore() {
        GdtAd gdtAd = plugin(false, APP_ID);
        assertEquals(0, starts());
        for (Object ad : allAds(gdtAd, "pos", "scene")) {
            assertNull(ad);
        }

        gdtAd.onPrivacyPolicyAgree();
        idle(0);
        assertEquals(1, starts());
        assertNotNull(gdtAd.getBannerAd(activity, "pos"));
    }

    @Test
    public void factoriesNeedAPosIdAnAppIdAndForSplashAScene() {
        // An empty pos id and a null app id each make all seven factories return null.
        for (Object ad : allAds(startedPlugin(), "", "scene")) {
            assertNull(ad);
        }
        for (Object ad : allAds(plugin(true, null), "pos", "scene")) {
            assertNull(ad);
        }
        GdtAd gdtAd = startedPlugin();
        // Splash alone also needs a non-empty scene.
        assertNull(gdtAd.getSplashAd(activity, "pos", "title", "desc", ""));
        assertNotNull(gdtAd.getSplashAd(activity, "pos", "title", "desc", "scene"));
    }

    @Test
    public void personalizedSwitchSetsTheStateOnlyOnceStarted() {
        // 7 is only a sentinel: it shows that a switch before the start writes nothing. After the
        // start, false gives 1 and true gives 0.
        GlobalSetting.setPersonalizedState(7);
        GdtAd gdtAd = plugin(false, APP_ID);
        gdtAd.personalizedSwitch(true);
        assertEquals(7, GlobalSetting.getPersonalizedState());

        gdtAd.onPrivacyPolicyAgree();
        gdtAd.personalizedSwitch(false);
        assertEquals(1, GlobalSetting.getPersonalizedState());
        gdtAd.personalizedSwitch(true);
        assertEquals(0, GlobalSetting.getPersonalizedState());
    }
}
