package com.prilador.sdk;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/** The ad servers on 127.0.0.1, reached through the proxy settings; also resets the SDK's static state. */
public class LocalAdServer implements AutoCloseable {
    /** One received request: path, full URI and body. */
    public static class Request {
        public final String path, uri, body;

        Request(String path, String uri, String body) {
            this.path = path;
            this.uri = uri;
            this.body = body;
        }
    }

    static {
        // Installed when the class loads, before any test opens a connection, because the handler
        // factory can be set only once per JVM.
        httpsOverHttp();
    }

    /** https goes to the same host and path over http, so the proxy settings bring it to the local server. */
    public static void httpsOverHttp() {
        try {
            // A second call throws an Error, which is swallowed below so later test classes reuse
            // the first handler. Returning null for every other protocol keeps the JVM's own
            // handlers.
            URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL u) throws IOException {
                    // Host, port and file (path plus query) stay the same, so only the scheme
                    // changes and the proxy properties send the request here.
                    return new URL("http", u.getHost(), u.getPort(), u.getFile()).openConnection();
                }
            });
        } catch (Error alreadyInstalledInThisJvm) {
        }
    }

    public final String base;
    /** Reply body by path; a path without one gets a 404. */
    public final Map<String, String> replies = new ConcurrentHashMap<>();
    public final List<Request> requests = new CopyOnWriteArrayList<>();
    private final HttpServer server;
    /**
     * Read before the constructor changes them. Null means unset, and close then clears the
     * property instead of setting it.
     */
    private final String oldHost = System.getProperty("http.proxyHost"), oldPort = System.getProperty("http.proxyPort");

    public LocalAdServer() throws Exception {
        // Reset first, so nothing left by an earlier test leaks into the SDK set up below.
        resetStatics();
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi());
        // Port 0 lets the system pick a free port; the real port is read back from getAddress.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            // The request is recorded before the reply is sent, so a test that has seen the reply
            // will already find it in requests.
            requests.add(new Request(path, ex.getRequestURI().toString(), new String(ex.getRequestBody().readAllBytes(), UTF_8)));
            String reply = replies.get(path);
            byte[] bytes = reply == null ? new byte[0] : reply.getBytes(UTF_8);
            // A length of -1 tells HttpServer there is no body, while 0 would mean a chunked body.
            // So a missing path gets an empty 404 and an empty reply gets an empty 200.
            ex.sendResponseHeaders(reply == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
            ex.getResponseBody().write(bytes);
            ex.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // Every plain http URL, whatever its host, now goes through this server as a proxy. The
        // request line then holds the absolute URL, so Request.uri keeps the host the SDK asked
        // for while path is just the path.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    /** A wifi network, with the type name a real network has. */
    public static NetworkInfo wifi() {
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        return wifi;
    }

    /** An ad reply with the given ad type, ctrl fields and extra ad fields. */
    public String ad(int adt, String ctrl, String extra) {
        // ctrl is spliced inside the ctrl object and extra inside the ad object after adext, so
        // each must be empty or start with a comma. The lpg placeholders stay as plain text for
        // tests to compare.
        return "{\"res\":0,\"msg\":\"\",\"gotomi\":0,\"ad\":{\"adt\":" + adt + ",\"title\":\"t\",\"act\":1,\"lpg\":\"" + base + "/lp?x=IT_CLK_PNT_DOWN_X&y=IT_CLK_PNT_UP_Y\","
                + "\"clktype\":0,\"adw\":320,\"adh\":50,\"html\":\"<html>{_AD-LOGO_} getShowUrl</html>\",\"dplink\":\"\","
                + "\"ctrl\":{\"dtimes\":3,\"noadnum\":5,\"noadwait\":1" + ctrl + "},"
                + "\"click\":[\"" + base + "/c\"],\"imp\":[\"" + base + "/i\"],\"adext\":{\"st\":0,\"pkg\":\"com.x\",\"md5\":\"\"}" + extra + "}}";
    }

    /**
     * All recorded requests to exactly this path, in arrival order.
     */
    public List<Request> all(String path) {
        List<Request> list = new ArrayList<>();
        for (Request r : requests)
            if (r.path.equals(path))
                list.add(r);
        return list;
    }

    /** Waits for the n-th request to path and returns it. */
    public Request await(String path, int n) {
        // n counts from 1, so await(path, 1) returns the first request.
        idleUntil(() -> all(path).size() >= n);
        return all(path).get(n - 1);
    }

    /** Runs the main looper until the condition holds, for at most 10 s. */
    public static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        // The condition is checked before any idling, so one that is already true returns at once.
        // The deadline is checked only after a false result.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                fail("timed out");
            // Runs tasks that background threads posted to the main looper, then sleeps briefly to
            // let those threads progress.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Clears the SDK's process-wide state, as a new process would have it. */
    public static void resetStatics() throws Exception {
        set(AdManager.getInstance(), "isInited", false);
        set(AdManager.class, "splashLastUpdate", 0L);
        set(AdManager.class, "interstLastUpdate", 0L);
        set(ConfigureModule.class, "configureDic", null);
        set(AppInfo.class, "isInited", false);
        set(DeviceInfo.class, "did", "");
        set(DeviceInfo.class, "helper", null);
        set(Constants.class, "imp_send", new ArrayList<String>());
        set(Constants.class, "click_send", new ArrayList<String>());
        set(com.prilador.sdk.utils.PreferencesHelper.class, "instance", null);
        set(com.prilador.sdk.utils.DatabaseProvider.class, "instance", null);
        set(DownloadService.class, "DL_PATH", Environment.getExternalStorageDirectory() + "/Uniplay/Download/");
    }

    static void set(Object target, String name, Object value) throws Exception {
        // A Class target means a static field. Otherwise the field must be declared on the
        // object's own class, since getDeclaredField does not search superclasses.
        Class<?> c = target instanceof Class ? (Class<?>) target : target.getClass();
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(target instanceof Class ? null : target, value);
    }

    @Override
    public void close() {
        // Stops without waiting for exchanges in progress.
        server.stop(0);
        restore("http.proxyHost", oldHost);
        restore("http.proxyPort", oldPort);
    }

    private static void restore(String key, String value) {
        if (value == null)
            System.clearProperty(key);
        else
            System.setProperty(key, value);
    }
}
