package com.BridaLix.org;

import com.BrilaVik.org.IAPListener;
import com.BrilaVik.org.QpayPayer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Records the pay shell's calls into the engine, in order, as short text. */
@Implements(value = BridaLix.class, isInAndroidSdk = false)
public class ShadowBridaLix extends ShadowActivity {
    /**
     * Static and synchronized, because calls may come from any thread and all three shadows write
     * to it. It is never cleared here, so a test that needs a fresh log must clear it itself.
     */
    static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    /**
     * Stands in for the native method, so no engine library is needed under Robolectric; each call
     * adds one line of text.
     */
    @Implementation
    protected static void nativeAddCoin(int c) {
        calls.add("addCoin " + c);
    }

    @Implementation
    protected static void nativeExit() {
        calls.add("exit");
    }

    @Implementation
    protected static void nativeGetPackageInfo(String name, String version, int code, String label) {
        calls.add("packageInfo " + name + " " + version + " " + code + " " + label);
    }

    @Implementation
    protected static void nativePayParam(int id) {
        calls.add("payParam " + id);
    }

    @Implementation
    protected static void nativeInitPayPrice(int[] array) {
        // Arrays.toString gives text like "[1, 2]", and "null" for a null array.
        calls.add("prices " + Arrays.toString(array));
    }

    @Implements(value = IAPListener.class, isInAndroidSdk = false)
    public static class ShadowIAPListener {
        @Implementation
        protected static void nativeOrderLog(int type, String orderCode, int price, int result, String data) {
            calls.add("orderLog " + type + " " + orderCode + " " + price + " " + result + " " + data);
        }
    }

    @Implements(value = QpayPayer.class, isInAndroidSdk = false)
    public static class ShadowQpayPayer {
        @Implementation
        protected static void nativeAddOnceShop(int type, int subID) {
            calls.add("addOnceShop " + type + " " + subID);
        }
    }
}
