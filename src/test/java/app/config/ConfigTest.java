/*
 * Checks Config mostly by writing values through one instance and reading them back through a new
 * one, which stands for an app restart. Some tests look straight into the preference files, to see
 * where a value lands or to plant raw text before a Config reads it. Where a getter depends on a
 * permission, the permission is granted through Robolectric's shadow of the application.
 */
package app.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.calldorado.data.Search;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ConfigTest {
    /**
     * The address list a Config uses when none is stored, and again after too many communication
     * failures reset it.
     */
    private static final List<String> BUILT_IN = Arrays.asList("https://euw1.acmecall.example");

    private final Application context = RuntimeEnvironment.getApplication();
    /**
     * The main preference file that Config writes to. Tests read it directly and plant values in
     * it with store. Robolectric builds a new application for each test, so the file starts empty
     * every time.
     */
    private final SharedPreferences prefs = context.getSharedPreferences("calldorado", Context.MODE_PRIVATE);

    /**
     * Each call builds an independent instance on the same name, which is how a test imitates a
     * restart.
     */
    private Config newConfig() {
        return new Config(context, "test");
    }

    private void store(String key, String value) {
        prefs.edit().putString(key, value).commit();
    }

    /**
     * On an empty store the constructor returns defaults and also writes some of them back, such
     * as cfgWindowLocationSetByUser.
     */
    @Test
    public void firstStartStoresDefaultsAndKeepsLocalId() {
        Config config = newConfig();
        assertEquals(1, config.getCfgWindowLocation());
        assertTrue(prefs.getBoolean("cfgWindowLocationSetByUser", false));
        assertEquals(30, config.getWicDisplayTime());
        assertEquals("0", config.getGuid());
        // The local id must be "bx-" followed by a UUID. UUID.fromString throws if the rest is not
        // one, which fails the test.
        assertTrue(config.getGuidInit().startsWith("bx-"));
        UUID.fromString(config.getGuidInit().substring(3));
        // With no stored addresses the id is "0", the list is BUILT_IN, and the pointer starts at
        // the list's first entry.
        assertEquals("0", config.getServerAddress());
        assertEquals(BUILT_IN, config.getServerAddressList());
        assertEquals(0, config.getServerAddressPointer());
        assertTrue(config.getStatsUrl().startsWith("https://"));
        assertEquals(0, FollowUpLists.toJson(config.getFollowUpLists()).length());

        Config restarted = newConfig();
        assertEquals(config.getGuidInit(), restarted.getGuidInit());
        assertEquals(30, restarted.getWicDisplayTime());
    }

    /**
     * Covers setters that take plain values or only mark a flag; each value is read back after a
     * restart.
     */
    @Test
    public void plainSettingsSurviveRestart() {
        Config config = newConfig();
        config.setMaxUiDelay(5);
        config.setCommunicationRetryCount(6);
        config.setSleepCount(7);
        config.setInline(true);
        config.setOptInAccepted(false);
        config.setLastWicLocation(3);
        config.setLastWicLocationOnLockedScreen(4);
        config.setCfgWindowLocation(2);
        config.setCtTimeout(100);
        config.setTooltipCounter(9);
        config.setAppName("demo");
        config.setStatsUrl("http://localhost/stats");
        config.setKillSwitch(true);
        config.setDelayDate(new Date(12345L));
        config.markPermissionAsked();
        config.markNewXmlLoaded();
        config.markSharedMoved();
        config.markWicPermissionDeniedBefore();
        config.markFirstTimeDeclinedForeignNumber();
        // noNetwork is planted straight into the file, so clearNoNetwork has a stored true to turn
        // off.
        prefs.edit().putBoolean("noNetwork", true).commit();
        config.clearNoNetwork();

        Config restarted = newConfig();
        assertEquals(5, restarted.getMaxUiDelay());
        assertEquals(6, restarted.getCommunicationRetryCount());
        assertEquals(7, restarted.getSleepCount());
        assertTrue(restarted.isInline());
        assertFalse(restarted.isOptInAccepted());
        assertEquals(3, restarted.getLastWicLocation());
        assertEquals(4, restarted.getLastWicLocationOnLockedScreen());
        assertTrue(restarted.isLastLocationSetFromWic());
        assertEquals(2, restarted.getCfgWindowLocation());
        assertEquals(100, restarted.getCtTimeout());
        assertEquals(9, restarted.getTooltipCounter());
        assertEquals("demo", restarted.getAppName());
        assertEquals("http://localhost/stats", restarted.getStatsUrl());
        assertTrue(restarted.isKillSwitch());
        assertEquals(12345L, restarted.getDelayDate().getTime());
        assertTrue(restarted.isAskedPermission());
        assertTrue(restarted.isNewXmlLoaded());
        assertTrue(restarted.isSharedMoved());
        assertTrue(restarted.isWicPermissionDeniedBefore());
        assertFalse(restarted.isFirstTimeDeclinedForeignNumber());
        assertFalse(restarted.isNoNetwork());
    }

    @Test
    public void nullSettersKeepStoredValues() {
        Config config = newConfig();
        config.setGuid("g");
        config.setCtTimeout(1);
        config.setCtxTimeout(2);
        config.setBannerTesting(false);
        // A null passed to these boxed-type setters must leave the stored value alone rather than
        // clear it.
        config.setGuid(null);
        config.setCtTimeout(null);
        config.setCtxTimeout(null);
        config.setBannerTesting(null);

        // Without READ_CALL_LOG, getCtxTimeout answers 0 whatever is stored, so the permission is
        // granted before the values are read.
        shadowOf(context).grantPermissions(Manifest.permission.READ_CALL_LOG);
        Config restarted = newConfig();
        assertEquals("g", restarted.getGuid());
        assertEquals(1, restarted.getCtTimeout());
        assertEquals(2, restarted.getCtxTimeout());
        assertFalse(restarted.isBannerTesting());
    }

    /**
     * Each pair named in the string is stored: 0 reads back as false and 1 as true.
     */
    @Test
    public void configFlagsAreStored() {
        newConfig().applyConfigFlags("showheaderview=0;showactionbar=1;shownoresult=1");

        Config restarted = newConfig();
        assertFalse(restarted.showHeaderView);
        assertTrue(restarted.showActionBar);
        assertTrue(restarted.showNoResult);
    }

    @Test
    public void malformedConfigFlagsChangeNothing() {
        Config config = newConfig();
        // Every piece is malformed: two equals signs, an empty value, no equals sign, an unknown
        // key. None of them may change anything, and neither may null or an empty string.
        config.applyConfigFlags("showheaderview=0=1;showactionbar=;shownoresult;unknown=1");
        config.applyConfigFlags(null);
        config.applyConfigFlags("");

        assertEquals(config.toString(), newConfig().toString());
        // These are the defaults: showHeaderView stays true and the other two stay false.
        assertTrue(config.showHeaderView);
        assertFalse(config.showActionBar);
        assertFalse(config.showNoResult);
    }

    /**
     * Once a server guid is stored, a restarted Config reports "0" as the local id instead of the
     * "bx-" one.
     */
    @Test
    public void serverGuidReplacesLocalId() {
        newConfig().setGuid("abc");

        Config restarted = newConfig();
        assertEquals("abc", restarted.getGuid());
        assertEquals("0", restarted.getGuidInit());
    }

    /**
     * Stored addresses and the pointer survive restarts while failures stay at ten or fewer. The
     * eleventh failure resets the counter to 0, and the next Config falls back to id "0", BUILT_IN
     * and pointer 0.
     */
    @Test
    public void serverAddressesSurviveRestartUntilEleventhFailure() {
        Config config = newConfig();
        List<String> addresses = Arrays.asList("https://a.localhost", "https://b.localhost");
        config.setServerAddresses(new ServerAddresses("7", "0", new ArrayList<>(addresses)));
        config.setServerAddressPointer(1);

        Config restarted = newConfig();
        assertEquals("7", restarted.getServerAddress());
        assertEquals(addresses, restarted.getServerAddressList());
        assertEquals(1, restarted.getServerAddressPointer());

        // After ten failures the counter in pendingCommFailedNew reads 10 and the stored list
        // still comes back.
        for (int i = 0; i < 10; i++) {
            restarted.incrementPendingCommFailed();
        }
        assertEquals(10, prefs.getInt("pendingCommFailedNew", -1));
        assertEquals(addresses, newConfig().getServerAddressList());

        // The eleventh call passes the limit, so the counter returns to 0 and the next Config sees
        // the built-in addresses again.
        restarted.incrementPendingCommFailed();
        assertEquals(0, prefs.getInt("pendingCommFailedNew", -1));
        Config reset = newConfig();
        assertEquals("0", reset.getServerAddress());
        assertEquals(BUILT_IN, reset.getServerAddressList());
        assertEquals(0, reset.getServerAddressPointer());
    }

    /**
     * Stored text that is not valid JSON must not make the constructor throw; each key falls back
     * on its own.
     */
    @Test
    public void unparsableStoredJsonFallsBack() {
        // The pointer is set to 1 first, so the test can see the broken address entry reset it to
        // 0 as well.
        newConfig().setServerAddressPointer(1);
        for (String key : new String[] {"serverAdresse", "serverSearch", "contactSearch", "noShowList"}) {
            store(key, "{not json");
        }

        Config config = newConfig();
        assertEquals(BUILT_IN, config.getServerAddressList());
        assertEquals(0, config.getServerAddressPointer());
        assertNull(config.getServerSearch2());
        assertNull(config.getContactSearch2());
        assertNull(config.getNoShowList());
    }

    /**
     * Search results come back with the same JSON text after a restart, and setting null makes
     * later reads give null.
     */
    @Test
    public void searchCachesRoundTripAndClear() throws Exception {
        Config config = newConfig();
        config.setServerSearch(Search.fromJson(new JSONObject("{\"number\":\"123\"}")));
        config.setContactSearch(Search.fromJson(new JSONObject("{\"name\":\"Ann\"}")));

        Config restarted = newConfig();
        assertEquals("{\"number\":\"123\"}", Search.toJson(restarted.getServerSearch2()).toString());
        assertEquals("{\"name\":\"Ann\"}", Search.toJson(restarted.getContactSearch2()).toString());

        restarted.setServerSearch(null);
        restarted.setContactSearch(null);
        assertNull(newConfig().getServerSearch2());
        assertNull(newConfig().getContactSearch2());
    }

    /**
     * Before anything is stored, the billing id reads "0" and the list reads null. After storing,
     * a restart gives back the id and the items in order.
     */
    @Test
    public void billingInfoRoundTrips() throws Exception {
        Config config = newConfig();
        assertEquals("0", config.getBillingId());
        assertNull(config.getBillingList());

        config.setBillingInfo(BillingInfo.fromJson(new JSONObject("{\"id\":\"b1\",\"items\":[\"x\",\"y\"]}")));
        Config restarted = newConfig();
        assertEquals("b1", restarted.getBillingId());
        assertEquals(Arrays.asList("x", "y"), restarted.getBillingList());
    }

    /**
     * As with the search caches, the JSON text comes back unchanged after a restart, and setting
     * null makes later reads give null.
     */
    @Test
    public void packageInfoAndChangeListRoundTripAndClear() throws Exception {
        Config config = newConfig();
        config.setPackageInfo(AppPackageInfo.fromJson(new JSONObject("{\"package\":\"p\"}")));
        config.setChangeList(ChangeList.fromJson(new JSONObject("{\"changes\":[1]}")));

        Config restarted = newConfig();
        assertEquals("{\"package\":\"p\"}", AppPackageInfo.toJson(restarted.getPackageInfo()).toString());
        assertEquals("{\"changes\":[1]}", ChangeList.toJson(restarted.getChangeList()).toString());

        restarted.setPackageInfo(null);
        restarted.setChangeList(null);
        assertNull(newConfig().getPackageInfo());
        assertNull(newConfig().getChangeList());
    }

    /**
     * No setter is called: the list is planted as raw text, which shows the getter builds it from
     * whatever is stored under noShowList.
     */
    @Test
    public void noShowListIsBuiltFromStoredJson() {
        assertNull(newConfig().getNoShowList());
        store("noShowList", "{\"numbers\":[\"1\"]}");
        assertNotNull(newConfig().getNoShowList());
    }

    /**
     * Unlike the other wrappers, setting null here reads back as an empty object rather than null.
     */
    @Test
    public void followUpListsRoundTripAndNullGivesEmpty() throws Exception {
        newConfig().setFollowUpLists(FollowUpLists.fromJson(new JSONObject("{\"list\":[\"a\"]}")));
        Config restarted = newConfig();
        assertEquals("{\"list\":[\"a\"]}", FollowUpLists.toJson(restarted.getFollowUpLists()).toString());

        restarted.setFollowUpLists(null);
        assertEquals(0, FollowUpLists.toJson(newConfig().getFollowUpLists()).length());
    }

    /**
     * wic and screen-config settings are kept apart and have different defaults. All ten wic flags
     * start true, while the screen-config flags start false except unknownCaller and
     * locationEnabled.
     */
    @Test
    public void callSettingsHaveDefaultsAndOwnFiles() {
        Config config = newConfig();
        CallSettings wic = config.getWicSettings();
        assertTrue(wic.isWic() && wic.isWicInContacts() && wic.isRedial() && wic.isRedialInContacts()
            && wic.isMissedCall() && wic.isMissedCallInContacts() && wic.isCompletedCall()
            && wic.isCompletedCallInContacts() && wic.isUnknownCaller() && wic.isLocationEnabled());
        CallSettings screen = config.getScreenConfigSettings();
        assertFalse(screen.isWic() || screen.isWicInContacts() || screen.isRedial() || screen.isRedialInContacts()
            || screen.isMissedCall() || screen.isMissedCallInContacts() || screen.isCompletedCall()
            || screen.isCompletedCallInContacts());
        assertTrue(screen.isUnknownCaller() && screen.isLocationEnabled());

        // The two new settings mirror each other in the eight paired flags, so any mix-up between
        // them shows after the restart.
        config.setWicSettings(new CallSettings(false, true, false, true, false, true, false, true, false, false));
        config.setScreenConfigSettings(new CallSettings(true, false, true, false, true, false, true, false, false, false));

        Config restarted = newConfig();
        wic = restarted.getWicSettings();
        assertFalse(wic.isWic() || wic.isRedial() || wic.isMissedCall() || wic.isCompletedCall()
            || wic.isUnknownCaller() || wic.isLocationEnabled());
        assertTrue(wic.isWicInContacts() && wic.isRedialInContacts() && wic.isMissedCallInContacts()
            && wic.isCompletedCallInContacts());
        screen = restarted.getScreenConfigSettings();
        assertTrue(screen.isWic() && screen.isRedial() && screen.isMissedCall() && screen.isCompletedCall());
        assertFalse(screen.isWicInContacts() || screen.isRedialInContacts() || screen.isMissedCallInContacts()
            || screen.isCompletedCallInContacts() || screen.isUnknownCaller() || screen.isLocationEnabled());
        // The wic flags are not stored under the key "wic" in the main file.
        assertFalse(prefs.contains("wic"));
    }

    /**
     * Track ids go to the screen_config file under cstid and sstid and are read back from there.
     */
    @Test
    public void screenTrackIdsLiveInScreenConfigFile() {
        Config config = newConfig();
        config.setClientScreenTrackId(11);
        config.setServerScreenTrackId(22);

        SharedPreferences screenConfig = context.getSharedPreferences("screen_config", Context.MODE_PRIVATE);
        assertEquals(11, screenConfig.getInt("cstid", 0));
        assertEquals(22, screenConfig.getInt("sstid", 0));
        Config restarted = newConfig();
        assertEquals(11, restarted.getClientScreenTrackId());
        assertEquals(22, restarted.getServerScreenTrackId());
    }

    /**
     * The permission is checked on each read, not at construction: the same instance gives 0
     * before the grant and the stored 500 after it.
     */
    @Test
    public void ctxTimeoutNeedsCallLogPermission() {
        newConfig().setCtxTimeout(500);
        Config config = newConfig();
        assertEquals(0, config.getCtxTimeout());

        shadowOf(context).grantPermissions(Manifest.permission.READ_CALL_LOG);
        assertEquals(500, config.getCtxTimeout());
    }

    /**
     * The counter behind nextRseq carries on across instances: 1 and 2 from the first Config, then
     * 3 from a new one.
     */
    @Test
    public void rseqContinuesAfterRestart() {
        Config config = newConfig();
        assertEquals("1", config.nextRseq());
        assertEquals("2", config.nextRseq());
        assertEquals("3", newConfig().nextRseq());
    }

    /**
     * Setting a flag logs its new value under the tag Logger. A restarted Config must hand on the
     * stored iifb, logging "iifb = true" and nothing else.
     */
    @Test
    public void loggerFlagsAreKeptAndHandedOn() {
        Config config = newConfig();
        config.setIifbEnabled(true);
        config.setQwcbEnabled(false);
        assertTrue(ShadowLog.getLogsForTag("Logger").stream().anyMatch(l -> l.msg.equals("qwcb = false")));

        // Clearing the log first keeps the first instance's lines out of what the restart is
        // checked against.
        ShadowLog.clear();
        Config restarted = newConfig();
        assertTrue(restarted.isIifbEnabled());
        assertFalse(restarted.isQwcbEnabled());
        List<String> handedOn = new ArrayList<>();
        ShadowLog.getLogsForTag("Logger").forEach(l -> handedOn.add(l.msg));
        assertEquals(Arrays.asList("iifb = true"), handedOn);
    }

    /**
     * Covers settings that take an Activity. The defaults are "Dialog" and no permissions, and
     * each value set here reads back through a new Config.
     */
    @Test
    public void activityScopedSettings() {
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        Config config = newConfig();
        assertEquals("Dialog", config.getDialogType(activity));
        assertNull(config.getExternalPermissions(activity));

        config.setDialogType(activity, "Activity");
        config.setBypassActionRec(activity, true);
        config.setShouldRequestPermissionsOnlyOnce(activity, true);
        // Stores the activity's own package name under packageName in the main file.
        config.saveCallingPackageName(activity);
        config.saveExternalPermissions(activity, new ArrayList<>(Arrays.asList("a", "b")));

        Config restarted = newConfig();
        assertEquals("Activity", restarted.getDialogType(activity));
        assertTrue(restarted.isBypassActionRec(activity));
        assertTrue(restarted.isShouldRequestPermissionsOnlyOnce(activity));
        assertEquals(activity.getPackageName(), prefs.getString("packageName", null));
        assertEquals(Arrays.asList("a", "b"), restarted.getExternalPermissions(activity));
    }

    /**
     * An empty list saves as nothing, so the getter gives null rather than an empty list. The
     * planted ";x;;y;z" must give exactly x and y.
     */
    @Test
    public void externalPermissionsParsing() {
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        Config config = newConfig();
        config.saveExternalPermissions(activity, new ArrayList<>());
        assertNull(config.getExternalPermissions(activity));

        store("externalPermissionsString", ";x;;y;z");
        assertEquals(Arrays.asList("x", "y"), config.getExternalPermissions(activity));
    }

    /**
     * toString starts with "Config" and then gives one key=value line per stored preference,
     * including the generated local id.
     */
    @Test
    public void toStringListsPreferences() {
        Config config = newConfig();
        config.setAppName("listed");
        String text = config.toString();
        assertTrue(text.startsWith("Config\n"));
        assertTrue(text.contains("appName=listed\n"));
        assertTrue(text.contains("cfgGuidInit=" + config.getGuidInit() + "\n"));
    }
}
