/*
 * Sets up the SDK once per process and forwards ad events to MiAdTracker when the configuration
 * asks for it. initAdManager creates two folders under external storage, initialises the geo, app,
 * device and configuration modules, saves the app id, then starts MiAdTracker if configuration
 * value "c" is "mi". The isInited flag turns later calls into no-ops even if a step failed. Each
 * track method repeats the same configuration check and swallows every error, so tracking never
 * interrupts the caller.
 */
package com.prilador.sdk;

import android.content.Context;
import android.os.Environment;

import com.mi.adtracker.MiAdTracker;
import com.prilador.sdk.utils.PreferencesHelper;

import java.io.File;

public final class AdManager {

    /**
     * Built eagerly when the class loads, so getInstance always returns the same object.
     */
    private static AdManager instance = new AdManager();

    public static long interstLastUpdate;
    public static long splashLastUpdate;

    public static AdManager getInstance() {
        return instance;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    /**
     * Set true after both try blocks whatever they threw, so a failed setup is never retried.
     */
    private boolean isInited = false;

    public void initAdManager(final Context context, final String appid) {
        if (!isInited) {
            try {
                // Folders under external storage are created if missing; mkdirs results are not
                // checked.
                File uniplayDataFile = new File(Environment.getExternalStorageDirectory().toString()
                        + File.separator + "Uniplay/Data/");
                if (!uniplayDataFile.exists()) {
                    uniplayDataFile.mkdirs();
                }
                File uniplayAdDownloadFile = new File(Environment.getExternalStorageDirectory().toString()
                        + File.separator + "Uniplay/Download/");
                if (!uniplayAdDownloadFile.exists()) {
                    uniplayAdDownloadFile.mkdirs();
                }
                // The info modules run before ConfigureModule, which gets the context and app id.
                GeoInfo.initGeoInfo(context);
                AppInfo.initAppInfo(context);
                DeviceInfo.initDeviceInfo(context);
                ConfigureModule.initConfigModule(context, appid);
                PreferencesHelper.getInstance(context).saveAppid(appid);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
            try {
                // Reads configuration value "c"; a missing value or any other error is swallowed,
                // and tracking is simply not started.
                if (ConfigureModule.getConfigureData("", "c").toString().equals("mi")) {
                    MiAdTracker.trackInit(context, "YOUR_MI_AD_TRACKER_ID");
                }
            } catch (Throwable throwable) {

            }
            isInited = true;
        }
    }


    public static void trackRequestAd() {
        try {
            if (ConfigureModule.getConfigureData("", "c").toString().equals("mi")) {
                MiAdTracker.trackRequestAd();
            }
        } catch (Throwable throwable) {

        }
    }

    static void trackShowAd() {
        try {
            if (ConfigureModule.getConfigureData("", "c").toString().equals("mi")) {
                MiAdTracker.trackShowAd();
            }
        } catch (Throwable throwable) {

        }
    }

    static void trackFetchedAd() {
        try {
            if (ConfigureModule.getConfigureData("", "c").toString().equals("mi")) {
                MiAdTracker.trackFetchedAd();

            }
        } catch (Throwable throwable) {

        }
    }
}
