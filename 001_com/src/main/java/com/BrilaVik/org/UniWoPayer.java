package com.BrilaVik.org;

import android.content.Context;

import com.BridaLix.org.BridaLix;
import com.google.purchase.FeeInfo;
import com.unicom.dcLoader.Utils;

public class UniWoPayer implements Utils.UnipayPayResultListener
{
	//获取当前的context
	private BridaLix game = null;

	
	//设置监听器，收到支付结果后，callback中会收到返回信息
    private IAPListener listener = null;
    private static UniWoPayer instance = null;

	//保存计费信息
	public FeeInfo feeInfo;

    public static UniWoPayer getInstance() {
		if (instance==null) {
			instance = new UniWoPayer();
		}
		return instance;
	}

	public UniWoPayer() {
		listener = null;
		game = null;
		feeInfo = new FeeInfo();
	}
	
	public final int startPay(int cost){
		int result = -1;
		String feeCode = feeInfo.getFeeCodeByPrice(cost);
		if (feeCode.length()>0) {
			listener = new IAPListener(game);
			listener.setPendingOrder(7, cost, feeCode);
			Utils.getInstances().pay(game, feeCode, this);
			result = 0;
		}
		return result;
	}
	
	@Override
	public void PayResult(String orderId, int resultCode, String reason) {
		switch (resultCode) {
		case 2:
			listener.onPayResult(1, reason, String.valueOf(resultCode));
			break;

		case 3:
			listener.onPayResult(2, "支付取消：" + reason, String.valueOf(resultCode));
			break;
		case 9:
		case 15:
			listener.onPayResult(0, reason, String.valueOf(resultCode));
			break;
		default:
			break;
		}
	}
	
	public final void init(Context context){	
		game = (BridaLix)context;
		feeInfo.loadXmlFile(context, "feedata_uni_wo.xml");

		int feeNum = feeInfo.getFeeNumber();
		int price[] = new int[feeNum];
		int i = 0;
		for (i=0; i<feeInfo.getFeeNumber(); ++i) 
		{
			price[i] = feeInfo.getPriceByIndex(i);
		}
		((BridaLix)context).initArrayPrice(price);
		
		
	
		Utils.getInstances().initSDK(game,1);
		
	}

}
