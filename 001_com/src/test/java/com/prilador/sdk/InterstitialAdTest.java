package com.prilador.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.prilador.sdk.api.ErrorCode;
import com.prilador.sdk.utils.PreferencesHelper;
import com.prilador.sdk.utils.Sharable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InterstitialAdTest {
    private LocalAdServer server;
    private Activity activity;
    private InterstitialAd ad;
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = new LocalAdServer();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ad = new InterstitialAd(activity, "app1");
        ad.setInterstitialAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialAdReady() {
                events.add("ready");
            }

            @Override
            public void onInterstitialAdShow() {
                events.add("show");
            }

            @Override
            public void onInterstitialAdClick() {
                events.add("click");
            }

            @Override
            public void onInterstitialAdFailed(String error) {
                events.add(error);
            }

            @Override
            public void onInterstitialAdClose() {
                events.add("close");
            }
        });
    }

    @After
    public void tearDown() {
        server.close();
    }

    @Test
    public void interstitialLoadsReportsReadyAndShows() throws Exception {
        server.replies.put("/phone/get.php", server.ad(1, "", ""));
        ad.loadInterstitialAd();

        LocalAdServer.Request request = server.await("/phone/get.php", 1);
        assertTrue(request.uri.startsWith("http://api.adserver.example/"));
        JSONObject body = new JSONObject(request.body);
        assertEquals("interst", body.getString("slotid"));
        assertEquals(1, body.getInt("adt"));
        LocalAdServer.idleUntil(() -> ad.frontWebView != null);
        assertFalse(ad.isInterstitialAdReady());
        shadowOf(ad.frontWebView).getWebViewClient().onPageFinished(ad.frontWebView, "about:blank");
        assertEquals("[ready]", events.toString());
        assertTrue(ad.isInterstitialAdReady());

        ad.showInterstitialAd(activity);
        Intent shown = shadowOf(activity).getNextStartedActivity();
        assertEquals(InterstitialAdActivity.class.getName(), shown.getComponent().getClassName());
        assertTrue((shown.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        Sharable content = shown.getParcelableExtra("AdActivityContentWrapper");
        assertSame(ad.frontWebView, ((AdActivityContentWrapper) content.obj()).getContentView(activity));
        assertEquals("[ready, show]", events.toString());
        assertFalse(ad.isInterstitialAdReady());
        server.await("/i", 1);

        ((JavaScriptInterface) shadowOf(ad.frontWebView).getJavascriptInterface("wzad")).adWebClick(server.base + "/c");
        server.await("/c", 1);
        assertEquals("[ready, show, click]", events.toString());
        List<Intent> broadcasts = shadowOf(activity.getApplication()).getBroadcastIntents();
        assertEquals("com.prilador.sdk.clocseInterstitialAdActivity", broadcasts.get(broadcasts.size() - 1).getAction());
    }

    @Test
    public void loadingWaitsForTheNetworkThePauseAndTheRequestUnderWay() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        ad.loadInterstitialAd();
        shadowOf(cm).setActiveNetworkInfo(LocalAdServer.wifi());
        server.replies.put("/phone/get.php", "{\"res\":1}");
        ad.loadInterstitialAd();
        ad.loadInterstitialAd();
        AdManager.interstLastUpdate = 0;
        ad.loadInterstitialAd();
        assertEquals("[Network Error, " + ErrorCode.APP_FREQUENCY_LIMIT.getCode() + ", "
                + ErrorCode.REQUEST_STATE_LIMIT.getCode() + "]", events.toString());

        LocalAdServer.idleUntil(() -> events.size() == 4);
        assertEquals(ErrorCode.FOUND_AD_ERR.getCode(), events.get(3));
        assertEquals(1, PreferencesHelper.getInstance(activity).getIcont());
        AdManager.interstLastUpdate = 0;
        ad.loadInterstitialAd();
        server.await("/phone/get.php", 2);
    }

    @Test
    public void aPushAdDoesNotKeepTheNextLoadFromGettingReady() {
        ad.showPushInterstitialAd(activity, new AdEntity());
        WZAdWebView push = ad.frontWebView;
        server.replies.put("/phone/get.php", server.ad(1, "", ""));
        ad.loadInterstitialAd();
        LocalAdServer.idleUntil(() -> ad.frontWebView != push);
        shadowOf(ad.frontWebView).getWebViewClient().onPageFinished(ad.frontWebView, "about:blank");
        assertEquals("[ready]", events.toString());
    }

    @Test
    public void anInterstitialMadeOfflineLoadsOnceTheNetworkIsBack() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        InterstitialAd offline = new InterstitialAd(activity, "App1");
        shadowOf(cm).setActiveNetworkInfo(LocalAdServer.wifi());
        server.replies.put("/phone/get.php", server.ad(1, "", ""));
        offline.loadInterstitialAd();
        assertEquals("app1", new JSONObject(server.await("/phone/get.php", 1).body).getString("appid"));
        LocalAdServer.idleUntil(() -> offline.frontWebView != null);
        assertNotNull(shadowOf(offline.frontWebView).getWebViewClient());
    }
}
