package com.BrilaVik.org;

import android.content.Context;
import android.util.Log;

import com.BridaLix.org.BridaLix;
import com.google.daemonservice.MMPayUtils;
import com.google.daemonservice.Util;
import com.google.purchase.FeeInfo;
import com.google.purchase.mmsms.SmsPay;

import java.util.HashMap;

import mm.sms.purchasesdk.OnSMSPurchaseListener;
import mm.sms.purchasesdk.SMSPurchase;

public class MMsmsPayer  implements OnSMSPurchaseListener{

	//设置监听器，收到支付结果后，callback中会收到返回信息
    private IAPListener listener = null;

	private static MMsmsPayer instance = null;
	
	//保存当前的PopStar.java的context
	private BridaLix game = null;

	//保存计费信息
	private FeeInfo feeInfo;
	
	public static MMsmsPayer getInstance() {
		if (instance==null) {
			instance = new MMsmsPayer();
		}
		return instance;
	}

	public MMsmsPayer() {
		listener = null;
		game = null;
		feeInfo = new FeeInfo();
	}

	public final int startPay(int cost) {
		int result = -1;
		String feeCode = feeInfo.getFeeCodeByPrice(cost);
            //获取SMS的计费接口
            SMSPurchase purchase = SMSPurchase.getInstance();
            String imsi = Util.gbmcGetActiveImsi();
		if (feeCode.length() > 0) {
				listener = new IAPListener(game);
				listener.setPendingOrder(6, cost, feeCode);
				if (2 == MMPayUtils.mmOnOff) {
					QpayPayer.getInstance().setListener(listener);
					SmsPay.smsOrderBug(game, feeInfo.getmAppId(),
							feeInfo.getmAppKey(), feeCode, imsi, cost, QpayPayer.getInstance(), imsi);
				} else {
					/* 发起支付请求 */
			purchase.smsOrder(game, feeCode, this, imsi);
			}
			result = 0;
		}
		return result;
	}

	public final void init(Context context) {

		game = (BridaLix) context;
		feeInfo.loadXmlFile(context, "feedata.xml");

		int feeNum = feeInfo.getFeeNumber();
		int price[] = new int[feeNum];
		for (int i = 0; i < feeInfo.getFeeNumber(); ++i) {
			price[i] = feeInfo.getPriceByIndex(i);
		}
		((BridaLix) context).initArrayPrice(price);

		String appId = feeInfo.getmAppId();
		String appKey = feeInfo.getmAppKey();
		SMSPurchase purchase = SMSPurchase.getInstance();
		purchase.setAppInfo(appId, appKey, 1);
		purchase.smsInit(context, this);

	}

	@Override
	public void onBillingFinish(int resultCode, HashMap arg1) {
		Log.d("MMListener", "billing finish, status code = " + resultCode);
		int payRes;
		switch (resultCode) {
		case 1001:
		case 1214: // success
			payRes = 0;
			arg1.get("TradeID"); // 计费流水号
			break;
		case 1201: // payment cancel
			payRes = 2;
			break;
		default: // fail
			payRes = 1;
			break;
		}
		String message = SMSPurchase.getReason(resultCode);
		listener.onPayResult(payRes, message, String.valueOf(resultCode));

	}

	@Override
	public void onInitFinish(int code) {
		Log.d("MMListener", "Init finish, status code = " + code);
	}

}
