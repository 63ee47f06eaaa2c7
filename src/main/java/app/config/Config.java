/*
 * Holds the app's persistent settings as in-memory fields backed by Android SharedPreferences,
 * loading them all in the constructor from their keys with built-in defaults. Most setters update
 * a field and then write the same key with a synchronous commit, so a Config built later on the
 * same context sees the new value. Structured values (searches, server addresses, billing data,
 * package info, change list, no-show list, follow-up lists) are stored as JSON strings and parsed
 * on demand, most of them lazily on first get under their own lock. Call-screen settings and
 * screen-tracking ids live in separate preference files. A few activity-scoped methods read and
 * write the main file directly instead of relying on a cached field.
 */
package app.config;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;

import com.calldorado.data.Search;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class Config {
    /**
     * Log tag taken from the simple class name.
     */
    private static final String tag = Config.class.getSimpleName();
    /**
     * Static, so one value is shared by every Config instance; each constructor call overwrites it
     * from the screen_config file, and setServerScreenTrackId changes it for all instances at
     * once.
     */
    private static int serverScreenTrackId = 0;
    /**
     * Cached parsed search; stays null until getServerSearch2 finds a non-empty, parseable JSON
     * string under "serverSearch".
     */
    private Search serverSearch;
    /**
     * Cached parsed contact search, filled lazily by getContactSearch2 in the same way as
     * serverSearch.
     */
    private Search contactSearch;
    private int clientScreenTrackId = 0;
    private int sclId = 0;
    /**
     * Failure counter driven by incrementPendingCommFailed; once it passes 10 it drops back to 0
     * and the server address list is reset.
     */
    private int pendingCommFailed = 0;

    /**
     * -1 marks "never stored"; the constructor replaces it with a persisted default so readers
     * never see -1 after construction.
     */
    private int wicDisplayTime = -1;
    private boolean bypassActionRec = false;
    private SharedPreferences prefs;
    private String placeholderText = "";
    private boolean shouldRequestPermissionsOnlyOnce = false;
    private int adLoadingType = 1;
    private int maxUiDelay = 1000;
    private int fbClickZone = 1;
    private int communicationRetryCount = 2;
    private boolean sharedMoved = false;
    private boolean askedPermission = false;
    /**
     * Loaded in the constructor, but getDelayDate reads the stored value again on each call rather
     * than returning this field.
     */
    private Date delayDate;
    private boolean inline = false;
    private boolean statsEnabled = true;
    private String statsUrl = "https://stats.acmecall.example/r/Report.ashx";
    private boolean newXmlLoaded = false;
    private String accountId = "";
    private String googleTrackerId = "";
    /**
     * Parsed lazily by getNoShowList from the "noShowList" key; null while nothing valid is
     * stored.
     */
    private NoShowList noShowList = null;
    /**
     * Guards the lazy load of noShowList so two threads do not parse it at the same time.
     */
    private Object noShowListLock = new Object();
    private boolean refreshAfterCallView;
    private boolean killSwitch;
    private boolean srvHandshake = false;
    /**
     * -1 marks "never stored"; the constructor then persists location 1.
     */
    private int cfgWindowLocation = -1;
    private int lastWicLocation = 0;
    private int lastWicLocationOnLockedScreen = 0;
    private boolean lastLocationSetFromWic = false;
    private boolean showSettingsNoteDialog = true;
    private boolean backFromAppSettings = false;
    private boolean notAskWicPermissionAgain = false;
    private boolean wicPermissionDeniedBefore = false;
    private boolean optInAccepted = true;
    private boolean userOptOut = true;
    private boolean firstTimeDeclinedForeignNumber;
    private boolean firstTimeHiddenNumber;
    /**
     * Index into the server address list, persisted under "serverAdressesPointer";
     * resetServerAddresses puts it back to 0.
     */
    private int serverAddressPointer = 0;
    /**
     * Locally generated id; "0" means none. It is only loaded or created when guid is still "0".
     */
    private String guidInit = "0";
    /**
     * Id received through setGuid; the string "0" means no id has been stored yet.
     */
    private String guid = "0";
    /**
     * Default used when "cfgCTX" is absent; getCtxTimeout hides it behind a call-log permission
     * check.
     */
    private int cfgCtxTimeout = 10000;
    private int cfgCtTimeout = 30000;
    private int cfgRtTimeout = 11000;
    /**
     * -1 is the default when "cfgPT" has never been stored.
     */
    private int cfgPtTimeout = -1;
    private int cfgTtTimeout = 4000;
    private int previousVersion = 0;
    private boolean bannerTesting = true;
    private boolean qwcbEnabled = false;
    private boolean iifbEnabled = false;
    private String apid = null;
    /**
     * Boxed request sequence number; nextRseq increments and persists it before returning it as
     * text.
     */
    private Integer rseq = 0;
    /**
     * Lock for the lazy load and replacement of serverSearch.
     */
    private Object serverSearchLock = new Object();
    /**
     * Lock for the lazy load and replacement of contactSearch.
     */
    private Object contactSearchLock = new Object();
    private int sleepTime = 0;
    private int sleepCount = 0;
    private long clientTimeout = 0;
    private long lastRun = 0;
    private int retryTime = 0;
    private int retryCount = 2;
    private int useAb = 1;
    private boolean noNetwork = false;
    private boolean cfgPostLoading = true;
    private boolean showOptInDialog;
    /**
     * Context used to open every preference file; it must be non-null because the constructor
     * calls it right away.
     */
    private Context context = null;
    private String appIdentifier = null;
    /**
     * Created in the constructor after the flag values are read, so setIifbEnabled and
     * setQwcbEnabled can forward to it.
     */
    private Logger logger = null;
    private boolean showAds = true;
    private String appName = "acmecall";
    boolean showNoResultUserChoice = true;
    boolean showHeaderView = true;
    boolean showActionBar = false;
    boolean showNoResult = false;

    private int odType;
    private long odTimeout;

    private int tooltipCounter;
    private final Object screenLock = new Object();
    private int logCounter = 0;
    private final Object serverAddressLock = new Object();
    /**
     * Lazily parsed from "serverAdresse"; guarded by serverAddressLock.
     */
    private ServerAddresses serverAddresses = null;
    /**
     * Lazily parsed from "billingInfo"; guarded by billingLock.
     */
    private BillingInfo billingInfo = null;
    private final Object billingLock = new Object();
    private Object packageInfoLock = new Object();
    /**
     * Lazily parsed from "packageInfo"; guarded by packageInfoLock.
     */
    private AppPackageInfo packageInfo = null;
    private Object changeListLock = new Object();
    /**
     * Lazily parsed from "changeList"; guarded by changeListLock.
     */
    private ChangeList changeList = null;
    private Object settingsLock = new Object();
    /**
     * Cached call settings from the package-name-plus-"settings" file; built on first
     * getWicSettings.
     */
    private CallSettings wicSettings = null;
    private Object screenConfigLock = new Object();
    /**
     * Cached call settings from the package-name-plus-"screen_config" file; built on first
     * getScreenConfigSettings.
     */
    private CallSettings screenConfigSettings = null;
    private int currentTooltipCount;
    /**
     * Never null after construction, because a missing or unparseable stored string yields an
     * empty FollowUpLists.
     */
    private FollowUpLists followUpLists;
    private boolean contactImage;
    private boolean hasShare;

    /**
     * Loads every persisted value into fields, falling back to the initializer values above when a
     * key is missing. On a first run it also writes defaults for window location, display time,
     * the local guid and the server address list. Each of those writes is a synchronous commit on
     * the calling thread.
     */
    public Config(Context context, String appIdentifier) {
        this.context = context;
        this.appIdentifier = appIdentifier;
        // Main preference file shared with the activity-scoped helpers further down, which open
        // the same file name through an Activity or Context.
        this.prefs = context.getSharedPreferences("calldorado", Context.MODE_PRIVATE);
        // Screen track ids are kept in their own file, separate from the package-name-prefixed
        // screen_config file used by the screen config settings.
        SharedPreferences screenConfigPref = this.context.getSharedPreferences("screen_config", Context.MODE_PRIVATE);
        this.clientScreenTrackId = screenConfigPref.getInt("cstid", 0);
        // Writes the static field, so building a new Config resets the shared value to what is
        // stored.
        this.serverScreenTrackId = screenConfigPref.getInt("sstid", 0);

        // The Calendar only supplies a Date object; its time is overwritten on the next line.
        this.delayDate = Calendar.getInstance(TimeZone.getDefault()).getTime();
        // With nothing stored, Long.MAX_VALUE places the date at the far end of the representable
        // time range.
        this.delayDate.setTime(prefs.getLong("delay", Long.MAX_VALUE));

        this.previousVersion = prefs.getInt("previousVersion",
            Integer.parseInt("2.2.0.9".replaceAll("\\.", "")));
        this.cfgWindowLocation = prefs.getInt("cfgWindowLocation", this.cfgWindowLocation);
        Logger.log("TAG", "cfgWindowLocation = " + this.cfgWindowLocation);
        // -1 means no location was ever stored. Both branches store 1, and setCfgWindowLocation
        // also writes cfgWindowLocationSetByUser as true.
        if (this.cfgWindowLocation == -1) {
            if ("acmecall".equals("partner")) {
                Logger.log(tag, "setCfgWindowLocation partner");
                setCfgWindowLocation(1);
            } else {
                setCfgWindowLocation(1);
                Logger.log(tag, "setCfgWindowLocation not partner");
            }
        }

        this.lastWicLocation = prefs.getInt("cfgWindowLastWICLocation", this.lastWicLocation);
        this.lastWicLocationOnLockedScreen = prefs.getInt("cfgWindowLastWICLocationOnLockedScreen",
            this.lastWicLocationOnLockedScreen);
        this.lastLocationSetFromWic = prefs.getBoolean("cfgWindowLastLocationSetFromWIC", false);

        this.showSettingsNoteDialog = prefs.getBoolean("cfgShowSettingsNoteDialog", true);
        this.backFromAppSettings = prefs.getBoolean("cfgBackFromAppSettings", false);
        this.wicPermissionDeniedBefore = prefs.getBoolean("cfgWicPermissionDeniedBefore", false);
        this.notAskWicPermissionAgain = prefs.getBoolean("cfgNotAskWicPermissionAgain", false);

        this.optInAccepted = prefs.getBoolean("cfgIsOptInAccepted", true);
        this.userOptOut = prefs.getBoolean("cfgUserOptOut", true);
        this.refreshAfterCallView = prefs.getBoolean("refreshAfterCallView", false);
        this.srvHandshake = prefs.getBoolean("cfgSrvHandshakeEX", this.srvHandshake);

        this.showNoResultUserChoice = prefs.getBoolean("showNoResultUserChoice", true);
        this.showHeaderView = prefs.getBoolean("showHeaderView", true);
        this.showActionBar = prefs.getBoolean("showActionBar", false);
        this.showNoResult = prefs.getBoolean("showNoResult", false);

        this.wicDisplayTime = prefs.getInt("wicDisplayTime", this.wicDisplayTime);
        // -1 means no display time was stored. Comparing the two different literals gives false,
        // so the else branch persists 30.
        if (this.wicDisplayTime == -1) {
            if ("acmecall".equals("partner")) {
                setWicDisplayTime2(20);
                Logger.log(tag, "setWicDisplayTime(20)");
            } else {
                setWicDisplayTime2(30);
                Logger.log(tag, "setWicDisplayTime(30)");
            }
        }
        this.useAb = prefs.getInt("useAb", useAb);
        this.guid = prefs.getString("cfgGuid", this.guid);
        Logger.log(tag, "cfgGuid = " + this.guid);
        // Without a server guid, a local one is generated once and kept
        if (this.guid.equals("0")) {
            this.guidInit = prefs.getString("cfgGuidInit", this.guidInit);
            if (this.guidInit.equals("0")) {
                this.guidInit = "bx-" + UUID.randomUUID().toString();
                Editor editor = prefs.edit();
                editor.putString("cfgGuidInit", this.guidInit);
                editor.commit();
            }
        }

        this.accountId = prefs.getString("accountID", accountId);
        this.googleTrackerId = prefs.getString("googleTrackerId", googleTrackerId);
        this.cfgCtTimeout = prefs.getInt("cfgCT", cfgCtTimeout);
        this.cfgCtxTimeout = prefs.getInt("cfgCTX", cfgCtxTimeout);
        this.cfgRtTimeout = prefs.getInt("cfgRT", cfgRtTimeout);
        this.cfgPtTimeout = prefs.getInt("cfgPT", cfgPtTimeout);
        this.cfgTtTimeout = prefs.getInt("cfgTT", cfgTtTimeout);
        this.sclId = prefs.getInt("SCLID", sclId);
        this.clientTimeout = prefs.getLong("clientTimeout", clientTimeout);
        // If lastRun was never saved, the default is the construction time; it is not written
        // until setLastRun.
        this.lastRun = prefs.getLong("lastRun", System.currentTimeMillis());
        this.logCounter = prefs.getInt("logCounter", logCounter);

        this.qwcbEnabled = prefs.getBoolean("cfgQWCB", qwcbEnabled);
        this.iifbEnabled = prefs.getBoolean("cfgIIFB", iifbEnabled);
        this.logger = new Logger(this.context);
        // The logger starts with both flags off, so it is only told about a flag that is enabled.
        if (iifbEnabled) {
            this.logger.setIifb(iifbEnabled);
        }
        if (qwcbEnabled) {
            this.logger.setQwcb(qwcbEnabled);
        }

        this.killSwitch = prefs.getBoolean("killSwitch", false);
        this.sleepCount = prefs.getInt("cfgSleepCount", sleepCount);
        this.sleepTime = prefs.getInt("cfgSleepTime", sleepTime);
        this.retryCount = prefs.getInt("cfgRetryCount", retryCount);
        this.retryTime = prefs.getInt("cfgRetryTime", retryTime);

        this.statsEnabled = prefs.getBoolean("stats_enabled", statsEnabled);
        this.inline = prefs.getBoolean("inline", inline);
        this.askedPermission = prefs.getBoolean("askedPermission", askedPermission);
        this.statsUrl = prefs.getString("statsUrl", statsUrl);
        this.newXmlLoaded = prefs.getBoolean("newXmlLoaded", newXmlLoaded);
        this.noNetwork = prefs.getBoolean("noNetwork", noNetwork);
        this.showAds = prefs.getBoolean("showAds", showAds);
        this.bannerTesting = prefs.getBoolean("cfgBannerTesting", bannerTesting);
        this.apid = prefs.getString("apid", apid);
        this.rseq = prefs.getInt("rseq", rseq);
        this.adLoadingType = prefs.getInt("adLoadingType", adLoadingType);
        this.maxUiDelay = prefs.getInt("maxUiDelay", maxUiDelay);
        this.fbClickZone = prefs.getInt("fbClickZone", fbClickZone);
        this.communicationRetryCount = prefs.getInt("communicationRetryCount", communicationRetryCount);
        this.sharedMoved = prefs.getBoolean("sharedMoved", sharedMoved);
        this.appName = prefs.getString("appName", appName);
        // This pointer may be overwritten at once: when no server address list can be loaded,
        // resetServerAddresses stores the default list and sets the pointer back to 0.
        this.serverAddressPointer = prefs.getInt("serverAdressesPointer", serverAddressPointer);
        // Happens on first run, and also when the stored JSON is empty or cannot be parsed.
        if (getServerAddresses() == null)
            resetServerAddresses();
        this.pendingCommFailed = prefs.getInt("pendingCommFailedNew", this.pendingCommFailed);
        // Both "first time" flags default to true. The mark methods flip them to false for good.
        // The key strings must stay exactly as written, or stored values are lost.
        this.firstTimeDeclinedForeignNumber = prefs.getBoolean("firstTimeDeclinedForeignNumber", true);
        this.firstTimeHiddenNumber = prefs.getBoolean("firstTimeHiddenNmber", true);
        this.showOptInDialog = prefs.getBoolean("showOptInDialog", false);
        this.odType = prefs.getInt("odType", 0);
        this.odTimeout = prefs.getLong("odTimeout", 0);

        // Defaults to 4 when nothing is stored. currentTooltipCount below starts at 0.
        this.tooltipCounter = prefs.getInt("tooltipCounter", 4);
        this.currentTooltipCount = prefs.getInt("currentTooltipCount", 0);
        cfgPostLoading = prefs.getBoolean("cfgPostLoading", cfgPostLoading);

        Logger.log("Partner Tracking", "Stored appName = " + appName);

        // When the key is missing the default is an empty string. new JSONObject("") then throws
        // JSONException, which falls through to an empty FollowUpLists.
        String followUpLists = prefs.getString("FollowUpLists", "");
        try {
            this.followUpLists = FollowUpLists.fromJson(new JSONObject(followUpLists));
        } catch (JSONException ex) {
            this.followUpLists = new FollowUpLists();
        }

        this.contactImage = this.prefs.getBoolean("contactimage", true);
        this.hasShare = this.prefs.getBoolean("hasshare", true);
    }

    /**
     * Logs the value on every read.
     */
    public int getMaxUiDelay() {
        Logger.log("#€%&", "maxUiDelay = " + maxUiDelay);
        return maxUiDelay;
    }

    /**
     * Every setter of this shape writes through with commit, which blocks until the write
     * finishes. The boolean result of commit is ignored here and in the setters below.
     */
    public void setMaxUiDelay(int maxUiDelay) {
        this.maxUiDelay = maxUiDelay;
        Editor editor = prefs.edit();
        editor.putInt("maxUiDelay", this.maxUiDelay);
        editor.commit();
    }

    public int getCommunicationRetryCount() {
        Logger.log("#€%&", "communicationRetryCount = " + communicationRetryCount);
        return communicationRetryCount;
    }

    public void setCommunicationRetryCount(int communicationRetryCount) {
        this.communicationRetryCount = communicationRetryCount;
        Editor editor = prefs.edit();
        editor.putInt("communicationRetryCount", this.communicationRetryCount);
        editor.commit();
    }

    public void setHasShare(boolean hasShare) {
        this.hasShare = hasShare;
        Editor editor = this.prefs.edit();
        editor.putBoolean("hasshare", hasShare);
        editor.commit();
    }

    public boolean isInline() {
        return inline;
    }

    public void setInline(boolean inline) {
        this.inline = inline;
        Editor editor = prefs.edit();
        editor.putBoolean("inline", this.inline);
        editor.commit();
    }

    public boolean isAskedPermission() {
        return askedPermission;
    }

    /**
     * One-way flag: nothing shown here resets askedPermission to false.
     */
    public void markPermissionAsked() {
        askedPermission = true;
        Editor editor = prefs.edit();
        editor.putBoolean("askedPermission", askedPermission);
        editor.commit();
    }

    public boolean isNewXmlLoaded() {
        return newXmlLoaded;
    }

    /**
     * One-way flag that is persisted as true.
     */
    public void markNewXmlLoaded() {
        newXmlLoaded = true;
        Editor editor = prefs.edit();
        editor.putBoolean("newXmlLoaded", newXmlLoaded);
        editor.commit();
    }

    public boolean isSharedMoved() {
        return sharedMoved;
    }

    /**
     * One-way flag that is persisted as true.
     */
    public void markSharedMoved() {
        sharedMoved = true;
        Editor editor = prefs.edit();
        editor.putBoolean("sharedMoved", sharedMoved);
        editor.commit();
    }

    public boolean isContactImage() {
        return contactImage;
    }

    public void setContactImage(boolean contactImage) {
        this.contactImage = contactImage;
        Editor editor = this.prefs.edit();
        editor.putBoolean("contactimage", this.contactImage);
        editor.commit();
    }

    /**
     * Has no cached field; reads the preference file on each call, defaulting to false.
     */
    public boolean isWicBlockPressed() {
        return prefs.getBoolean("wic_block_pressed", false);
    }

    /**
     * Writes only to preferences, so the next isWicBlockPressed call sees the value immediately.
     */
    public void setWicBlockPressed(boolean pressed) {
        Editor editor = prefs.edit();
        editor.putBoolean("wic_block_pressed", pressed);
        editor.commit();
    }

    public int getWicDisplayTime() {
        return wicDisplayTime;
    }

    /**
     * Used by the constructor to store the first-run default, and usable by callers to override
     * it.
     */
    public void setWicDisplayTime2(int wicDisplayTime) {
        this.wicDisplayTime = wicDisplayTime;
        Editor editor = prefs.edit();
        editor.putInt("wicDisplayTime", this.wicDisplayTime);
        editor.commit();
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
        Editor editor = prefs.edit();
        editor.putString("accountID", this.accountId);
        editor.commit();
    }

    public String getApiKey() {
        return "API_KEY_PLACEHOLDER";
    }

    /**
     * Logs the value on every read.
     */
    public int getUseAb() {
        Logger.log("#€%&", "useAB = " + useAb);
        return useAb;
    }

    public void setUseAb(int useAb) {
        this.useAb = useAb;
        Editor editor = prefs.edit();
        editor.putInt("useAb", useAb);
        editor.commit();
    }

    public void setCfgPostLoading(boolean cfgPostLoading) {
        this.cfgPostLoading = cfgPostLoading;
        Editor editor = prefs.edit();
        editor.putBoolean("cfgPostLoading", this.cfgPostLoading);
        editor.commit();
    }

    public Logger getLogger() {
        return this.logger;
    }

    public void setShowNoResult(boolean showNoResult) {
        this.showNoResult = showNoResult;
        Editor editor = prefs.edit();
        editor.putBoolean("showNoResult", this.showNoResult);
        editor.commit();
    }

    /**
     * Parses entries of the form key=value separated by ';' and persists the recognized UI flags.
     * Only a value of exactly "1" means true; any other value means false. For example,
     * "showheaderview=1;shownoresult=0" stores showHeaderView true and showNoResult false. Null or
     * empty input does nothing.
     */
    public void applyConfigFlags(String configFlags) {
        boolean val;
        if (configFlags != null && !configFlags.isEmpty()) {
            for (String flag : configFlags.split(";")) {
                String[] keyValue = flag.split("=");
                // An entry without '=' or with more than one '=' (such as "a=b=c", which splits
                // into three parts) is skipped.
                if (keyValue.length == 2) // 'flag' in format key=value
                {
                    val = keyValue[1].equals("1");

                    // Keys are matched case-sensitively against lowercase names; unknown keys are
                    // ignored.
                    switch (keyValue[0]) {
                        case "showheaderview":
                            this.showHeaderView = val;
                            Editor editor = prefs.edit();
                            editor.putBoolean("showHeaderView", this.showHeaderView);
                            editor.commit();
                            break;
                        case "showactionbar":
                            this.showActionBar = val;
                            Editor editor1 = prefs.edit();
                            editor1.putBoolean("showActionBar", this.showActionBar);
                            editor1.commit();
                            break;
                        case "shownoresult":
                            // Goes through the setter, which commits the value itself.
                            setShowNoResult(val);
                            break;
                    }
                }
            }
        }
    }

    public FollowUpLists getFollowUpLists() {
        return this.followUpLists;
    }

    /**
     * A null argument stores a null string, which SharedPreferences treats as removing the key.
     * The next constructor then reads "" and rebuilds an empty FollowUpLists, while this instance
     * keeps returning null until then.
     */
    public void setFollowUpLists(FollowUpLists followUpLists) {
        this.followUpLists = followUpLists;
        String followUpListsString;
        if (followUpLists == null) {
            followUpListsString = null;
        } else {
            followUpListsString = FollowUpLists.toJson(followUpLists).toString();
        }
        Editor editor = prefs.edit();
        editor.putString("FollowUpLists", followUpListsString);
        editor.commit();
    }

    public boolean isNoNetwork() {
        return noNetwork;
    }

    /**
     * Only clears the flag; the constructor is the only shown place that loads it.
     */
    public void clearNoNetwork() {
        noNetwork = false;
        Editor editor = prefs.edit();
        editor.putBoolean("noNetwork", noNetwork);
        editor.commit();
    }

    /**
     * Replaces the stored list with a single built-in address (ids "0" and "0") and moves the
     * pointer back to the first entry. Both writes commit separately.
     */
    public void resetServerAddresses() {
        ArrayList<String> addressList = new ArrayList<>();
        addressList.add("https://euw1.acmecall.example");
        ServerAddresses serverAddresses = new ServerAddresses("0", "0", addressList);
        setServerAddresses(serverAddresses);
        setServerAddressPointer(0);
    }

    public void resetPendingCommFailed() {
        pendingCommFailed = 0;
        Editor editor = prefs.edit();
        editor.putInt("pendingCommFailedNew", pendingCommFailed);
        editor.commit();
    }

    /**
     * Counts a failure and persists the count. The 11th call after a reset takes the count from 10
     * to 11, which is above 10. That sets the count to 0, restores the default server addresses,
     * and commits 0.
     */
    public void incrementPendingCommFailed() {
        pendingCommFailed++;
        Logger.log("acmecall", "pendingCommFailed" + pendingCommFailed);
        Editor editor = prefs.edit();
        // The editor was taken before resetServerAddresses commits its own edits; this editor
        // writes only the counter key afterwards.
        if (pendingCommFailed > 10) {
            pendingCommFailed = 0;
            resetServerAddresses();
        }
        editor.putInt("pendingCommFailedNew", pendingCommFailed);
        editor.commit();
    }

    public long getClientTimeout() {
        return clientTimeout;
    }

    public void setClientTimeout(long clientTimeout) {
        this.clientTimeout = clientTimeout;
        Editor editor = prefs.edit();
        editor.putLong("clientTimeout", clientTimeout);
        editor.commit();
    }

    public long getLastRun() {
        return lastRun;
    }

    public void setLastRun(long lastRun) {
        this.lastRun = lastRun;
        Editor editor = prefs.edit();
        editor.putLong("lastRun", lastRun);
        editor.commit();
    }

    /**
     * Reads the stored millis on each call instead of returning the field. It returns a new Date,
     * so callers cannot change any cached state. If the value was never set, the date holds
     * Long.MAX_VALUE.
     */
    public Date getDelayDate() {
        Date date = Calendar.getInstance(TimeZone.getDefault()).getTime();
        date.setTime(prefs.getLong("delay", Long.MAX_VALUE));
        return new Date(date.getTime());
    }

    /**
     * Keeps a copy, so later changes to the caller's Date do not affect the field. The argument
     * must be non-null.
     */
    public void setDelayDate(Date delayDate) {
        this.delayDate = new Date(delayDate.getTime());
        Editor editor = prefs.edit();
        editor.putLong("delay", delayDate.getTime());
        editor.commit();
    }

    public int getCfgWindowLocation() {
        return cfgWindowLocation;
    }

    /**
     * Also records cfgWindowLocationSetByUser as true on every call, including the default the
     * constructor stores on first run.
     */
    public void setCfgWindowLocation(int cfgWindowLocation) {
        this.cfgWindowLocation = cfgWindowLocation;
        Editor editor = prefs.edit();
        editor.putInt("cfgWindowLocation", this.cfgWindowLocation);
        editor.putBoolean("cfgWindowLocationSetByUser", true);
        editor.commit();
    }

    /**
     * Logs the value on every read.
     */
    public int getPreviousVersion() {
        Logger.log(tag, "previousVersion " + previousVersion);
        return previousVersion;
    }

    public void setPreviousVersion(int previousVersion) {
        this.previousVersion = previousVersion;
        Editor editor = prefs.edit();
        editor.putInt("previousVersion", previousVersion);
        editor.commit();
    }

    public int getLastWicLocation() {
        Logger.log(tag, "getCfgWindowLastWICLocation " + lastWicLocation);
        return lastWicLocation;
    }

    /**
     * Besides the location, this writes the "set from WIC" preference as true. The
     * lastLocationSetFromWic field is not changed here, so it only reflects this after
     * setLastLocationSetFromWic or a new Config.
     */
    public void setLastWicLocation(int lastWicLocation) {
        Logger.log(tag, "setCfgWindowLastWICLocation " + lastWicLocation);
        this.lastWicLocation = lastWicLocation;
        Editor editor = prefs.edit();
        editor.putInt("cfgWindowLastWICLocation", this.lastWicLocation);
        editor.putBoolean("cfgWindowLastLocationSetFromWIC", true);
        editor.commit();
    }

    public int getLastWicLocationOnLockedScreen() {
        return lastWicLocationOnLockedScreen;
    }

    /**
     * Shares the "set from WIC" preference with setLastWicLocation and, like it, leaves the
     * in-memory flag unchanged.
     */
    public void setLastWicLocationOnLockedScreen(int lastWicLocationOnLockedScreen) {
        this.lastWicLocationOnLockedScreen = lastWicLocationOnLockedScreen;
        Editor editor = prefs.edit();
        editor.putInt("cfgWindowLastWICLocationOnLockedScreen",
            this.lastWicLocationOnLockedScreen);
        editor.putBoolean("cfgWindowLastLocationSetFromWIC", true);
        editor.commit();
    }

    public boolean isShowSettingsNoteDialog() {
        return showSettingsNoteDialog;
    }

    public void setShowSettingsNoteDialog(boolean showSettingsNoteDialog) {
        this.showSettingsNoteDialog = showSettingsNoteDialog;
        Editor editor = prefs.edit();
        editor.putBoolean("cfgShowSettingsNoteDialog", this.showSettingsNoteDialog);
        editor.commit();
    }

    public boolean isBackFromAppSettings() {
        return backFromAppSettings;
    }

    public void setBackFromAppSettings(boolean backFromAppSettings) {
        this.backFromAppSettings = backFromAppSettings;
        Editor editor = prefs.edit();
        editor.putBoolean("cfgBackFromAppSettings", this.backFromAppSettings);
        editor.commit();
    }

    public boolean isNotAskWicPermissionAgain() {
        return notAskWicPermissionAgain;
    }

    public void setNotAskWicPermissionAgain(boolean notAskWicPermissionAgain) {
        this.notAskWicPermissionAgain = notAskWicPermissionAgain;
        Editor editor = prefs.edit();
        editor.putBoolean("cfgNotAskWicPermissionAgain", this.notAskWicPermissionAgain);
        editor.commit();
    }

    public boolean isWicPermissionDeniedBefore() {
        return wicPermissionDeniedBefore;
    }

    public void markWicPermissionDeniedBefore() {
        wicPermissionDeniedBefore = true;
        Editor editor = prefs.edit();
        editor.putBoolean("cfgWicPermissionDeniedBefore", wicPermissionDeniedBefore);
        editor.commit();
    }

    public boolean isOptInAccepted() {
        return optInAccepted;
    }

    public void setOptInAccepted(boolean optInAccepted) {
        this.optInAccepted = optInAccepted;
        Editor editor = prefs.edit();
        editor.putBoolean("cfgIsOptInAccepted", optInAccepted);
        editor.commit();
    }

    public boolean isUserOptOut() {
        return userOptOut;
    }

    public void setUserOptOut(boolean userOptOut) {
        this.userOptOut = userOptOut;
        Editor editor = prefs.edit();
        editor.putBoolean("cfgUserOptOut", this.userOptOut);
        editor.commit();
    }

    /**
     * Returns "0" until a guid has been stored through setGuid.
     */
    public String getGuid() {
        return guid;
    }

    /**
     * A null argument is ignored, so the stored guid cannot be cleared this way.
     */
    public void setGuid(String guid) {
        if (guid != null) {
            this.guid = guid;
            Editor editor = prefs.edit();
            editor.putString("cfgGuid", this.guid);
            editor.commit();
        }
    }

    /**
     * Holds the local id only when it was loaded or generated in the constructor; otherwise "0".
     */
    public String getGuidInit() {
        return guidInit;
    }

    public long getCtTimeout() {
        return cfgCtTimeout;
    }

    /**
     * A null argument leaves both the field and the stored value unchanged.
     */
    public void setCtTimeout(Integer cfgCtTimeout) {
        if (cfgCtTimeout != null) {
            this.cfgCtTimeout = cfgCtTimeout;
            Editor editor = prefs.edit();
            editor.putInt("cfgCT", this.cfgCtTimeout);
            editor.commit();
        }
    }

    /**
     * Returns the stored value only while READ_CALL_LOG is granted to this process or its caller.
     * Otherwise it returns 0, whatever value is stored.
     */
    public long getCtxTimeout() {
        if (context.checkCallingOrSelfPermission(Manifest.permission.READ_CALL_LOG) == PackageManager.PERMISSION_GRANTED) {
            return cfgCtxTimeout;
        } else {
            return 0;
        }
    }

    /**
     * A null argument is ignored; the value stored under "cfgCTX" stays as it was.
     */
    public void setCtxTimeout(Integer cfgCtxTimeout) {
        if (cfgCtxTimeout != null) {
            this.cfgCtxTimeout = cfgCtxTimeout;
            Editor editor = prefs.edit();
            editor.putInt("cfgCTX", this.cfgCtxTimeout);
            editor.commit();
        }
    }

    public boolean isKillSwitch() {
        return killSwitch;
    }

    public void setKillSwitch(boolean killSwitch) {
        this.killSwitch = killSwitch;
        Editor editor = prefs.edit();
        editor.putBoolean("killSwitch", killSwitch);
        editor.commit();
    }

    public boolean isFirstTimeDeclinedForeignNumber() {
        return firstTimeDeclinedForeignNumber;
    }

    /**
     * One-way: sets the flag to false and persists it, so after the first call
     * isFirstTimeDeclinedForeignNumber returns false.
     */
    public void markFirstTimeDeclinedForeignNumber() {
        firstTimeDeclinedForeignNumber = false;
        Editor editor = prefs.edit();
        editor.putBoolean("firstTimeDeclinedForeignNumber", firstTimeDeclinedForeignNumber);
        editor.commit();
    }

    public boolean isShowOptInDialog() {
        return showOptInDialog;
    }

    public void setShowOptInDialog(boolean showOptInDialog) {
        this.showOptInDialog = showOptInDialog;
        Editor editor = prefs.edit();
        editor.putBoolean("showOptInDialog", showOptInDialog);
        editor.commit();
    }

    /**
     * Parses the stored JSON once and then returns the cached object. If the string is empty or
     * missing, or parsing throws, the result is null. A later call then tries to parse again.
     */
    public Search getServerSearch2() {
        synchronized (serverSearchLock) {
            if (serverSearch == null) {
                try {
                    String jsonServerSearchStr = prefs.getString("serverSearch", "");
                    // An empty string is what setServerSearch stores for null, so cleared and
                    // never-set both yield null here.
                    if (jsonServerSearchStr != null && !jsonServerSearchStr.isEmpty()) {
                        Logger.log(tag, "Config serverSearch " + jsonServerSearchStr);
                        JSONObject jsonServerSearch = new JSONObject(jsonServerSearchStr);
                        Logger.log(tag, "jsonServerSearch onCreateConfig: " + jsonServerSearch);
                        serverSearch = Search.fromJson(jsonServerSearch);

                        Logger.log(tag,
                            "serverSearch getServerSearch(): " + Search.toJson(serverSearch));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    serverSearch = null;
                }
            }
        }
        return serverSearch;
    }

    /**
     * The field and the preference are changed under the same lock that getServerSearch2 uses for
     * its lazy load, so a parse cannot overwrite a value set at the same time.
     */
    public void setServerSearch(Search serverSearch) {
        synchronized (serverSearchLock) {
            this.serverSearch = serverSearch;
            Editor editor = prefs.edit();
            if (serverSearch != null) {
                editor.putString("serverSearch",
                    String.valueOf(Search.toJson(this.serverSearch)));
            } else {
                editor.putString("serverSearch", "");
            }
            editor.commit();
        }
    }

    /**
     * Same lazy pattern as getServerSearch2, but for the "contactSearch" key and its own lock.
     */
    public Search getContactSearch2() {
        synchronized (contactSearchLock) {
            if (contactSearch == null) {
                try {
                    String jsonContactSearchStr = prefs.getString("contactSearch", "");
                    if (jsonContactSearchStr != null && !jsonContactSearchStr.isEmpty()) {
                        Logger.log(tag, "Config contactSearch " + jsonContactSearchStr);
                        JSONObject jsonContactSearch = new JSONObject(jsonContactSearchStr);
                        Logger.log(tag,
                            "jsonContactSearch onCreateConfig: " + jsonContactSearch);
                        contactSearch = Search.fromJson(jsonContactSearch);

                        Logger.log(tag,
                            "contactSearch getContactSearch(): " + Search.toJson(contactSearch));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    contactSearch = null;
                }
            }
        }
        return contactSearch;
    }

    /**
     * Null is stored as an empty string, which getContactSearch2 treats as "no contact search".
     */
    public void setContactSearch(Search contactSearch) {
        synchronized (contactSearchLock) {
            this.contactSearch = contactSearch;
            Editor editor = prefs.edit();
            if (contactSearch != null) {
                editor.putString("contactSearch",
                    String.valueOf(Search.toJson(this.contactSearch)));
            } else {
                editor.putString("contactSearch", "");
            }
            editor.commit();
        }
    }

    public boolean isShowAds() {
        return showAds;
    }

    public void setShowAds(boolean showAds) {
        this.showAds = showAds;
        Editor editor = prefs.edit();
        editor.putBoolean("showAds", showAds);
        editor.commit();
    }

    public String getApid() {
        return apid;
    }

    public void setApid(String apid) {
        this.apid = apid;
        Editor editor = prefs.edit();
        editor.putString("apid", apid);
        editor.commit();
    }

    /**
     * Increments first, then persists and returns the new value. For example, a stored 41 is
     * returned as "42", and a fresh install starts at "1".
     */
    public String nextRseq() {
        rseq++;
        Editor editor = prefs.edit();
        editor.putInt("rseq", rseq);
        editor.commit();
        return String.valueOf(rseq);
    }

    public boolean isSrvHandshake() {
        return srvHandshake;
    }

    public void setSrvHandshake(boolean srvHandshake) {
        this.srvHandshake = srvHandshake;
        Editor editor = prefs.edit();
        editor.putBoolean("cfgSrvHandshakeEX", srvHandshake);
        editor.commit();
    }

    public boolean isIifbEnabled() {
        return iifbEnabled;
    }

    /**
     * Also passes the flag to the logger, which the constructor created, before persisting it.
     */
    public void setIifbEnabled(boolean iifbEnabled) {
        this.iifbEnabled = iifbEnabled;
        logger.setIifb(iifbEnabled);
        Editor editor = prefs.edit();
        editor.putBoolean("cfgIIFB", this.iifbEnabled);
        editor.commit();
    }

    public boolean isQwcbEnabled() {
        return qwcbEnabled;
    }

    /**
     * Forwards the flag to the logger as well as persisting it.
     */
    public void setQwcbEnabled(boolean qwcbEnabled) {
        this.qwcbEnabled = qwcbEnabled;
        logger.setQwcb(qwcbEnabled);
        Editor editor = prefs.edit();
        editor.putBoolean("cfgQWCB", qwcbEnabled);
        editor.commit();
    }

    public boolean isBannerTesting() {
        return bannerTesting;
    }

    /**
     * A null Boolean is ignored; otherwise it is unboxed and persisted.
     */
    public void setBannerTesting(Boolean bannerTesting) {
        if (bannerTesting != null) {
            this.bannerTesting = bannerTesting;
            Editor editor = prefs.edit();
            editor.putBoolean("cfgBannerTesting", this.bannerTesting);
            editor.commit();
        }
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
        Editor editor = prefs.edit();
        editor.putString("appName", appName);
        editor.commit();
    }

    /**
     * Persists the value under "cfgRetryTime".
     */
    public void setRetryTime(int time) {
        this.retryTime = time;
        Logger.log(tag, "retryTime added = " + time);
        Editor editor = prefs.edit();
        editor.putInt("cfgRetryTime", this.retryTime);
        editor.commit();
    }

    public int getAdLoadingType() {
        return adLoadingType;
    }

    public void setAdLoadingType(int adLoadingType) {
        this.adLoadingType = adLoadingType;
        Editor editor = prefs.edit();
        editor.putInt("adLoadingType", this.adLoadingType);
        editor.commit();
    }

    public int getSleepTime() {
        return sleepTime;
    }

    public void setSleepTime(int time) {
        this.sleepTime = time;
        Logger.log(tag, "sleepTime added = " + time);
        Editor editor = prefs.edit();
        editor.putInt("cfgSleepTime", this.sleepTime);
        editor.commit();
    }

    public int getSleepCount() {
        return sleepCount;
    }

    public void setSleepCount(int sleepCount) {
        this.sleepCount = sleepCount;
        Logger.log(tag, "sleepCount added = " + sleepCount);
        Editor editor = prefs.edit();
        editor.putInt("cfgSleepCount", this.sleepCount);
        editor.commit();
    }

    /**
     * Persists the value under "cfgRetryCount" and logs it.
     */
    public void setRetryCount(int count) {
        this.retryCount = count;
        Logger.log(tag, "retryCount added = " + count);
        Editor editor = prefs.edit();
        editor.putInt("cfgRetryCount", this.retryCount);
        editor.commit();
    }

    public int getLogCounter() {
        return logCounter;
    }

    public void setLogCounter(int logCounter) {
        this.logCounter = logCounter;
        Editor editor = prefs.edit();
        editor.putInt("logCounter", this.logCounter);
        editor.commit();
    }

    /**
     * Returns the id of the server address set, or "0" when none can be loaded.
     */
    public String getServerAddress() {

        ServerAddresses sAddresses = getServerAddresses();
        String serverAddress = "0";
        if (sAddresses != null) {
            serverAddress = sAddresses.getId();
        }
        return serverAddress;
    }

    /**
     * Returns null when no address set can be loaded. Callers must check for that before reading
     * the list.
     */
    public List<String> getServerAddressList() {
        ServerAddresses sAddresses = getServerAddresses();
        List<String> serverAddressList = null;
        if (sAddresses != null) {
            serverAddressList = sAddresses.getAddresses();
        }
        return serverAddressList;
    }

    public int getServerAddressPointer() {
        return serverAddressPointer;
    }

    /**
     * The pointer is not checked against the list size here.
     */
    public void setServerAddressPointer(int serverAddressPointer) {
        this.serverAddressPointer = serverAddressPointer;
        Editor editor = prefs.edit();
        editor.putInt("serverAdressesPointer", this.serverAddressPointer);
        editor.commit();
    }

    /**
     * Null clears both the cache and the stored JSON (stored as an empty string). The next
     * getServerAddresses then returns null.
     */
    public void setServerAddresses(ServerAddresses serverAddresses) {
        synchronized (serverAddressLock) {
            this.serverAddresses = serverAddresses;
            Editor editor = prefs.edit();
            if (this.serverAddresses != null) {
                editor.putString("serverAdresse",
                    String.valueOf(ServerAddresses.toJson(this.serverAddresses)));
            } else {
                editor.putString("serverAdresse", "");
            }
            editor.commit();
        }
    }

    /**
     * Lazily parses "serverAdresse" under serverAddressLock. An empty or malformed value gives
     * null, and the constructor turns that case into the default list.
     */
    public ServerAddresses getServerAddresses() {
        synchronized (serverAddressLock) {
            if (serverAddresses == null) {
                try {
                    String jsonServerAddressesStr = prefs.getString("serverAdresse", "");
                    if (jsonServerAddressesStr != null && !jsonServerAddressesStr.isEmpty()) {
                        JSONObject jsonServerAddresses = new JSONObject(jsonServerAddressesStr);
                        serverAddresses = ServerAddresses.fromJson(jsonServerAddresses);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    serverAddresses = null;
                }
            }
        }
        return serverAddresses;
    }

    public boolean isLastLocationSetFromWic() {
        return lastLocationSetFromWic;
    }

    public void setLastLocationSetFromWic(boolean lastLocationSetFromWic) {
        this.lastLocationSetFromWic = lastLocationSetFromWic;
        Editor editor = prefs.edit();
        editor.putBoolean("cfgWindowLastLocationSetFromWIC", this.lastLocationSetFromWic);
        editor.commit();
    }

    /**
     * Falls back to "0" when no billing info is stored or it cannot be parsed.
     */
    public String getBillingId() {
        String billingId = null;
        BillingInfo bInfo = getBillingInfo();
        if (bInfo != null) {
            billingId = bInfo.getId();
        } else {
            billingId = "0";
        }
        return billingId;
    }

    /**
     * Returns null when no billing info is available.
     */
    public List<String> getBillingList() {
        BillingInfo bInfo = getBillingInfo();
        List<String> list = null;
        if (bInfo != null) {
            list = bInfo.getItems();
        }
        return list;
    }

    /**
     * Same lazy JSON load as the other structured values, keyed "billingInfo" and guarded by
     * billingLock.
     */
    public BillingInfo getBillingInfo() {
        synchronized (billingLock) {
            if (billingInfo == null) {
                try {
                    String jsonBillingStr = prefs.getString("billingInfo", "");
                    if (jsonBillingStr != null && !jsonBillingStr.isEmpty()) {
                        JSONObject jsonBillingInfo = new JSONObject(jsonBillingStr);
                        billingInfo = BillingInfo.fromJson(jsonBillingInfo);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    billingInfo = null;
                }
            }
        }
        return billingInfo;
    }

    /**
     * Null is stored as an empty string, so a later getBillingInfo returns null and getBillingId
     * returns "0".
     */
    public void setBillingInfo(BillingInfo billingInfo) {
        synchronized (billingLock) {
            this.billingInfo = billingInfo;
            Editor editor = prefs.edit();
            if (this.billingInfo != null) {
                editor.putString("billingInfo",
                    String.valueOf(BillingInfo.toJson(billingInfo)));
            } else {
                editor.putString("billingInfo", "");
            }
            editor.commit();
        }
    }

    @Override
    public String toString() {
        // Lists every key and value of the main preference file, one per line after a "Config"
        // header. It reflects what is stored, not the in-memory fields.
        StringBuilder strBuilder = new StringBuilder();
        strBuilder.append("Config").append("\n");
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            strBuilder.append(entry.getKey()).append("=").append(entry.getValue()).append("\n");
        }
        return strBuilder.toString();
    }

    /**
     * Null is stored as an empty string, which getPackageInfo reads back as null.
     */
    public void setPackageInfo(AppPackageInfo packageInfo) {
        synchronized (packageInfoLock) {
            this.packageInfo = packageInfo;
            Editor editor = prefs.edit();
            if (this.packageInfo != null) {
                editor.putString("packageInfo",
                    String.valueOf(AppPackageInfo.toJson(this.packageInfo)));
            } else {
                editor.putString("packageInfo", "");
            }
            editor.commit();
        }
    }

    /**
     * Lazily parses "packageInfo" under packageInfoLock; an empty or malformed value yields null.
     */
    public AppPackageInfo getPackageInfo() {
        synchronized (packageInfoLock) {
            if (packageInfo == null) {
                try {
                    String jsonPackageInfoStr = prefs.getString("packageInfo", "");
                    if (jsonPackageInfoStr != null && !jsonPackageInfoStr.isEmpty()) {
                        JSONObject jsonPackageInfo = new JSONObject(jsonPackageInfoStr);
                        packageInfo = AppPackageInfo.fromJson(jsonPackageInfo);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    packageInfo = null;
                }
            }
        }
        return packageInfo;
    }

    /**
     * Null is stored as an empty string, which getChangeList reads back as null.
     */
    public void setChangeList(ChangeList changeList) {
        synchronized (changeListLock) {
            this.changeList = changeList;
            Editor editor = prefs.edit();
            if (this.changeList != null) {
                editor.putString("changeList", String.valueOf(
                    ChangeList.toJson(this.changeList)));
            } else {
                editor.putString("changeList", "");
            }
            editor.commit();
        }
    }

    /**
     * Lazily parses "changeList" under changeListLock; an empty or malformed value yields null.
     */
    public ChangeList getChangeList() {
        synchronized (changeListLock) {
            if (changeList == null) {
                try {
                    String jsonChangeListStr = prefs.getString("changeList", "");
                    if (jsonChangeListStr != null && !jsonChangeListStr.isEmpty()) {
                        JSONObject jsonChangeList = new JSONObject(jsonChangeListStr);
                        changeList = ChangeList.fromJson(jsonChangeList);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    changeList = null;
                }
            }
        }
        return changeList;
    }

    public void setSclId(int sclId) {
        this.sclId = sclId;
        Editor editor = prefs.edit();
        editor.putInt("SCLID", this.sclId);
        editor.commit();
    }

    public int getSclId() {
        return this.sclId;
    }

    /**
     * Written to the screen_config file, which the constructor reads back under "cstid".
     */
    public void setClientScreenTrackId(int clientScreenTrackId) {
        this.clientScreenTrackId = clientScreenTrackId;
        SharedPreferences screenConfigPref = this.context.getSharedPreferences("screen_config", Context.MODE_PRIVATE);
        Editor editor = screenConfigPref.edit();
        editor.putInt("cstid", this.clientScreenTrackId);
        editor.commit();
    }

    public int getClientScreenTrackId() {
        return this.clientScreenTrackId;
    }

    /**
     * Updates the static field, so every Config instance sees the new value at once, and persists
     * it under "sstid".
     */
    public void setServerScreenTrackId(int serverScreenTrackId) {
        this.serverScreenTrackId = serverScreenTrackId;
        SharedPreferences screenConfigPref = this.context.getSharedPreferences("screen_config", Context.MODE_PRIVATE);
        Editor editor = screenConfigPref.edit();
        editor.putInt("sstid", this.serverScreenTrackId);
        editor.commit();
    }

    public int getServerScreenTrackId() {
        return this.serverScreenTrackId;
    }

    /**
     * Lazily parses "noShowList" under noShowListLock. A missing, empty or malformed value returns
     * null, and the next call tries to parse again.
     */
    public NoShowList getNoShowList() {
        synchronized (noShowListLock) {
            if (noShowList == null) {
                try {
                    String noShowListString = prefs.getString("noShowList", "");
                    if (noShowListString != null && !noShowListString.isEmpty()) {
                        JSONObject jsonNoShowList = new JSONObject(noShowListString);
                        noShowList = NoShowList.fromJson(jsonNoShowList);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    noShowList = null;
                }
            }
        }
        return noShowList;
    }

    /**
     * The argument must be non-null, since all ten flags are read from it. They go to a file named
     * after the package plus "settings", separate from the main file.
     */
    public void setWicSettings(CallSettings callSettings) {
        synchronized (settingsLock) {
            this.wicSettings = callSettings;
            SharedPreferences prefs = context.getSharedPreferences(context.getPackageName() + "settings", Context.MODE_PRIVATE);
            Editor editor = prefs.edit();
            editor.putBoolean("wic", callSettings.isWic());
            editor.putBoolean("wic_in_contacts", callSettings.isWicInContacts());
            editor.putBoolean("redial", callSettings.isRedial());
            editor.putBoolean("redial_in_contacts", callSettings.isRedialInContacts());
            editor.putBoolean("missed_call", callSettings.isMissedCall());
            editor.putBoolean("missed_call_in_contacts", callSettings.isMissedCallInContacts());
            editor.putBoolean("completed_call", callSettings.isCompletedCall());
            editor.putBoolean("completed_call_in_contacts", callSettings.isCompletedCallInContacts());
            editor.putBoolean("unknown_caller", callSettings.isUnknownCaller());
            editor.putBoolean("location_enabled", callSettings.isLocationEnabled());
            editor.commit();
        }
    }

    /**
     * Built once from the settings file and then cached. Every flag missing from the file defaults
     * to true, so a fresh install has all call screens and location enabled.
     */
    public CallSettings getWicSettings() {
        synchronized (settingsLock) {
            if (wicSettings == null) {
                Logger.log("Config","getting Settings from shared preferences..");

                SharedPreferences prefs = context.getSharedPreferences(context.getPackageName() + "settings",Context.MODE_PRIVATE);
                boolean isWic = prefs.getBoolean("wic", true);
                boolean isWicC = prefs.getBoolean("wic_in_contacts", true);
                boolean isRC = prefs.getBoolean("redial", true);
                boolean isRCC = prefs.getBoolean("redial_in_contacts", true);
                boolean isMC = prefs.getBoolean("missed_call", true);
                boolean isMCC = prefs.getBoolean("missed_call_in_contacts", true);
                boolean isCC = prefs.getBoolean("completed_call", true);
                boolean isCCC = prefs.getBoolean("completed_call_in_contacts", true);
                boolean isSUC = prefs.getBoolean("unknown_caller", true);
                boolean isLE = prefs.getBoolean("location_enabled", true);
                Logger.log("Config",
                        "getSetting() -isWic : " + isWic + ", isWicC :" + isWicC + ", isRC : " + isRC
                                + ", isRCC : " + isRCC + ", isMC : " + isMC + ", isMCC : " + isMCC
                                + ", isCC : " + isCC + ", isCCC : " + isCCC + ", isSUC : " + isSUC
                                + ", isLE : " + isLE);

                wicSettings =  new CallSettings(isWic, isWicC, isRC, isRCC, isMC, isMCC, isCC, isCCC, isSUC, isLE);
            }
        }
        return wicSettings;
    }


    /**
     * The argument must be non-null. The file name is the package name plus "screen_config", so it
     * is separate from the plain "screen_config" file that holds the track ids.
     */
    public void setScreenConfigSettings(CallSettings callSettings) {
        synchronized (screenConfigLock) {
            this.screenConfigSettings = callSettings;
            SharedPreferences prefs = context.getSharedPreferences(context.getPackageName() + "screen_config", Context.MODE_PRIVATE);
            Editor editor = prefs.edit();
            editor.putBoolean("wic", callSettings.isWic());
            editor.putBoolean("wic_in_contacts", callSettings.isWicInContacts());
            editor.putBoolean("redial", callSettings.isRedial());
            editor.putBoolean("redial_in_contacts", callSettings.isRedialInContacts());
            editor.putBoolean("missed_call", callSettings.isMissedCall());
            editor.putBoolean("missed_call_in_contacts", callSettings.isMissedCallInContacts());
            editor.putBoolean("completed_call", callSettings.isCompletedCall());
            editor.putBoolean("completed_call_in_contacts", callSettings.isCompletedCallInContacts());
            editor.putBoolean("unknown_caller", callSettings.isUnknownCaller());
            editor.putBoolean("location_enabled", callSettings.isLocationEnabled());
            editor.commit();
        }
    }

    /**
     * Unlike getWicSettings, the first eight flags default to false. Only unknown caller and
     * location default to true when nothing is stored.
     */
    public CallSettings getScreenConfigSettings() {
        synchronized (screenConfigLock) {
            if (screenConfigSettings == null) {
                SharedPreferences prefs = context.getSharedPreferences(context.getPackageName() + "screen_config", Context.MODE_PRIVATE);

                boolean isWic = prefs.getBoolean("wic", false);
                boolean isWicC = prefs.getBoolean("wic_in_contacts", false);
                boolean isRC = prefs.getBoolean("redial", false);
                boolean isRCC = prefs.getBoolean("redial_in_contacts", false);
                boolean isMC = prefs.getBoolean("missed_call", false);
                boolean isMCC = prefs.getBoolean("missed_call_in_contacts", false);
                boolean isCC = prefs.getBoolean("completed_call", false);
                boolean isCCC = prefs.getBoolean("completed_call_in_contacts", false);
                boolean isSUC = prefs.getBoolean("unknown_caller", true);
                boolean isLE = prefs.getBoolean("location_enabled", true);

                screenConfigSettings = new CallSettings(isWic, isWicC, isRC, isRCC, isMC, isMCC, isCC, isCCC, isSUC, isLE);
            }
        }
        return screenConfigSettings;
    }

    public boolean isStatsEnabled() {
        return statsEnabled;
    }

    public void setStatsEnabled(boolean statsEnabled) {
        this.statsEnabled = statsEnabled;
        Editor editor = prefs.edit();
        editor.putBoolean("stats_enabled", this.statsEnabled);
        editor.commit();
    }

    public String getStatsUrl() {
        return statsUrl;
    }

    public void setStatsUrl(String statsUrl) {
        this.statsUrl = statsUrl;
        Editor editor = prefs.edit();
        editor.putString("statsUrl", statsUrl);
        editor.commit();
    }

    /**
     * Writes to the main preference file through the given activity, without touching any field.
     */
    public void setDialogType(Activity activity, String type) {
        SharedPreferences prefs = activity.getSharedPreferences("calldorado",
                Context.MODE_PRIVATE);
        Editor editor = prefs.edit();
        editor.putString("dialogType", type);
        editor.commit();
    }

    /**
     * Defaults to "Dialog" when no type has been stored.
     */
    public String getDialogType(Activity activity) {
        SharedPreferences prefs = activity.getSharedPreferences("calldorado",
                Context.MODE_PRIVATE);
        return prefs.getString("dialogType", "Dialog");
    }

    /**
     * Persists the flag before updating the field. The getter below reads preferences instead of
     * the field.
     */
    public void setBypassActionRec(Context context, boolean bypassActionRec) {
        SharedPreferences prefs = context.getSharedPreferences("calldorado",
                Context.MODE_PRIVATE);
        Editor editor = prefs.edit();
        editor.putBoolean("bypassActionRec", bypassActionRec);
        editor.commit();
        this.bypassActionRec = bypassActionRec;
    }

    /**
     * Reads the stored value on each call, defaulting to false.
     */
    public boolean isBypassActionRec(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("calldorado",
                Context.MODE_PRIVATE);
        return prefs.getBoolean("bypassActionRec", false);
    }

    /**
     * The Boolean is unboxed for putBoolean, so it must be non-null.
     */
    public void setShouldRequestPermissionsOnlyOnce(Activity activity, Boolean shouldRequestPermissionsOnlyOnce) {
        SharedPreferences prefs = activity.getSharedPreferences("calldorado",
                Context.MODE_PRIVATE);
        Editor editor = prefs.edit();
        editor.putBoolean("shouldRequestPermissionsOnlyOnce", shouldRequestPermissionsOnlyOnce);
        editor.commit();
        this.shouldRequestPermissionsOnlyOnce = shouldRequestPermissionsOnlyOnce;
    }

    /**
     * Reloads the field from preferences on each call, so it tracks writes made by other Config
     * instances.
     */
    public boolean isShouldRequestPermissionsOnlyOnce(Activity activity) {
        SharedPreferences prefs = activity.getSharedPreferences("calldorado", Context.MODE_PRIVATE);
        this.shouldRequestPermissionsOnlyOnce =
                prefs.getBoolean("shouldRequestPermissionsOnlyOnce", false);

        return this.shouldRequestPermissionsOnlyOnce;
    }

    /**
     * Stores the package name of the given activity in the main preference file.
     */
    public void saveCallingPackageName(Activity activity) {
        SharedPreferences prefs = activity.getSharedPreferences("calldorado",
                Context.MODE_PRIVATE);
        prefs.edit().putString("packageName", activity.getPackageName()).commit();
    }

    /**
     * Joins the entries with a trailing ';' after each one, so ["a", "b"] becomes "a;b;". A null
     * or empty list stores null, which removes the key, and getExternalPermissions then returns
     * null.
     */
    public void saveExternalPermissions(Activity activity, ArrayList<String> exPermissions) {
        String external_permissions_string = "";
        if (exPermissions == null || exPermissions.size() == 0) {
            external_permissions_string = null;
        } else {
            for (int i = 0; i < exPermissions.size(); i++) {
                external_permissions_string += exPermissions.get(i) + ";";
            }
        }
        Logger.log(tag, "saving external dev string: " + external_permissions_string);
        activity.getSharedPreferences("calldorado", Context.MODE_PRIVATE).edit()
                .putString("externalPermissionsString",
                        external_permissions_string).commit();
    }

    /**
     * Splits the stored string back into entries at each ';'. For example, "a;b;" gives "a" and
     * then leaves "b;". That yields "b", and since nothing follows, the loop stops with ["a",
     * "b"]. Returns null when nothing is stored. Text after the last ';' is not returned.
     */
    public ArrayList<String> getExternalPermissions(Activity activity) {
        Logger.log(tag, "getting devPrmissions");

        String externalPermissionsString =
                activity.getSharedPreferences("calldorado", Context.MODE_PRIVATE)
                        .getString("externalPermissionsString", null);

        if (externalPermissionsString != null) {
            Logger.log(tag, "exPermissions not null      "
                    + "externalPermissionsString.contains(';')?" + externalPermissionsString.contains
                    (";"));
            ArrayList<String> perms = new ArrayList<>();
            while (externalPermissionsString.contains(";")) {
                int permEnd = externalPermissionsString.indexOf(";");
                // A ';' at index 0 marks an empty entry, which the else branch drops. For example,
                // ";a;" becomes "a;" before "a" is read.
                if (permEnd > 0 && permEnd < externalPermissionsString.length()) {
                    String perm = externalPermissionsString.substring(0, permEnd);
                    Logger.log(tag, "adding '" + perm + "' to devPermissions");
                    perms.add(perm);
                    // Stops once the ';' just read is the last character, so no empty remainder is
                    // processed.
                    if (externalPermissionsString.length() <= permEnd + 1) {

                        break;
                    }
                    externalPermissionsString =
                            externalPermissionsString.substring(permEnd + 1);
                    Logger.log(tag, "new string:" + externalPermissionsString);
                } else {
                    // skip an empty entry
                    externalPermissionsString =
                            externalPermissionsString.substring(permEnd + 1);
                }
            }
            return perms;
        } else {
            Logger.log(tag, "exPermissions = null");
            return null;
        }
    }

    public int getOdType() {
        return odType;
    }

    public void setOdType(int odType) {
        this.odType = odType;
        Editor editor = prefs.edit();
        editor.putInt("odType", odType);
        editor.commit();
    }

    public long getOdTimeout() {
        return odTimeout;
    }

    /**
     * Persists the timeout as a long under "odTimeout".
     */
    public void setOdTimeout(long odTimeout) {
        this.odTimeout = odTimeout;
        Editor editor = prefs.edit();
        editor.putLong("odTimeout", odTimeout);
        editor.commit();
    }

    public int getTooltipCounter() {
        return tooltipCounter;
    }

    /**
     * Overrides the default of 4 that the constructor uses when nothing is stored.
     */
    public void setTooltipCounter(int tooltipCounter) {
        this.tooltipCounter = tooltipCounter;
        Editor editor = prefs.edit();
        editor.putInt("tooltipCounter", tooltipCounter);
        editor.commit();
    }

    public int getCurrentTooltipCount() {
        return this.currentTooltipCount;
    }

    /**
     * Persists the count under "currentTooltipCount", which starts at 0 on a fresh install.
     */
    public void setCurrentTooltipCount(int currentTooltipCount) {
        this.currentTooltipCount = currentTooltipCount;
        Editor editor = prefs.edit();
        editor.putInt("currentTooltipCount", currentTooltipCount);
        editor.commit();
    }

    /**
     * Persists the zone value, which defaults to 1 when never stored.
     */
    public void setFbClickZone(int fbClickZone) {
        this.fbClickZone = fbClickZone;
        Editor editor = prefs.edit();
        editor.putInt("fbClickZone", fbClickZone);
        editor.commit();
    }

    public int getFbClickZone() {
        return fbClickZone;
    }
}
