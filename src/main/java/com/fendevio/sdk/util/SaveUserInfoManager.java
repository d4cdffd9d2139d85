package com.fendevio.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small key-value store of the SDK on SharedPreferences: plain values by key, and the times of the
 * activity pop-up, the login announcement and the message refresh, each with its user where the
 * 24 h rules need one.
 */
public class SaveUserInfoManager {
    private static final String PREFS = "wancms_user_info";
    private static final String AD_TIME = "ad_time";
    private static final String AD_TIME_USERNAME = "ad_time_username";
    private static final String ANNOUNCEMENT_TIME = "announcement_time";
    private static final String ANNOUNCEMENT_USERNAME = "announcement_username";
    private static final String APP_CHANNEL = "app_channel";
    private static final String MESSAGE_TIME = "message_time";

    private static SaveUserInfoManager instance;
    private final Context context;

    private SaveUserInfoManager(Context context) {
        this.context = context;
    }

    public static synchronized SaveUserInfoManager getInstance(Context context) {
        // The application context outlives any activity; the given context is kept only when it
        // has none. A null context throws here.
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // A different context replaces the instance, so the held context is always the latest one
        // given.
        if (instance == null || instance.context != app) {
            instance = new SaveUserInfoManager(app);
        }
        return instance;
    }

    /**
     * Every method uses this one file whichever context it is handed, so the passed and held
     * contexts see the same data.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public void save(String key, String value) {
        // commit writes before returning, so a read right after sees the value.
        prefs(context).edit().putString(key, value).commit();
    }

    /** The stored value, or "" when there is none. */
    public String get(String key) {
        return prefs(context).getString(key, "");
    }

    public void remove(String key) {
        prefs(context).edit().remove(key).commit();
    }

    /** Records when the activity pop-up was last shown, and to whom. */
    public void saveAdTime(long time, String username, Context context) {
        // Time and username go in one edit, so both are committed together or not at all.
        prefs(context).edit().putLong(AD_TIME, time).putString(AD_TIME_USERNAME, username).commit();
    }

    /** When the activity pop-up was last shown; 0 when never. */
    public long getAdTime(Context context) {
        return prefs(context).getLong(AD_TIME, 0);
    }

    public String getAdTimeUsername(Context context) {
        // "" when never shown, matching the 0 of getAdTime.
        return prefs(context).getString(AD_TIME_USERNAME, "");
    }

    /** Records when the user asked not to see the login announcement again, and who. */
    public void saveAnnouncementTime(long time, String username, Context context) {
        // One edit for both values, as in saveAdTime.
        prefs(context).edit().putLong(ANNOUNCEMENT_TIME, time).putString(ANNOUNCEMENT_USERNAME, username).commit();
    }

    public long getAnnouncementTime(Context context) {
        return prefs(context).getLong(ANNOUNCEMENT_TIME, 0);
    }

    public String getAnnouncementTimeUsername(Context context) {
        return prefs(context).getString(ANNOUNCEMENT_USERNAME, "");
    }

    public void saveAppChannel(Context context, String channel) {
        prefs(context).edit().putString(APP_CHANNEL, channel).commit();
    }

    public String getAppChannel(Context context) {
        return prefs(context).getString(APP_CHANNEL, "");
    }

    public void saveMessageTime(Context context, String timeStamp) {
        // Kept as text, so getMessageTime returns exactly the string saved.
        prefs(context).edit().putString(MESSAGE_TIME, timeStamp).commit();
    }

    /** Time stamp of the last message refresh; "" before the first one. */
    public String getMessageTime(Context context) {
        return prefs(context).getString(MESSAGE_TIME, "");
    }
}
