package com.prilador.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.prilador.sdk.api.ErrorCode;
import com.prilador.sdk.net.HttpUtil;
import com.prilador.sdk.utils.DatabaseUtils;
import com.prilador.sdk.utils.PreferencesHelper;
import com.prilador.sdk.utils.Record;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class AdViewTest {
    private LocalAdServer server;
    private Activity activity;
    private FrameLayout root;
    private AdView view;
    private final List<String> events = new ArrayList<>();
    private Object shown;

    @Before
    public void setUp() throws Exception {
        server = new LocalAdServer();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        root = new FrameLayout(activity);
        activity.setContentView(root);
    }

    @After
    public void tearDown() {
        server.close();
    }

    private void attachBanner() {
        view = new AdView(activity, "App 1");
        view.setAdListener(new AdBannerListener() {
            @Override
            public void onAdShow(Object adView) {
                shown = adView;
            }

            @Override
            public void onAdClick() {
                events.add("click");
            }

            @Override
            public void onAdError(String error) {
                events.add(error);
            }
        });
        root.addView(view);
    }

    private ShadowWebView showBanner() {
        server.replies.put("/phone/get.php", server.ad(0, "", ""));
        attachBanner();
        LocalAdServer.idleUntil(() -> shown != null);
        return shadowOf(view.frontWebView);
    }

    /** Waits until every task queued so far has run. */
    private void drainQueue() {
        int n = server.all("/marker").size() + 1;
        HttpUtil.AddTaskToQueueTail(server.base + "/marker", 0, new ClickParser(), null);
        server.await("/marker", n);
    }

    @Test
    public void bannerLoadsShowsItsPageAndReportsAClick() throws Exception {
        ShadowWebView page = showBanner();

        JSONObject body = new JSONObject(server.await("/phone/get.php", 1).body);
        assertEquals("app1", body.getString("appid"));
        assertEquals("banner", body.getString("slotid"));
        assertEquals(0, body.getInt("adt"));
        assertEquals(AdSize.getAdWidth(AdSize.getFixAdBanner()), body.getInt("adw"));
        assertEquals(DeviceInfo.device.getString("did"), body.getJSONObject("device").getString("did"));
        assertEquals(activity.getPackageName(), body.getJSONObject("app").getString("pkg"));
        assertSame(view, shown);
        assertTrue(page.getLastLoadDataWithBaseURL().data.contains("getShowUrl"));
        server.await("/i", 1);

        page.getWebViewClient().onPageFinished(view.frontWebView, "about:blank");
        assertSame(view.frontWebView, view.viewSwitcher.getChildAt(0));

        page.getWebViewClient().onPageStarted(view.frontWebView, server.base + "/lp", null);
        server.await("/c", 1);
        Intent landing = shadowOf(activity).getNextStartedActivity();
        assertEquals(AdActivity.class.getName(), landing.getComponent().getClassName());
        assertEquals(server.base + "/lp", landing.getStringExtra("url"));
        assertEquals(3, landing.getIntExtra("dtimes", 0));
    }

    @Test
    public void theJsBridgeReportsTouchesClicksAndImpressionsOnce() throws Exception {
        ShadowWebView page = showBanner();
        server.await("/i", 1);
        page.getWebViewClient().onPageStarted(view.frontWebView, server.base + "/lp", null);
        server.await("/c", 1);
        shadowOf(activity).getNextStartedActivity();
        long now = SystemClock.uptimeMillis();
        view.frontWebView.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 12, 34, 0));
        view.frontWebView.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 56, 78, 0));

        JavaScriptInterface js = (JavaScriptInterface) page.getJavascriptInterface("wzad");
        js.setShowUrl(server.base + "/i@@" + server.base + "/i2");
        js.adWebClick(server.base + "/c@@" + server.base + "/c2");

        assertEquals("[click]", events.toString());
        assertEquals(server.base + "/lp?x=12.0&y=78.0", shadowOf(activity).getNextStartedActivity().getStringExtra("url"));
        server.await("/i2", 1);
        server.await("/c2", 1);
        drainQueue();
        assertEquals(1, server.all("/i").size());
        assertEquals(1, server.all("/c").size());
    }

    @Test
    public void anApkLinkIsRecordedAndHandedToTheDownloadService() throws Exception {
        ShadowWebView page = showBanner();
        page.getWebViewClient().onPageStarted(view.frontWebView, server.base + "/app.apk", null);

        Intent download = shadowOf(activity.getApplication()).getNextStartedService();
        assertEquals(DownloadService.class.getName(), download.getComponent().getClassName());
        assertEquals("b", download.getStringExtra("action"));
        assertEquals(3, download.getIntExtra("dtimes", 0));
        Record record = DatabaseUtils.getRecordById(activity, download.getLongExtra("id", -1));
        assertEquals(server.base + "/app.apk", record.getUrl());
        assertEquals("com.x", record.getPkgName());
    }

    @Test
    public void aBannerAttachedAgainRequestsAgain() {
        showBanner();
        root.removeView(view);
        root.addView(view);
        server.await("/phone/get.php", 2);
    }

    @Test
    public void aNewBannerDoesNotStopTheOneOnScreen() {
        showBanner();
        new AdView(activity, "App 2");
        view.sendADRequest();
        server.await("/phone/get.php", 2);
    }

    @Test
    public void failedRequestsStopTheBannerUntilTheWaitIsOver() throws Exception {
        server.replies.put("/phone/get.php", "{\"res\":1,\"msg\":\"no ad\"}");
        attachBanner();
        LocalAdServer.idleUntil(() -> events.size() == 1);
        server.replies.put("/phone/get.php", "{\"res\":1}");
        view.sendADRequest();
        LocalAdServer.idleUntil(() -> events.size() == 2);
        server.replies.remove("/phone/get.php");
        for (int i = 3; i <= 5; i++) {
            view.sendADRequest();
            int n = i;
            LocalAdServer.idleUntil(() -> events.size() == n);
        }
        assertEquals(5, PreferencesHelper.getInstance(activity).getBcont());

        view.sendADRequest();
        assertEquals("[" + ErrorCode.AD_NOT_FOUND.getCode() + ", " + ErrorCode.FOUND_AD_ERR.getCode()
                + ", HTTP 404, HTTP 404, HTTP 404, " + ErrorCode.NOT_SEND_REQUEST_ONEHOUS_LIMIT.getCode() + "]", events.toString());

        PreferencesHelper.getInstance(activity).saveBtime(
                new SimpleDateFormat("yyyy-M-d HH:mm:ss").format(new Date(System.currentTimeMillis() - 2 * 3600 * 1000)));
        view.sendADRequest();
        server.await("/phone/get.php", 6);
        drainQueue();
        assertEquals(5, server.all("/phone/get.php").size() - 1);
    }

    @Test
    public void anAdForAnInstalledDeniedPackageIsRefused() {
        server.replies.put("/phone/get.php", server.ad(0, ",\"denypkg\":\"com.other," + activity.getPackageName() + "\"", ""));
        attachBanner();
        LocalAdServer.idleUntil(() -> !events.isEmpty());
        assertEquals("[" + ErrorCode.PKG_RULE_LIMIT.getCode() + "]", events.toString());
        assertEquals(null, shown);
        assertEquals(1, PreferencesHelper.getInstance(activity).getBcont());
    }
}
