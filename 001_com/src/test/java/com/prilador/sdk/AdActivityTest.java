package com.prilador.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.prilador.sdk.utils.DatabaseUtils;
import com.prilador.sdk.utils.Record;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AdActivityTest {
    private LocalAdServer server;

    @Before
    public void setUp() throws Exception {
        server = new LocalAdServer();
        // Resets AdActivity's databaseId to 0 before each test.
        LocalAdServer.set(AdActivity.class, "databaseId", 0L);
    }

    @After
    public void tearDown() {
        // Closed after every test so that each test gets its own server.
        server.close();
    }

    @Test
    public void landingPageOpensLinksDownloadsApksAndReportsTheStay() {
        // the extras an ad click hands the landing page
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AdActivity.class);
        intent.putExtra("url", server.base + "/lp");
        intent.putExtra("kt", new ArrayList<>(Arrays.asList(server.base + "/kt?a=1")));
        // The key keeps its trailing space; the "/ds@@" record below shows the page reads this
        // extra.
        intent.putExtra("downsucc ", new ArrayList<>(Arrays.asList(server.base + "/ds")));
        intent.putExtra("dtimes", 3);
        ActivityController<AdActivity> controller = Robolectric.buildActivity(AdActivity.class, intent).setup();
        AdActivity page = controller.get();
        WebView web = ReflectionHelpers.getField(page, "adWebView");
        assertEquals(server.base + "/lp", shadowOf(web).getLastLoadedUrl());
        WebViewClient client = shadowOf(web).getWebViewClient();

        // An http link loads in the same WebView instead of being handed out.
        assertFalse(client.shouldOverrideUrlLoading(web, server.base + "/next"));
        assertEquals(server.base + "/next", shadowOf(web).getLastLoadedUrl());
        // Other schemes go to another activity, and the page stays open.
        client.shouldOverrideUrlLoading(web, "tel:123");
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        assertEquals("tel:123", app.getNextStartedActivity().getDataString());
        assertFalse(page.isFinishing());

        // An .apk link starts DownloadService with the retry count and a record id, then finishes
        // the page.
        client.shouldOverrideUrlLoading(web, server.base + "/app.apk");
        Intent download = app.getNextStartedService();
        assertEquals(DownloadService.class.getName(), download.getComponent().getClassName());
        assertEquals(3, download.getIntExtra("dtimes", 0));
        Record record = DatabaseUtils.getRecordById(page, download.getLongExtra("id", -1));
        assertEquals(server.base + "/app.apk", record.getUrl());
        // Each success link is followed by "@@".
        assertEquals(server.base + "/ds@@", record.getDownsucc());
        assertTrue(page.isFinishing());

        // Pausing and stopping sends the stay report to the kt link, with the time added as a
        // query parameter.
        controller.pause().stop();
        assertTrue(server.await("/kt", 1).uri.matches("/kt\\?a=1&time=\\d+"));
    }

    @Test
    public void aDownloadActionOnlyStartsTheDownloadAndFinishes() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AdActivity.class);
        // Action "b" starts the download at once and never creates the WebView.
        intent.putExtra("action", "b");
        intent.putExtra("track", new ArrayList<>(Arrays.asList(server.base + "/c")));
        AdActivity page = Robolectric.buildActivity(AdActivity.class, intent).setup().get();
        assertEquals(DownloadService.class.getName(), shadowOf(page.getApplication()).getNextStartedService().getComponent().getClassName());
        assertTrue(page.isFinishing());
        assertNull(ReflectionHelpers.getField(page, "adWebView"));
    }

    @Test
    public void aPageGetsTheLocationOnlyWhenTheUserAllowsIt() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AdActivity.class);
        intent.putExtra("url", server.base + "/lp");
        WebView web = ReflectionHelpers.getField(Robolectric.buildActivity(AdActivity.class, intent).setup().get(), "adWebView");
        List<Boolean> answers = new ArrayList<>();
        // The callback waits for the user's answer in the dialog; allowing passes true.
        shadowOf(web).getWebChromeClient().onGeolocationPermissionsShowPrompt(server.base, (origin, allow, retain) -> answers.add(allow));
        assertEquals("[]", answers.toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("[true]", answers.toString());
    }
}
