package com.prilador.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.prilador.sdk.api.ErrorCode;

import java.time.Duration;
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
public class SplashAdViewTest {
    private LocalAdServer server;
    private Activity activity;
    private FrameLayout container;
    /**
     * Listener calls in arrival order; a failure adds its error text.
     */
    private final List<String> events = new ArrayList<>();
    private final SplashAdListener listener = new SplashAdListener() {
        @Override
        public void onSplashAdShow() {
            events.add("show");
        }

        @Override
        public void onSplashAdClick() {
            events.add("click");
        }

        @Override
        public void onSplashAdFailed(String error) {
            events.add(error);
        }

        @Override
        public void onSplashAdDismiss() {
            events.add("dismiss");
        }
    };

    @Before
    public void setUp() throws Exception {
        server = new LocalAdServer();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        container = new FrameLayout(activity);
        container.addView(new View(activity));
        activity.setContentView(container);
    }

    @After
    public void tearDown() {
        server.close();
    }

    /**
     * The web view exists only once the ad reply arrives, and its page-finished callback is then
     * fired by hand.
     */
    private SplashAdView load() {
        SplashAdView splash = new SplashAdView(activity, container, "app1", listener);
        LocalAdServer.idleUntil(() -> splash.frontWebView != null);
        shadowOf(splash.frontWebView).getWebViewClient().onPageFinished(splash.frontWebView, "about:blank");
        return splash;
    }

    @Test
    public void splashShowsInItsContainerAndDismissesAfterFiveSeconds() throws Exception {
        server.replies.put("/phone/get.php", server.ad(4, "", ""));
        SplashAdView splash = load();

        JSONObject body = new JSONObject(server.await("/phone/get.php", 1).body);
        assertEquals("splash", body.getString("slotid"));
        assertEquals(4, body.getInt("adt"));
        assertEquals(AdSize.getAdWidth(AdSize.getFixSplash()), body.getInt("adw"));
        assertEquals(1, container.getChildCount());
        assertSame(splash.frontWebView, container.getChildAt(0));
        assertEquals("[show]", events.toString());
        // The splash stays until five seconds of main looper time pass.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("[show, dismiss]", events.toString());

        // A splash right after one was shown is refused at once with the frequency limit code,
        // before any looper idling.
        new SplashAdView(activity, container, "app1", listener);
        assertEquals("[show, dismiss, " + ErrorCode.APP_FREQUENCY_LIMIT.getCode() + "]", events.toString());
    }

    @Test
    public void anotherSplashAsksItsPageForImpressionsAndClosesFromItsScript() {
        server.replies.put("/phone/get.php", server.ad(0, "", ""));
        SplashAdView splash = load();

        // With ad type 0, the page's getShowUrl script is called after loading.
        assertEquals("javascript:getShowUrl()", shadowOf(splash.frontWebView).getLastLoadedUrl());
        // This type does not dismiss itself after five seconds; only the page's splashDismiss call
        // closes it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("[show]", events.toString());
        ((JavaScriptInterface) shadowOf(splash.frontWebView).getJavascriptInterface("wzad")).splashDismiss();
        assertEquals("[show, dismiss]", events.toString());
    }

    @Test
    public void aSplashCanBeHiddenBeforeItsAdLoads() {
        // Hiding before the ad reply arrives must not throw.
        new SplashAdView(activity, container, "app1", listener).setVisible(View.GONE);
    }

    @Test
    public void aFailedSplashDoesNotHoldBackTheNext() {
        server.replies.put("/phone/get.php", "{\"res\":1,\"msg\":\"no ad\"}");
        new SplashAdView(activity, container, "app1", listener);
        LocalAdServer.idleUntil(() -> !events.isEmpty());
        assertEquals("[" + ErrorCode.AD_NOT_FOUND.getCode() + "]", events.toString());

        // The earlier failure did not start the frequency limit, so this splash loads and shows.
        server.replies.put("/phone/get.php", server.ad(4, "", ""));
        load();
        assertEquals("[" + ErrorCode.AD_NOT_FOUND.getCode() + ", show]", events.toString());
    }
}
