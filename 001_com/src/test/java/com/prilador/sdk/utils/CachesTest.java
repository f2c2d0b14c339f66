package com.prilador.sdk.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.prilador.sdk.DownloadService;
import com.prilador.sdk.LocalAdServer;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CachesTest {
    private LocalAdServer server;

    @Before
    public void setUp() throws Exception {
        server = new LocalAdServer();
        server.replies.put("/v.mp4", "video bytes");
    }

    @After
    public void tearDown() {
        server.close();
    }

    @Test
    public void aDownloadIsKeptOnlyWhenItsMd5Matches() throws Exception {
        String url = server.base + "/v.mp4";
        String md5 = MD5.getMD5("video bytes");

        // downloadAd saves the body under DL_PATH with the given name and returns whether it was
        // kept.
        assertTrue(DownLoadUtil.downloadAd("good", md5, url));
        assertArrayEquals("video bytes".getBytes(), Files.readAllBytes(new File(DownloadService.DL_PATH + "good").toPath()));
        // An empty md5 accepts any body.
        assertTrue(DownLoadUtil.downloadAd("any", "", url));
        // A wrong md5 or a 404 returns false and leaves no file, so only any and good remain.
        assertFalse(DownLoadUtil.downloadAd("bad", "0123456789abcdef0123456789abcdef", url));
        assertFalse(DownLoadUtil.downloadAd("lost", "", server.base + "/missing.mp4"));
        assertEquals("[any, good]", sorted(new File(DownloadService.DL_PATH).list()));

        // a cached file is used as it is
        assertTrue(DownLoadUtil.downloadAd("good", md5, server.base + "/missing.mp4"));
        // The four earlier calls made one request each, and the cached call made none.
        assertEquals(4, server.requests.size());
    }

    @Test
    public void theDownloadFolderIsEmptiedOnceADay() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File cached = new File(DownloadService.DL_PATH, "old.png");
        cached.getParentFile().mkdirs();
        cached.createNewFile();

        // With no stored deletion time, the file is kept.
        Utils.DeleteDownLoadContentFileByTimeInterval(app);
        assertTrue(cached.exists());

        // A deletion time 25 hours back is over a day old. The next call therefore empties the
        // folder, keeps the folder itself and stores the current time. The last assert shows
        // PreferencesHelper reads this same file and key.
        app.getSharedPreferences("uniplay_sdk", Context.MODE_PRIVATE).edit()
                .putLong("deldirtime", System.currentTimeMillis() - 25 * 3600 * 1000L).commit();
        Utils.DeleteDownLoadContentFileByTimeInterval(app);
        assertFalse(cached.exists());
        assertTrue(cached.getParentFile().isDirectory());
        assertTrue(System.currentTimeMillis() - PreferencesHelper.getInstance(app).getDelDirTime() < 60000);
    }

    private static String sorted(String[] names) {
        // File.list returns names in no fixed order.
        java.util.Arrays.sort(names);
        return java.util.Arrays.toString(names);
    }
}
