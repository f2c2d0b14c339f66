/*
 * Implements the SMS purchase SDK's listener. On init it logs the result code with its reason,
 * then stops the timer on the owning activity. Billing results are ignored.
 */
package com.google.purchase;

import android.content.Context;
import android.util.Log;

import com.google.purchase.uppay.UpPayActivity;

import java.util.HashMap;

import mm.sms.purchasesdk.OnSMSPurchaseListener;
import mm.sms.purchasesdk.SMSPurchase;

public class MmSmsListener implements OnSMSPurchaseListener {
	private static final String TAG = "MmSmsListener";
	Context mContext;

	public MmSmsListener(Context ctx) {
		mContext = ctx;
	}

	@Override
	public void onBillingFinish(int code, HashMap result) {
	}

	@Override
	public void onInitFinish(int code) {
		// The constructor's context must be an UpPayActivity, or this cast throws
		// ClassCastException.
		UpPayActivity activity = (UpPayActivity) mContext;
		Log.i(TAG, "initFinish:code=" + code + ",reson="
				+ SMSPurchase.getReason(code));
		activity.timerCancle();
	}

}
