package com.prilador.sdk.basic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;

import com.prilador.sdk.LocalAdServer;
import com.prilador.sdk.utils.PreferencesHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RuleManageTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final RuleManage rules = RuleManage.getInstance();

    @Before
    public void setUp() throws Exception {
        LocalAdServer.resetStatics();
    }

    @Test
    public void packageRulesRefuseAnInstalledDeniedPackageOrAMissingWantedOne() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.have";
        shadowOf(app.getPackageManager()).installPackage(info);
        ArrayList<String> none = new ArrayList<>();

        // Empty rules pass. The first list refuses the ad when any of its packages is installed,
        // and spaces after commas are allowed. The second list needs at least one of its packages
        // installed.
        assertTrue(rules.isValid(app, "", "", none));
        assertTrue(rules.isValid(app, "com.none", "", none));
        assertFalse(rules.isValid(app, "com.none, com.have", "", none));
        assertFalse(rules.isValid(app, "", "com.none", none));
        assertTrue(rules.isValid(app, "", "com.none,com.have", none));
    }

    @Test
    public void eachSlotCountsItsFailuresAgainstItsOwnLimit() {
        PreferencesHelper ph = PreferencesHelper.getInstance(app);
        // A count of 2 blocks interst, whose limit is 2. Splash has the same count but its own
        // limit, so it may still send, and its count stays 2.
        ph.savaNoadnum("interst", 2);
        ph.saveIcont(2);
        ph.saveScont(2);

        assertFalse(rules.isSend(app, "interst"));
        assertTrue(rules.isSend(app, "splash"));
        assertEquals(2, ph.getScont());

        // A stored time two hours back ends the block, so the count and the time are cleared. The
        // pattern must match the format this stored time uses.
        ph.saveItime(new SimpleDateFormat("yyyy-M-d HH:mm:ss").format(new Date(System.currentTimeMillis() - 2 * 3600 * 1000)));
        assertTrue(rules.isSend(app, "interst"));
        assertEquals(0, ph.getIcont());
        assertEquals("", ph.getItime());
    }
}
