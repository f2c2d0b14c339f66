/*
 * Stand-in for the QPay billing SDK's Purchase. Billing is not rebuilt: init and every payment
 * answer as failed, through the given listener and asynchronously on the main looper, as the real
 * SDK does. Only a test's own call (the public static fields) makes it answer otherwise, or hands
 * it earlier orders to report.
 */
package com.google.purchase;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Purchase {
    /** Code of the next init answer; 100 is success. */
    public static int nextInitCode = 101;
    /** Code of the next payment answer: 102, 104 and 1001 are paid, 401 cancelled, others failed. */
    public static int nextPayCode = 402;
    /** Orders that queryAllOrderList reports. */
    public static final List<OrderInfo> orders = new ArrayList<OrderInfo>();
    /** setOrderSync's calls, as "tradeId:state". */
    public static final List<String> syncedOrders = new ArrayList<String>();

    private static final Purchase instance = new Purchase();
    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static Purchase getInstance() {
        return instance;
    }

    public static String getReason(int code) {
        switch (code) {
            case 100:
                return "初始化成功";
            case 102:
            case 104:
            case 1001:
                return "订购成功";
            case 401:
                return "订购取消";
            default:
                return "订购失败，错误码：" + code;
        }
    }

    public void setAppInfo(String appId, String appKey) {
    }

    public void init(Context context, final OnPurchaseListener listener) {
        final int code = nextInitCode;
        nextInitCode = 101;
        handler.post(new Runnable() {
            public void run() {
                listener.onInitFinish(code);
            }
        });
    }

    public void payOrder(Context context, String imsi, String projectId, OrderInfo order,
            final OnPurchaseListener listener) {
        final int code = nextPayCode;
        nextPayCode = 402;
        handler.post(new Runnable() {
            public void run() {
                listener.onBillingFinish(code, new HashMap<String, String>());
            }
        });
    }

    public void deinit(Context context, OnPurchaseListener listener) {
    }

    public List queryAllOrderList(Context context) {
        return new ArrayList<OrderInfo>(orders);
    }

    public void setOrderSync(Context context, String tradeId, int state) {
        syncedOrders.add(tradeId + ":" + state);
    }
}
