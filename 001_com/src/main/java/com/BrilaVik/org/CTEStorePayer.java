package com.BrilaVik.org;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.BridaLix.org.BridaLix;
import com.estore.ui.CTEStoreSDKActivity;
import com.google.purchase.FeeInfo;

public class CTEStorePayer {

	private static CTEStorePayer instance = null;

	//设置监听器，收到支付结果后，callback中会收到返回信息
	private IAPListener listener = null;

	//获取当前的context
	private BridaLix game = null;

	private FeeInfo feeInfo;
	
	public static CTEStorePayer getInstance() {
		if (instance==null) {
			instance = new CTEStorePayer();
		}
		return instance;
	}

	public CTEStorePayer() {
		listener = null;
		game = null;
		feeInfo = new FeeInfo();
	}

	public final int startPay(int cost){
		int result = -1;
		String feeCode = feeInfo.getFeeCodeByPrice(cost);
		if (feeCode.length()>0) {
			listener = new IAPListener(game);
			listener.setPendingOrder(8, cost, feeCode);
			String desc = feeInfo.getFeeDescByPrice(cost);
			Intent intent = new Intent();
			intent.setClass(this.game, CTEStoreSDKActivity.class);
			Bundle buddle = new Bundle();                                                                                
        	buddle.putString("appcode",feeCode);                                                                                
        	buddle.putString("channelId","123");                                                                               
        	buddle.putBoolean("ScreenHorizontal",false);                                                                         
        	buddle.putString("chargeName",desc);                                                                               
        	buddle.putInt("priceType",0);                                                                                        
        	buddle.putString("price",String.valueOf(cost/100));                                                                                
        	buddle.putString("requestId","9999999999999999");                                                                                     
        	intent.putExtras(buddle); 
        	this.game.startActivityForResult(intent, 0);    
			result = 0;
		}
		return result;
	}

	public final void init(Context context) 
	{	
		game = (BridaLix)context;
		
		feeInfo.loadXmlFile(game, "feedata_ctestore.xml");
		
		int feeNum = feeInfo.getFeeNumber();
		int price[] = new int[feeNum];
		int i = 0;
		for (i=0; i<feeInfo.getFeeNumber(); ++i) 
		{
			price[i] = feeInfo.getPriceByIndex(i);
		}
		((BridaLix)context).initArrayPrice(price);
				
	}
	
	public final void onPayResult(Intent intent) {
		Bundle bd = intent.getExtras();
		int requestCode = bd.getInt("resultCode");  
		if (requestCode == 0) {
			listener.onPayResult(0,"支付成功，返回码："+requestCode,String.valueOf(requestCode));
		}else if (3 == requestCode){
			listener.onPayResult(2,"支付取消，返回码："+requestCode,String.valueOf(requestCode));
		}else{
			listener.onPayResult(1,"支付失败，返回码："+requestCode,String.valueOf(requestCode));
		}
	}
}
