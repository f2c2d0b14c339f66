/*
 * Stand-in for the QPay SDK's SmsPay: the operator is worked out from the SIM's MCC/MNC, and
 * billing, which is not rebuilt, answers every SMS order as failed, through the given listener and
 * asynchronously on the main looper. Only a test's own call (nextCode) makes it answer otherwise.
 */
package com.google.purchase.mmsms;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.google.purchase.OnPurchaseListener;

import java.util.HashMap;

public class SmsPay {
    /** Code of the next order answer: 102, 104 and 1001 are paid, 401 cancelled, others failed. */
    public static int nextCode = 402;

    public static void smsOrderBug(Context context, String appId, String appKey, String payCode, String imsi,
            int price, final OnPurchaseListener listener, String userData) {
        final int code = nextCode;
        nextCode = 402;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                listener.onBillingFinish(code, new HashMap<String, String>());
            }
        });
    }

    public static String getSimOperator(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String op = tm == null ? null : tm.getSimOperator();
        if (op == null) {
            return "";
        }
        switch (op) {
            case "46000": case "46002": case "46004": case "46007": case "46008": case "46020":
                return "SZX";
            case "46001": case "46006": case "46009":
                return "UNICOM";
            case "46003": case "46005": case "46011":
                return "TELECOM";
            default:
                return "";
        }
    }
}
