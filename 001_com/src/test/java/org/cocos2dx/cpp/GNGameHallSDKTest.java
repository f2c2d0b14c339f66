package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.google.extra.GameHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import wb.gc.xmxx.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class GNGameHallSDKTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Each call installs the hall package again under the same name, so the loop sees only the
     * version code of the latest call.
     */
    private void installHall(int versionCode) {
        PackageInfo hall = new PackageInfo();
        hall.packageName = "gn.com.android.gamehall";
        hall.versionCode = versionCode;
        shadowOf(app.getPackageManager()).installPackage(hall);
    }

    @Test
    public void privilegeNeedsASupportingHallVersion() {
        // Set before the checks because isSupportGamePrivilege is given no context of its own.
        GameHelper.getInstance().setContext(app);
        assertFalse(GNGameHallSDK.isGNGameHallInstalled(app));
        assertFalse(GNGameHallSDK.isSupportGamePrivilege("0"));

        // Each pair sits on an edge. 1020002607 is refused but 1020002608 is accepted. 1020002699
        // is accepted but 1020002700 is refused. 1020002703 is refused but 1020002704 is accepted.
        int[] versions = {1020002607, 1020002608, 1020002699, 1020002700, 1020002703, 1020002704};
        boolean[] supported = {false, true, true, false, false, true};
        for (int i = 0; i < versions.length; i++) {
            installHall(versions[i]);
            assertTrue(GNGameHallSDK.isGNGameHallInstalled(app));
            assertEquals("version " + versions[i], supported[i], GNGameHallSDK.isSupportGamePrivilege("0"));
        }

        // Only the exact "from" value "GNGameHall_Privilege" counts; a plain "GNGameHall" or no
        // extra gives false.
        assertTrue(GNGameHallSDK.isFromGNGameHall(new Intent().putExtra("from", "GNGameHall_Privilege")));
        assertFalse(GNGameHallSDK.isFromGNGameHall(new Intent().putExtra("from", "GNGameHall")));
        assertFalse(GNGameHallSDK.isFromGNGameHall(new Intent()));
    }

    @Test
    public void launchOpensTheHallOrAsksToInstallIt() {
        // Started from an activity, the intent needs no FLAG_ACTIVITY_NEW_TASK. From the
        // application context below, Android requires it.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        GNGameHallSDK.launchGNGameHall();
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals("gn.com.android.gamehall.action.HOME", home.getAction());
        assertEquals("wb.gc.xmxx.zxb.jinli", home.getStringExtra("packageName"));
        assertEquals(0, home.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);

        GameHelper.getInstance().setContext(app);
        GNGameHallSDK.launchGNGameHall();
        assertTrue((shadowOf(app).getNextStartedActivity().getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // With activity checks on, an intent that no installed activity resolves fails to start,
        // so the launch falls back to the install toast.
        shadowOf(app).checkActivities(true);
        GNGameHallSDK.launchGNGameHall();
        assertEquals("请安装游戏大厅", ShadowToast.getTextOfLatestToast());
    }
}
