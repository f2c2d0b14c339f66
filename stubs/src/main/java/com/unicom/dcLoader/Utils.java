/*
 * Stand-in for the Unicom Wo billing SDK (com.unicom.dcLoader). It records the SDK's start-up and
 * answers every payment as failed, through the given listener and asynchronously on the main
 * looper, as the real SDK does. Only a test's own call (nextCode) makes it answer otherwise.
 */
package com.unicom.dcLoader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class Utils {
    public interface UnipayPayResultListener {
        void PayResult(String paycode, int flag, String desc);
    }

    /** Result code of the next payment: 2 failed (default), 3 cancelled, 9 or 15 paid. */
    public static int nextCode = 2;

    private static final Utils instance = new Utils();

    private Context initContext;
    private UnipayPayResultListener initListener;

    public static Utils getInstances() {
        return instance;
    }

    public void initSDK(Context context, UnipayPayResultListener listener) {
        initContext = context;
        initListener = listener;
    }

    public void initSDK(Context context, int orientation) {
        initContext = context;
    }

    public Context getInitContext() {
        return initContext;
    }

    public UnipayPayResultListener getInitListener() {
        return initListener;
    }

    public void pay(Context context, final String paycode, final UnipayPayResultListener listener) {
        final int code = nextCode;
        nextCode = 2;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                listener.PayResult(paycode, code, code == 2 ? "支付失败" : code == 3 ? "支付取消" : "支付成功");
            }
        });
    }
}
