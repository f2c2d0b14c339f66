package com.google.offers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.google.daemonservice.Param;
import com.google.daemonservice.Util;
import com.google.extra.GameHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import wb.gc.xmxx.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class GCOffersTest {
    @Test
    public void gameStartSetsTheOffersUpAndStartsTheLoginStreak() throws Exception {
        // Building the real main activity runs its whole start-up, which hands the activity to
        // each module checked below.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertSame(activity, GCOffers.getInstance().getContext());
        assertSame(activity, Util.context);
        assertSame(activity, Param.context);
        assertSame(activity, GameHelper.getInstance().getContext());
        GCOffers.getInstance().getReminder().remindAfterMills(1000);
        assertNotNull(shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
        // Polls every 10 ms, up to about ten seconds, until the streak becomes non-zero.
        for (int i = 0; i < 1000 && GCOffers.getInstance().getReminder().getContinuousLoginDays() == 0; i++) {
            Thread.sleep(10);
        }
        assertEquals(1, GCOffers.getInstance().getReminder().getContinuousLoginDays());
    }

    @Test
    public void offersPageOpensItsLink() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // The link opens in the AppWebView activity, which loads it when it starts.
        GCOffers.getInstance().openDialogWebView("http://webapp.example/gift");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(AppWebView.class.getName(), intent.getComponent().getClassName());
        AppWebView page = Robolectric.buildActivity(AppWebView.class, intent).setup().get();
        WebView web = (WebView) shadowOf(page).getContentView();
        assertEquals("http://webapp.example/gift", shadowOf(web).getLastLoadedUrl());

        GCOffers.getInstance().openAppWebDialog();
        // The app dialog receives its link as the "linkUrl" extra, on port 6501 of the same host.
        assertEquals("http://webapp.example:6501/d", shadowOf(activity).getNextStartedActivity().getStringExtra("linkUrl"));
    }
}
