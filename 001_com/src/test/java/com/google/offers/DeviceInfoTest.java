package com.google.offers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.telephony.TelephonyManager;

import com.google.offers.platform.Utils;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;

/** The device-info helpers of platform.Utils, SysManager and com.wb.util.Utils, which the engine calls. */
@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Both get the application before any helper runs, and every test below calls the helpers
        // only after this.
        GCOffers.getInstance().init(app);
        Cocos2dxHelper.init(app);
    }

    private static NetworkInfo network(int type, NetworkInfo.State state) {
        // Only the type and the state vary; the subtype stays 0 and the network is always marked
        // available.
        return ShadowNetworkInfo.newInstance(null, type, 0, true, state);
    }

    @Test
    public void helpersReportTheDeviceAndTheProject() {
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setSubscriberId("460001234567890");
        shadowOf(tm).setDeviceId("865000000000001");
        shadowOf(tm).setLine1Number("13800000000");
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setMacAddress("02:11:22:33:44:55");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        Bundle meta = new Bundle();
        meta.putInt("PROJECT_ID", 7);
        meta.putInt("PRODUCT_ID", 8);
        meta.putInt("SW_LSN", 9);
        // The metadata goes on the stored package info, so 7, 8 and 9 are stored as ints while the
        // helpers are expected to return them as strings.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = meta;

        // Each row holds the expected value first, then every helper that must return it. Rows
        // differ in length because not every helper class has every call.
        String[][] values = {
                {"1.0", Utils.get_app_ver(), com.wb.util.Utils.get_app_ver(), SysManager.getAppVersionName()},
                {"wb.gc.xmxx.zxb", Utils.get_package_name(), com.wb.util.Utils.get_package_name()},
                {"460001234567890", Utils.get_imsi(), com.wb.util.Utils.get_imsi(), SysManager.getImsi()},
                {"865000000000001", Utils.get_imei(), SysManager.getImei()},
                {"13800000000", Utils.get_mobile(), com.wb.util.Utils.get_mobile()},
                {"02:11:22:33:44:55", Utils.macaddress(), com.wb.util.Utils.macaddress()},
                {"0000000000", Utils.get_mmid(), com.wb.util.Utils.get_mmid()},
                {"7", Utils.get_prjid(), com.wb.util.Utils.get_prjid()},
                {"8", Utils.get_appid(), com.wb.util.Utils.get_appid()},
                {"9", Utils.get_lsn(), com.wb.util.Utils.get_lsn()},
                {app.getFilesDir().getAbsolutePath(), Utils.get_wrt_path()},
        };
        for (String[] row : values) {
            for (int i = 1; i < row.length; i++) {
                // The message names the expected value and the helper's place in the row; for
                // example, "7 #2" is com.wb.util.Utils.get_prjid.
                assertEquals(row[0] + " #" + i, row[0], row[i]);
            }
        }
    }

    @Test
    public void storagePathsFollowTheCardState() {
        // With a mounted card all three report the card's directory. Once it is removed they fall
        // back to the app's files directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String card = Environment.getExternalStorageDirectory().getAbsolutePath();
        assertEquals(card, Utils.get_ext_path());
        assertEquals(card, com.wb.util.Utils.get_ext_path());
        assertEquals(card, SysManager.getExternalDictionary());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        String data = app.getFilesDir().getAbsolutePath();
        assertEquals(data, Utils.get_ext_path());
        assertEquals(data, com.wb.util.Utils.get_ext_path());
        assertEquals(data, SysManager.getExternalDictionary());
    }

    @Test
    public void netStateNamesTheActiveNetwork() {
        ShadowConnectivityManager cm = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
        // With no active network the two Utils helpers give 0, while SysManager gives -1 and
        // reports no network.
        cm.setActiveNetworkInfo(null);
        assertEquals(0, Utils.get_net_state());
        assertEquals(0, com.wb.util.Utils.get_net_state());
        assertEquals(-1, SysManager.getNetState(app));
        assertFalse(SysManager.isNetAvaliable(app));

        // The mobile entry stays registered as connected for the whole loop. The Utils helpers map
        // wifi to 2, ethernet to 3, bluetooth to 4 and mobile to 1, while SysManager returns the
        // raw ConnectivityManager type.
        cm.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, network(ConnectivityManager.TYPE_MOBILE, NetworkInfo.State.CONNECTED));
        int[][] cases = {
                {ConnectivityManager.TYPE_WIFI, 2},
                {ConnectivityManager.TYPE_ETHERNET, 3},
                {ConnectivityManager.TYPE_BLUETOOTH, 4},
                {ConnectivityManager.TYPE_MOBILE, 1},
        };
        for (int[] c : cases) {
            cm.setActiveNetworkInfo(network(c[0], NetworkInfo.State.CONNECTED));
            assertEquals(c[1], Utils.get_net_state());
            assertEquals(c[1], com.wb.util.Utils.get_net_state());
            assertEquals(c[0], SysManager.getNetState(app));
            assertTrue(SysManager.isNetAvaliable(app));
        }

        // Only the registered mobile entry turns disconnected; the active info still says
        // connected mobile. The 0 below therefore shows the Utils helpers read that entry, not
        // only the active info.
        cm.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, network(ConnectivityManager.TYPE_MOBILE, NetworkInfo.State.DISCONNECTED));
        assertEquals(0, Utils.get_net_state());
        assertEquals(0, com.wb.util.Utils.get_net_state());
    }

    @Test
    public void installAppOpensOnlyApkFiles() {
        // A name not ending in .apk starts nothing. Neither file has to exist.
        SysManager.installApp(new File(app.getFilesDir(), "readme.txt"));
        assertNull(shadowOf(app).getNextStartedActivity());

        File apk = new File(app.getFilesDir(), "game.apk");
        SysManager.installApp(apk);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(apk.getAbsolutePath(), intent.getData().getPath());
        assertEquals("application/vnd.android.package-archive", intent.getType());
        // NEW_TASK is required because the install is started from the application context, not
        // from an activity.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
