/*
 * Static key-value helpers backed by one multi-process MMKV instance with the ID "vimedia". Call
 * init before any getter or setter. It initializes MMKV and, on a first run with no "BM_V_LSN"
 * value and no "MMKV_SAVED" flag, copies the "mainxxx" SharedPreferences file into that instance.
 * It then sets the flag so the copy happens only once. Every other method reopens the instance by
 * ID through getMMKV and returns the caller's default when a key is absent.
 */
package com.google.psoffers;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.mmkv.MMKV;

public final class MMKVUtils {

    /**
     * Static, so within one process a later init call with a different Context skips MMKV setup
     * and the import.
     */
    private static boolean inited;
    private MMKVUtils() {
    }
    public static void init(Context context) {

        if (!inited) {
            MMKV.initialize(context);
            // A stored nonzero BM_V_LSN skips the import even when MMKV_SAVED was never written.
            int vlsn = getInt("BM_V_LSN", 0);
            // One-time migration of the old SharedPreferences store into MMKV
            if (vlsn == 0 && !getBoolean("MMKV_SAVED", false)) {
                SharedPreferences sp = context.getSharedPreferences("mainxxx", Context.MODE_PRIVATE);
                getMMKV().importFromSharedPreferences(sp);
                putBoolean("MMKV_SAVED", true);
            }
        }
        inited = true;
    }
    public static MMKV getMMKV() {
        return MMKV.mmkvWithID("vimedia", MMKV.MULTI_PROCESS_MODE);
    }
    /**
     * This also erases MMKV_SAVED and BM_V_LSN, so the next process that calls init imports the
     * SharedPreferences file again.
     */
    public static void clear(){
        getMMKV().clearAll();
    }
    public static String getString(String key, String defaultValue) {
        return getMMKV().getString(key, defaultValue);
    }
    public static int getInt(String key, int defaultValue) {
        return getMMKV().getInt(key, defaultValue);
    }

    public static long getLong(String key, long defaultValue) {
        return getMMKV().getLong(key, defaultValue);
    }
    public static float getFloat(String key, float defaultValue) {
        return getMMKV().getFloat(key, defaultValue);
    }
    public static boolean getBoolean(String key, boolean defaultValue) {
        return getMMKV().getBoolean(key, defaultValue);
    }

    public static void putString(String key, String value) {
        getMMKV().putString(key, value);
    }
    public static void putInt(String key, int value) {
        getMMKV().putInt(key, value);
    }
    public static void putLong(String key, long value) {
        getMMKV().putLong(key, value);
    }
    public static void putFloat(String key, float value) {
        getMMKV().putFloat(key, value);
    }
    public static void putBoolean(String key, boolean value) {
        getMMKV().putBoolean(key, value);
    }
    public static boolean contains(String key) {
        return getMMKV().contains(key);
    }
    public static void remove(String key) {
        getMMKV().remove(key);
    }


}
