package com.prilador.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.telephony.TelephonyManager;

import com.prilador.sdk.api.UniplayAdAPI;
import com.prilador.sdk.net.HttpUtil;
import com.prilador.sdk.utils.PreferencesHelper;
import com.prilador.sdk.utils.rsa.RSACipherStrategy;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdInitTest {
    private static final String CONFIG = "{\"res\":0,\"slots\":{\"enablelbs\":1,\"ext\":\"none\",\"c\":\"acme\","
            + "\"banner\":{\"intervaltime\":30,\"adswitch\":1},\"interst\":{\"adswitch\":0},\"splash\":{\"adswitch\":1}}}";
    private LocalAdServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = new LocalAdServer();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.close();
    }

    @Test
    public void initFillsTheDeviceAndFetchesTheConfigOncePerDay() throws Exception {
        server.replies.put("/phone/config.php", CONFIG);
        new File(Environment.getExternalStorageDirectory(), "Android").mkdirs(); // as on every device
        AdManager.getInstance().initAdManager(app, "app1");

        assertEquals(app.getPackageName(), AppInfo.app.getString("pkg"));
        String did = DeviceInfo.device.getString("did");
        assertEquals(32, did.length());
        assertEquals(did, new String(Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "Android/.sys").toPath())));
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Uniplay/Download").isDirectory());
        assertTrue(DeviceInfo.USER_AGENT.length() > 0);
        // 默认配置 until the server answers
        assertEquals(20, ConfigureModule.getConfigureData("banner", "intervaltime"));

        LocalAdServer.Request config = server.await("/phone/config.php", 1);
        assertEquals("http://api.adhost.example/phone/config.php?c=acme&appid=app1&pkg=" + app.getPackageName() + "&ext=none", config.uri);
        LocalAdServer.idleUntil(() -> PreferencesHelper.getInstance(app).getConfigTime() == DeviceInfo.getToday());
        assertEquals(30, ConfigureModule.getConfigureData("banner", "intervaltime"));
        assertEquals(false, ConfigureModule.getConfigureData("interst", "adswitch"));

        // a new start on the same day reads the saved file and asks nothing
        LocalAdServer.resetStatics();
        AdManager.getInstance().initAdManager(app, "app1");
        HttpUtil.AddTaskToQueueTail(server.base + "/marker", 0, new ClickParser(), null);
        server.await("/marker", 1);
        assertEquals(1, server.all("/phone/config.php").size());
        assertEquals(30, ConfigureModule.getConfigureData("banner", "intervaltime"));
        assertEquals(did, DeviceInfo.device.getString("did"));
    }

    @Test
    public void initFillsTheDeviceWithoutThePhoneStatePermission() throws Exception {
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
        DeviceInfo.device = null;
        AdManager.getInstance().initAdManager(app, "app1");
        assertEquals(32, DeviceInfo.device.getString("did").length());
    }

    @Test
    public void signInSendsTheInstalledPackagesOncePerDay() throws Exception {
        server.replies.put("/sdk/signin.php", "{\"ret\":0,\"aid\":\"1001\",\"url\":\"" + server.base
                + "/up\",\"rid\":\"r\",\"slf\":\"s\",\"par\":[\"com.a\",\"" + app.getPackageName() + "\"]}");
        UniplayAdAPI.getInstance().signIn(app, "app1", "banner");

        LocalAdServer.Request first = server.await("/sdk/signin.php", 1);
        assertTrue(first.uri, first.uri.startsWith("http://api.adservice.example/sdk/signin.php?&appid=app1&pkg=" + app.getPackageName() + "&did="));
        String up = server.await("/up", 1).uri;
        assertTrue(up, up.startsWith("/up?&rid=r&slf=s&appid=app1&pkg="));
        String apps = URLDecoder.decode(up.substring(up.indexOf("&apps=") + 6), "utf-8");
        assertEquals(256, Base64.getDecoder().decode(apps).length);

        UniplayAdAPI.getInstance().signIn(app, "app1", "banner");
        server.await("/sdk/signin.php", 2);
        long end = System.currentTimeMillis() + 300;
        LocalAdServer.idleUntil(() -> System.currentTimeMillis() > end);
        HttpUtil.AddTaskToQueueTail(server.base + "/marker", 0, new ClickParser(), null);
        server.await("/marker", 1);
        assertEquals(1, server.all("/up").size());
    }

    @Test
    public void rsaEncryptsLongTextInBlocks() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair pair = generator.generateKeyPair();
        String key = Base64.getMimeEncoder(64, "\n".getBytes()).encodeToString(pair.getPublic().getEncoded());
        char[] chars = new char[600];
        Arrays.fill(chars, 'p');
        String plain = new String(chars);

        RSACipherStrategy rsa = new RSACipherStrategy();
        rsa.initPublicKey(key);
        byte[] sealed = Base64.getDecoder().decode(rsa.encrypt(plain));

        assertEquals(3 * 256, sealed.length);
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, pair.getPrivate());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int off = 0; off < sealed.length; off += 256)
            out.write(cipher.doFinal(sealed, off, 256));
        assertArrayEquals(plain.getBytes(), out.toByteArray());
    }
}
