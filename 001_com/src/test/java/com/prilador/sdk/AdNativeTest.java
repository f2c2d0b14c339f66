package com.prilador.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.prilador.sdk.utils.DatabaseUtils;
import com.prilador.sdk.utils.MD5;
import com.prilador.sdk.utils.Record;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotification;

/** Native ads, and the APK download that a native ad's click starts. */
@RunWith(RobolectricTestRunner.class)
public class AdNativeTest {
    private LocalAdServer server;
    private Activity activity;
    private final List<String> events = new ArrayList<>();
    private final List<NativeAdInfo> infos = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = new LocalAdServer();
        LocalAdServer.set(AdNative.class, "instance", null);
        LocalAdServer.set(AdNative.class, "ad", null);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdNative.getInstance().init(activity, "app1", new AdNativeListener() {
            @Override
            public void onAdRecieved(String msg, NativeAdInfo info) {
                infos.add(info);
            }

            @Override
            public void onAdFailed(String msg) {
                events.add(msg);
            }
        });
    }

    @After
    public void tearDown() {
        server.close();
    }

    /** Loads a native ad with the given extra fields and clicks it. */
    private void loadAndClick(String ctrl, String extra) {
        server.replies.put("/phone/get.php", server.ad(1, ctrl, extra));
        AdNative.getInstance().loadAdNativeData();
        LocalAdServer.idleUntil(() -> !infos.isEmpty());
        AdNative.getInstance().setOnClickListener(0, 1, 2, 3, 4);
    }

    @Test
    public void nativeAdLoadsAndReportsImpressionsAndClicks() throws Exception {
        loadAndClick("", ",\"img\":\"http://img\",\"icon\":\"http://icon\"");
        JSONObject body = new JSONObject(server.await("/phone/get.php", 1).body);
        assertEquals("feed", body.getString("slotid"));
        NativeAdInfo info = infos.get(0);
        assertEquals("t http://img http://icon 1 0", info.getTitle() + " " + info.getImg() + " " + info.getIcon() + " " + info.getAct() + " " + info.getIndex());

        Intent landing = shadowOf(activity).getNextStartedActivity();
        assertEquals(AdActivity.class.getName(), landing.getComponent().getClassName());
        assertEquals(server.base + "/lp?x=1.0&y=4.0", landing.getStringExtra("url"));
        server.await("/c", 1);
        assertTrue(server.all("/i").isEmpty());
        AdNative.getInstance().onDisplay(0);
        server.await("/i", 1);
        assertTrue(events.isEmpty());
    }

    @Test
    public void apkDownloadsThroughTheServiceAndReportsTheInstall() throws Exception {
        String apk = server.base + "/app.apk";
        server.replies.put("/app.apk", "APK");
        String b = server.base;
        loadAndClick("", (",'lpg':'" + apk + "','adext':{'pkg':'com.x','appname':'Game','downsucc':['" + b + "/ds'],"
                + "'installsucc':['" + b + "/is'],'appactive':['" + b + "/aa']}").replace('\'', '"'));
        Intent start = shadowOf(activity.getApplication()).getNextStartedService();
        assertEquals(3, start.getIntExtra("dtimes", 0));
        Robolectric.buildService(DownloadService.class, start).create().startCommand(0, 1);
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("Game " + Constants.MSG_DOWNLOADING, notice(nm));

        LocalAdServer.idleUntil(() -> shadowOf(activity.getApplication()).peekNextStartedActivity() != null);
        Intent install = shadowOf(activity.getApplication()).getNextStartedActivity();
        String path = DownloadService.DL_PATH + MD5.getMD5(apk) + ".apk";
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("file://" + path, install.getDataString());
        assertEquals("APK", new String(Files.readAllBytes(new File(path).toPath())));
        assertEquals("Game " + Constants.MSG_DOWNLOADED, notice(nm));
        Record record = DatabaseUtils.getRecordByPkg(activity, "com.x");
        assertEquals(path, record.getFilePath());
        server.await("/ds", 1);

        activity.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.x")));
        server.await("/is", 1);
        server.await("/aa", 1);
    }

    @Test
    public void failedDownloadIsTriedDtimesAndNotInstalled() {
        loadAndClick(",\"dtimes\":2", ",\"lpg\":\"" + server.base + "/gone.apk\"");
        Robolectric.buildService(DownloadService.class, shadowOf(activity.getApplication()).getNextStartedService()).create().startCommand(0, 1);
        server.await("/gone.apk", 2);
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        LocalAdServer.idleUntil(() -> shadowOf(nm).getAllNotifications().isEmpty());
        assertEquals(null, shadowOf(activity.getApplication()).getNextStartedActivity());
    }

    @Test
    public void anAdLoadedWithoutAListenerLetsTheNextLoadThrough() {
        server.replies.put("/phone/get.php", server.ad(1, "", ""));
        AdNative.getInstance().setAdNativeListener(null);
        AdNative.getInstance().loadAdNativeData();
        LocalAdServer.idleUntil(() -> AdNative.getInstance().adNativeState == AdNative.Default_State);
    }

    private static String notice(NotificationManager nm) {
        ShadowNotification n = shadowOf(shadowOf(nm).getAllNotifications().get(0));
        return n.getContentTitle() + " " + n.getContentText();
    }
}
