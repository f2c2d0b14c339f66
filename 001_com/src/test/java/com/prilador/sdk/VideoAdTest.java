package com.prilador.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.VideoView;

import com.prilador.sdk.utils.DatabaseUtils;
import com.prilador.sdk.utils.MD5;
import com.prilador.sdk.video.flyview.NewsFlyView;
import com.prilador.sdk.video.flyview.TextSprite;

import java.io.File;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class VideoAdTest {
    private LocalAdServer server;
    private Activity activity;
    private VideoAd video;
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = new LocalAdServer();
        // These statics are outside resetStatics and would otherwise carry a loaded or playing
        // video into the next test.
        LocalAdServer.set(VideoAd.class, "instance", null);
        LocalAdServer.set(VideoAd.class, "isVideoReady", false);
        LocalAdServer.set(InterstitialAdActivity.class, "databaseId", 0L);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        video = VideoAd.getInstance().init(activity, "app1", new VideoAdListener() {
            @Override
            public void onVideoAdReady() {
                events.add("ready");
            }

            @Override
            public void onVideoAdFailed(String msg) {
                events.add(msg);
            }

            @Override
            public void onVideoAdStart() {
                events.add("start");
            }

            @Override
            public void onVideoAdProgress(int progress, int duration) {
                if (progress > 0) // the player's own thread reports 0 s under the host
                    events.add(progress + "/" + duration);
            }

            @Override
            public void onVideoAdComplete() {
                events.add("complete");
            }

            @Override
            public void onVideoAdClose() {
                events.add("close");
            }
        });
    }

    @After
    public void tearDown() {
        server.close();
    }

    /** Serves a video ad with the given video URL and md5, and "VIDEO" as the video, and loads it. */
    private void load(String vurl, String vmd5) {
        server.replies.put("/v.mp4", "VIDEO");
        String b = server.base;
        // Single quotes become double quotes at the end, so the JSON stays readable here. Each
        // words entry is itself a JSON string, hence the escaped quotes. pt maps a second of play
        // to its trackers, so /p5 is expected at 5 s.
        server.replies.put("/phone/video.php", server.ad(3, "", (",'videoext':{'vurl':'" + vurl + "','vmd5':'" + vmd5 + "','lurl':'','vhtml':'',"
                + "'pt':{'5':['" + b + "/p5']},'vt':{'vs':['" + b + "/vs'],'vc':['" + b + "/vc'],'vi':['" + b + "/vi'],'lpgclose':['" + b + "/lc']},"
                + "'words':['{\\'s\\':1,\\'w\\':\\'hello\\',\\'c\\':\\'#ff0000\\'}']}").replace('\'', '"')));
        video.loadVideoAd();
        // Returns once ready or a failure has been reported.
        LocalAdServer.idleUntil(() -> !events.isEmpty());
    }

    private ActivityController<InterstitialAdActivity> play() {
        video.playVideoAd();
        // playVideoAd only starts an intent. The screen is built from that intent so the test can
        // drive its lifecycle.
        return Robolectric.buildActivity(InterstitialAdActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
    }

    @Test
    public void videoLoadsPlaysAndReportsProgressAndReward() throws Exception {
        String vurl = server.base + "/v.mp4";
        load(vurl, MD5.getMD5("VIDEO"));
        LocalAdServer.Request request = server.all("/phone/video.php").get(0);
        // Through the proxy the request URI is absolute, so this checks the host the SDK used, not
        // the local server.
        assertTrue(request.uri.startsWith("http://api.videoads.example/"));
        assertEquals("video", new JSONObject(request.body).getString("slotid"));
        assertEquals("[ready]", events.toString());
        assertTrue(video.isVideoReady());
        // The video is cached under DL_PATH, named by the md5 of its URL.
        assertTrue(new File(DownloadService.DL_PATH + MD5.getMD5(vurl)).isFile());

        ActivityController<InterstitialAdActivity> controller = play();
        InterstitialAdActivity screen = controller.get();
        assertEquals(DownloadService.DL_PATH + MD5.getMD5(vurl), shadowOf((VideoView) screen.videoPlayerView.getChildAt(0)).getVideoPath());
        assertEquals(server.base + "/lp?x=IT_CLK_PNT_DOWN_X&y=IT_CLK_PNT_UP_Y",
                shadowOf((WebView) ReflectionHelpers.getField(screen, "adWebView")).getLastLoadedUrl());
        assertEquals("hello", screen.words.get(0).getW());
        events.clear();
        // Played twice, yet /vs must be sent and start reported only once.
        screen.onVideoPlay(screen.videoPlayerView);
        screen.onVideoPlay(screen.videoPlayerView);
        // Progress 5 of 15 fires the pt trackers listed for second 5.
        screen.onVideoProgress(screen.videoPlayerView, 5, 15);
        server.await("/vs", 1);
        server.await("/p5", 1);
        screen.onVideoComplete(screen.videoPlayerView);
        server.await("/vc", 1);
        // Completion sends the video-complete tracker and the ad's impression.
        server.await("/i", 1);
        ShadowLooper.idleMainLooper();
        assertTrue(screen.contentView.indexOfChild(screen.closeButton) >= 0);

        // Destroying the screen sends the lpgclose tracker; /vi is never sent in this run.
        controller.pause().stop().destroy();
        server.await("/lc", 1);
        assertEquals(1, server.all("/vs").size());
        assertTrue(server.all("/vi").isEmpty());
        assertEquals("[start, 5/15, complete, close]", events.toString());
    }

    @Test
    public void htmlOnlyVideoIsReadyAndShowsAsInterstitialWithCountdown() throws Exception {
        // With no video URL nothing is downloaded, yet the ad is still ready. It shows as an
        // interstitial that reports complete at once and counts down from 15 s.
        load("", "");
        assertTrue(video.isVideoReady());
        InterstitialAdActivity screen = play().get();
        assertEquals("[ready, complete]", events.toString());
        assertEquals("15秒", screen.tv_waitsec.getText().toString());
        // After the countdown, a close button takes the place of the countdown text.
        ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS);
        assertTrue(screen.relativeLayout.getChildAt(1) instanceof ImageButton);
        assertNull(screen.relativeLayout.findViewWithTag("tv_waitsec"));
    }

    @Test
    public void apkLinkOnTheLandingPageStartsTheDownload() throws Exception {
        load(server.base + "/v.mp4", "");
        video.setOnLPGClickListener(() -> events.add("lpg click"));
        InterstitialAdActivity screen = play().get();
        WebView web = ReflectionHelpers.getField(screen, "adWebView");
        // An .apk link on the landing page starts DownloadService with dtimes from ctrl (3) and
        // the id of a stored record holding adext's pkg. The click tracker then fires and the
        // screen finishes.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, server.base + "/app.apk");

        Intent download = shadowOf(activity.getApplication()).getNextStartedService();
        assertEquals(DownloadService.class.getName(), download.getComponent().getClassName());
        assertEquals(3, download.getIntExtra("dtimes", 0));
        assertEquals("com.x", DatabaseUtils.getRecordById(activity, download.getLongExtra("id", -1)).getPkgName());
        assertEquals("[ready, lpg click]", events.toString());
        server.await("/c", 1);
        assertTrue(screen.isFinishing());
    }

    /**
     * Native graphics, so drawing into the bitmap gives real pixels to check.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void danmakuFliesOverTheVideoOnItsBackdrop() throws Exception {
        load(server.base + "/v.mp4", "");
        NewsFlyView fly = ReflectionHelpers.getField(play().get(), "mNewsFlyView");
        TextSprite hello = ReflectionHelpers.<ArrayList<TextSprite>>getField(fly, "list").get(0);
        // Waits until the sprite is added and has moved more than 20 px in from the right edge.
        LocalAdServer.idleUntil(() -> hello.isAdd() && hello.getX() < fly.getWidth() - 20);
        // Pausing keeps the sprite still while its pixels are sampled.
        fly.setPause(true);
        Bitmap shown = Bitmap.createBitmap(fly.getWidth(), fly.getHeight(), Bitmap.Config.ARGB_8888);
        fly.draw(new Canvas(shown));
        // A point 5 px right of and 5 px above the sprite's position lies on its half-transparent
        // backdrop (alpha 0x80).
        assertEquals(0x80, Color.alpha(shown.getPixel((int) hello.getX() + 5, hello.getY() - 5)));
        // The colour comes from the word's c field, #ff0000.
        assertEquals(Color.RED, hello.getText_color());
    }

    @Test
    public void videoWithAnotherMd5IsNotCachedNorPlayed() throws Exception {
        // A body whose md5 differs is not kept. The listener hears only the failure text, never
        // ready or start.
        load(server.base + "/v.mp4", MD5.getMD5("OTHER"));
        video.playVideoAd();
        assertEquals("[缓存失败, 请重新拉取素材.]", events.toString());
        assertFalse(new File(DownloadService.DL_PATH + MD5.getMD5(server.base + "/v.mp4")).exists());
    }

    @Test
    public void aListenerThatThrowsOnAFailedRequestDoesNotStopTheNextLoad() {
        // Every listener call throws, and with no reply stored the request gets a 404. The ad must
        // still return to its default state so a later load can run.
        ReflectionHelpers.setField(video, "videoAdListener", Proxy.newProxyInstance(VideoAdListener.class.getClassLoader(),
                new Class<?>[] {VideoAdListener.class}, (proxy, method, args) -> {
                    throw new IllegalStateException(method.getName());
                }));
        video.loadVideoAd();
        server.await("/phone/video.php", 1);
        LocalAdServer.idleUntil(() -> video.adViewState == VideoAd.Default_State);
    }

    @Test
    public void playbackErrorFailsAndClosesTheScreen() throws Exception {
        load(server.base + "/v.mp4", "");
        InterstitialAdActivity screen = play().get();
        // A playback error finishes the screen and reports the failure text after ready.
        screen.onVideoError(screen.videoPlayerView);
        assertTrue(screen.isFinishing());
        assertEquals("[ready, 播放失败]", events.toString());
    }
}
