/*
 * Stand-in for the China Mobile MM SMS billing SDK. Billing is not rebuilt: init and every order
 * answer as failed, through the given listener and asynchronously on the main looper, as the real
 * SDK does. Only a test's own call (nextCode) makes an order answer otherwise.
 */
package mm.sms.purchasesdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public class SMSPurchase {
    /** Code of the next order answer: 1001 and 1214 are paid, 1201 cancelled, others failed. */
    public static int nextCode = 1200;

    private static final SMSPurchase instance = new SMSPurchase();
    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static SMSPurchase getInstance() {
        return instance;
    }

    public static String getReason(int code) {
        switch (code) {
            case 1001:
            case 1214:
                return "订购成功";
            case 1201:
                return "订购取消";
            default:
                return "订购失败，错误码：" + code;
        }
    }

    public void setAppInfo(String appId, String appKey, int mode) {
    }

    public void smsInit(Context context, final OnSMSPurchaseListener listener) {
        handler.post(new Runnable() {
            public void run() {
                listener.onInitFinish(1200);
            }
        });
    }

    public void smsOrder(Context context, String payCode, final OnSMSPurchaseListener listener, String userData) {
        final int code = nextCode;
        nextCode = 1200;
        handler.post(new Runnable() {
            public void run() {
                listener.onBillingFinish(code, new HashMap<String, String>());
            }
        });
    }
}
