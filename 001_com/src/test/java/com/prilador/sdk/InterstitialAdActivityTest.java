package com.prilador.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.widget.ImageButton;

import com.prilador.sdk.utils.DatabaseUtils;
import com.prilador.sdk.utils.Record;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The interstitial screen, and the JS bridge of the ad page that it shows. */
@RunWith(RobolectricTestRunner.class)
public class InterstitialAdActivityTest {
    private LocalAdServer server;
    private Activity activity;
    private InterstitialAd ad;
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = new LocalAdServer();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ad = new InterstitialAd(activity, "app1");
        // records the name of each listener call, less its "onInterstitialAd" prefix
        ad.setInterstitialAdListener((InterstitialAdListener) Proxy.newProxyInstance(InterstitialAdListener.class.getClassLoader(),
                new Class<?>[] {InterstitialAdListener.class}, (proxy, method, args) -> {
                    events.add(method.getName().replace("onInterstitialAd", ""));
                    return null;
                }));
    }

    @After
    public void tearDown() {
        server.close();
    }

    /** Loads an ad with the given extra fields, shows it and opens the interstitial screen. */
    private InterstitialAdActivity show(String extra) {
        server.replies.put("/phone/get.php", server.ad(1, "", extra));
        ad.loadInterstitialAd();
        LocalAdServer.idleUntil(() -> ad.frontWebView != null);
        shadowOf(ad.frontWebView).getWebViewClient().onPageFinished(ad.frontWebView, "about:blank");
        ad.showInterstitialAd(activity);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return Robolectric.buildActivity(InterstitialAdActivity.class, intent).setup().get();
    }

    @Test
    public void interstitialScreenShowsTheAdAndCloses() {
        InterstitialAdActivity screen = show("");
        assertSame(ad.frontWebView, screen.relativeLayout.getChildAt(0));
        assertEquals("javascript:getShowUrl()", shadowOf(ad.frontWebView).getLastLoadedUrl());
        ImageButton close = (ImageButton) screen.relativeLayout.getChildAt(1);
        assertNotNull(close.getBackground());

        close.performClick();
        assertTrue(screen.isFinishing());
        assertEquals("[Ready, Show, Close]", events.toString());
    }

    @Test
    public void aClickInTheAdPageOpensTheLandingPageAndClosesTheScreen() {
        InterstitialAdActivity screen = show("");
        ((JavaScriptInterface) shadowOf(ad.frontWebView).getJavascriptInterface("wzad")).adWebClick(server.base + "/c");

        Intent landing = shadowOf(activity).getNextStartedActivity();
        assertEquals(AdActivity.class.getName(), landing.getComponent().getClassName());
        assertEquals(3, landing.getIntExtra("dtimes", 0));
        LocalAdServer.idleUntil(screen::isFinishing);
        server.await("/c", 1);
        assertEquals("[Ready, Show, Click]", events.toString());
    }

    @Test
    public void gdtClickOpensTheDestinationWithTheClickId() {
        server.replies.put("/gdt", "{\"ret\":0,\"data\":{\"clickid\":\"CID\",\"dstlink\":\"" + server.base + "/app.apk\"}}");
        show(",\"clktype\":1,\"lpg\":\"" + server.base + "/gdt\",\"adext\":{\"pkg\":\"com.x\",\"downsucc\":[\"" + server.base + "/d?id=__CLICK_ID__\"]}");
        ((JavaScriptInterface) shadowOf(ad.frontWebView).getJavascriptInterface("wzad")).adWebClick(server.base + "/c?id=__CLICK_ID__");

        assertEquals("/c?id=CID", server.await("/c", 1).uri);
        Intent download = shadowOf(activity.getApplication()).getNextStartedService();
        assertEquals(DownloadService.class.getName(), download.getComponent().getClassName());
        assertEquals("b", download.getStringExtra("action"));
        Record record = DatabaseUtils.getRecordById(activity, download.getLongExtra("id", -1));
        assertEquals(server.base + "/app.apk", record.getUrl());
        assertEquals(server.base + "/d?id=CID@@", record.getDownsucc());
    }

    @Test
    public void theBridgeOpensAClickByTheAdsAction() {
        PackageManager pm = activity.getPackageManager();
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.x";
        shadowOf(pm).installPackage(installed);
        ResolveInfo main = new ResolveInfo();
        main.activityInfo = new ActivityInfo();
        main.activityInfo.packageName = "com.x";
        main.activityInfo.name = "com.x.Main";
        shadowOf(pm).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.x"), main);
        AdEntity entity = new AdEntity();
        entity.pkg = "com.x";
        entity.lpg = server.base + "/page";
        JavaScriptInterface js = new JavaScriptInterface(activity);
        js.setAd(entity);

        entity.act = 3;
        js.adWebClick(server.base + "/c");
        assertEquals("com.x.Main", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        entity.act = 4;
        js.adWebClick(server.base + "/c");
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " " + server.base + "/page", browser.getAction() + " " + browser.getDataString());
        entity.act = 2;
        entity.lpg = server.base + "/app.apk";
        js.adWebClick(server.base + "/c");
        Intent download = shadowOf(activity.getApplication()).getNextStartedService();
        assertEquals(server.base + "/app.apk", DatabaseUtils.getRecordById(activity, download.getLongExtra("id", -1)).getUrl());
    }
}
