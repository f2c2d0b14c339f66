/*
 * Stand-in for the China Mobile MM SMS billing SDK's listener interface.
 */
package mm.sms.purchasesdk;

import java.util.HashMap;

public interface OnSMSPurchaseListener {
    void onBillingFinish(int code, HashMap result);

    void onInitFinish(int code);
}
