/*
 * Stand-in for the QPay SDK's SmsPay: the operator is worked out from the SIM's MCC/MNC.
 */
package com.google.purchase.mmsms;

import android.content.Context;
import android.telephony.TelephonyManager;

public class SmsPay {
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
