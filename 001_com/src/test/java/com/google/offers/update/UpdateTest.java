package com.google.offers.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;

import com.google.daemonservice.Param;
import com.google.offers.GCOffers;
import com.prilador.sdk.LocalAdServer;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.function.Supplier;

import wb.gc.xmxx.MainActivity;

/** The update check against a local server that the proxy settings point the program at. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    /**
     * This host does not resolve. Requests reach the local server only because the proxy
     * properties point at it.
     */
    private static final String SERVER = "http://offers-update.example:8998/";

    private final byte[] apk = new byte[3000];
    private HttpServer server;
    private volatile String answer;
    private volatile String query;
    private String proxyHost;
    private String proxyPort;

    @Before
    public void serve() throws Exception {
        // Port 0 lets the system pick a free port, which is read back for the proxy setting.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            byte[] body = new byte[0];
            // /Updateapk returns the current answer and records its query, and /new.apk returns
            // the test bytes. Any other path gets an empty body, with status 404 only for
            // /missing.apk.
            if (path.equals("/Updateapk")) {
                query = exchange.getRequestURI().getQuery();
                body = answer.getBytes("UTF-8");
            } else if (path.equals("/new.apk")) {
                body = apk;
            }
            // A length of -1 means no body; 0 would mean a chunked body.
            exchange.sendResponseHeaders(path.equals("/missing.apk") ? 404 : 200, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // The previous values are kept so stop() can restore them, or clear them if they were
        // unset.
        proxyHost = System.getProperty("http.proxyHost");
        proxyPort = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        for (int i = 0; i < apk.length; i++) {
            // The byte values cycle through 0 to 255, so a shifted or truncated download fails the
            // byte comparison.
            apk[i] = (byte) i;
        }
        // Cleared so no handler from an earlier test is left in place.
        Updater.mUpdateHandler = null;
        LocalAdServer.httpsOverHttp();
    }

    @After
    public void stop() {
        restore("http.proxyHost", proxyHost);
        restore("http.proxyPort", proxyPort);
        server.stop(0);
    }

    private static void restore(String key, String value) {
        if (value == null) {
            System.clearProperty(key);
        } else {
            System.setProperty(key, value);
        }
    }

    private static String answer(String updateType, String file) {
        // fileSize 3000 matches the length of apk.
        return "{\"updateType\":\"" + updateType + "\",\"message\":\"新版本更好玩\",\"version\":\"1.1\","
                + "\"downloadUrl\":\"" + SERVER + file + "\",\"fileName\":\"" + file + "\",\"fileSize\":\"3000\"}";
    }

    /**
     * Runs pending main-looper work and polls every 10 ms, up to about ten seconds, until the
     * supplier gives non-null. Otherwise it fails with "timed out".
     */
    private static <T> T await(Supplier<T> value) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            ShadowLooper.idleMainLooper();
            T t = value.get();
            if (t != null) {
                return t;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }

    private static AlertDialog awaitDialog(String title) throws InterruptedException {
        return await(() -> {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            // Only a dialog with the wanted title counts, so an older dialog that is still the
            // latest keeps the wait going.
            return dialog != null && title.equals(String.valueOf(shadowOf(dialog).getTitle())) ? dialog : null;
        });
    }

    /** Checks once on the test thread, as the program's thread does, with the offers on an activity. */
    private Activity check(String answer) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GCOffers.getInstance().init(activity);
        Updater.mUpdateHandler = new UpdateHandler(activity);
        this.answer = answer;
        // run() is called directly, so the check ends on the test thread before the looper is
        // idled to show the result.
        new UpdateDownloader(SERVER + "Updateapk").run();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void optionalUpdateAtTheGameStartDownloadsWithProgressAndInstalls() throws Exception {
        // The answer must be set before the main activity is built, because its start-up runs the
        // check.
        answer = answer("2", "new.apk");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        AlertDialog dialog = awaitDialog("检测到新版本");
        // The query carries the version, package and mmid values that DeviceInfoTest also expects.
        assertEquals("v=1.0&p=wb.gc.xmxx.zxb&i=0&m=0000000000", query);
        assertEquals("新版本更好玩", shadowOf(dialog).getMessage());
        assertEquals("更新", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        Intent install = await(() -> shadowOf(activity).getNextStartedActivity());
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
        // Max and progress both reach the full 3000 bytes, and the dialog is closed once the
        // install starts.
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals(apk.length, progress.getMax());
        assertEquals(apk.length, progress.getProgress());
        assertFalse(progress.isShowing());
    }

    @Test
    public void aLaterCheckShowsOnTheLaterScreen() {
        answer = answer("0", "new.apk");
        // The first check reports to an already destroyed activity. The second must leave the
        // handler on the live one.
        Updater.doUpdate(Robolectric.buildActivity(Activity.class).setup().destroy().get(), SERVER + "Updateapk");
        Activity later = Robolectric.buildActivity(Activity.class).setup().get();
        Updater.doUpdate(later, SERVER + "Updateapk");
        assertSame(later, Updater.mUpdateHandler.mContext);
    }

    @Test
    public void noUpdateOrAFailedCheckShowsNothing() {
        // An answer without updateType and an answer of type 0 both show no dialog and create no
        // download thread.
        check("{\"message\":\"no type\"}");
        check(answer("0", "new.apk"));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(Updater.mUpdateHandler.mThread);
    }

    @Test
    public void forcedUpdateOffersExitAndOptionalUpdateCanWait() throws Exception {
        check(answer("1", "new.apk"));
        AlertDialog forced = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("检测到新版本", shadowOf(forced).getTitle());
        // "退出" quits the program (System.exit), so it is only looked at
        assertEquals("退出", forced.getButton(AlertDialog.BUTTON_NEGATIVE).getText());

        // Reset so the negative button can be seen setting it.
        Param.setIsCancel(false);
        check(answer("2", "new.apk"));
        AlertDialog optional = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("以后再说", optional.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
        optional.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(Param.isCancel());
        assertFalse(optional.isShowing());
        // Waiting leaves the download thread created but never started.
        assertEquals(Thread.State.NEW, Updater.mUpdateHandler.mThread.getState());
    }

    @Test
    public void failedDownloadShowsTheFailureDialog() throws Exception {
        // /missing.apk answers 404, so confirming ends in the failure dialog and no install is
        // started.
        Activity activity = check(answer("2", "missing.apk"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        AlertDialog failed = awaitDialog("更新失败");
        assertTrue(failed.isShowing());
        assertTrue(String.valueOf(shadowOf(failed).getMessage()).startsWith("下载失败"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
