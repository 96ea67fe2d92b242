/*
 * Static helpers shared across the SDK: device and network facts, age math, JSON conversion
 * through one Gson instance, toasts, and a private SharedPreferences file named by PREFS. The
 * preference, toast and orientation helpers all go through AppSDK's current activity, so that
 * activity must be set before they are called. getDeviceID and the object-by-key methods keep
 * their values as strings in that one file.
 */
package com.lanbero.gamesdk.common.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanbero.gamesdk.common.AppSDK;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class Utils {
    private static final String PREFS     = "lanbero_sdk";
    private static final String DEVICE_ID = "sdk_device_id";
    private static final Gson   gson      = new Gson();

    /**
     * "WIFI", "MOBILE" and so on for the active network, or "NONE" without one.
     */
    public static String getNetWorkType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service and a missing network are both treated as no connection.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "NONE";
        }
        return info.getTypeName();
    }

    public static String getSysLanguage() {
        // toLanguageTag gives a tag such as "en-US", taken from the process's default locale and
        // not from the activity's configuration.
        return Locale.getDefault().toLanguageTag();
    }

    public static String getPlateFormId() {
        return "android";
    }

    /**
     * A random id, made on the first call and kept on the device.
     */
    public static synchronized String getDeviceID() {
        // getPreString returns "" for an absent key, so an empty result means no id has been made
        // yet. The method is synchronized around this read and write so that two first callers
        // cannot each store a different id.
        String id = getPreString(DEVICE_ID);
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString();
            putPreString(DEVICE_ID, id);
        }
        return id;
    }

    public static Map<String, Object> getDeviceInfo() {
        Map<String, Object> info = new HashMap<>();
        info.put("model", Build.MODEL);
        info.put("manufacturer", Build.MANUFACTURER);
        info.put("osVersion", Build.VERSION.RELEASE);
        info.put("sdkInt", Build.VERSION.SDK_INT);
        return info;
    }

    public static void copyStr(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip label is the fixed "text", and the new clip replaces whatever the primary clip
        // held.
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
    }

    /**
     * The birth date (yyyyMMdd) in an 18-character ID number.
     */
    public static String getBirthDay(String id) {
        // Takes characters 6 through 13, so the id needs at least 14 characters or substring
        // throws. The eight characters are returned as they are, without any check.
        return id.substring(6, 14);
    }

    /**
     * Whole years from the date, read with the format, up to today; 0 when it cannot be read.
     */
    public static int getAgeByFormat(String date, String format) {
        Calendar birth = Calendar.getInstance();
        try {
            // Locale.US keeps parsing independent of the device language.
            birth.setTime(new SimpleDateFormat(format, Locale.US).parse(date));
        } catch (ParseException e) {
            return 0;
        }
        Calendar today = Calendar.getInstance();
        int age = today.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        // Month times 100 plus day puts a month-day into one comparable number. Example: today is
        // month 5 day 14 and the birthday is month 5 day 15, so 514 < 515 and the year difference
        // drops by one because the birthday is still to come. Both sides use Calendar's zero-based
        // months, so that offset cancels.
        if (today.get(Calendar.MONTH) * 100 + today.get(Calendar.DAY_OF_MONTH)
                < birth.get(Calendar.MONTH) * 100 + birth.get(Calendar.DAY_OF_MONTH)) {
            age--;
        }
        return age;
    }

    public static boolean isScreenOrientationPortrait() {
        // Only ORIENTATION_PORTRAIT counts; landscape and undefined both give false.
        return AppSDK.getInstance().getActContext().getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_PORTRAIT;
    }

    public static String mapToJson(Map<String, Object> map) {
        return gson.toJson(map);
    }

    /**
     * The object's fields as a map, as Gson writes them; null for null.
     */
    public static Map<String, Object> objectToMap(Object object) {
        // Converts through a JsonTree, so keys follow Gson's field naming; numbers come back as
        // Double and nested objects as maps.
        return gson.fromJson(gson.toJsonTree(object), new TypeToken<Map<String, Object>>() {
        }.getType());
    }

    public static void showToast(final String msg) {
        final Activity activity = AppSDK.getInstance().getActContext();
        // Posted to the UI thread, so this can be called from any thread.
        activity.runOnUiThread(() -> Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show());
    }

    private static SharedPreferences prefs() {
        return AppSDK.getInstance().getActContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * The record kept on the device as JSON under key, or null.
     */
    public static <T> T getObjectByKey(String key, Class<T> clazz) {
        String json = getPreString(key);
        // An absent key reads as "", which returns null without calling Gson.
        return TextUtils.isEmpty(json) ? null : gson.fromJson(json, clazz);
    }

    public static void setObjectByKey(String key, Object object) {
        // Stored as a JSON string through putPreString, so getObjectByKey with the same key and
        // class reads it back.
        putPreString(key, gson.toJson(object));
    }

    public static void removeObjectByKey(String key) {
        prefs().edit().remove(key).apply();
    }

    public static String getPreString(String key) {
        return prefs().getString(key, "");
    }

    public static void putPreString(String key, String value) {
        // apply writes to disk in the background, but the next getPreString sees the new value at
        // once.
        prefs().edit().putString(key, value).apply();
    }
}
