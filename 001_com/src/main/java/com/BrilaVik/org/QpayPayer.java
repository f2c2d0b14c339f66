package com.BrilaVik.org;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.BridaLix.org.BridaLix;
import com.google.daemonservice.Util;
import com.google.purchase.OnPurchaseListener;
import com.google.purchase.OrderInfo;
import com.google.purchase.Purchase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class QpayPayer implements OnPurchaseListener {

	private IAPListener listener = null;		
	private static QpayPayer instance = null;
	List orderList;
	static BridaLix game = null;
	
	public static QpayPayer getInstance() {
		if (instance==null) {
			instance = new QpayPayer();
		}
		return instance;
	}

	public QpayPayer() {
		listener = null;
	}

	void setListener(IAPListener l) {
		listener = l;
	}
	
	public final int startPay(int cost){
		try {
			OrderInfo orderInfo = null;
			List paramsList = this.orderList;
			for (int i = 0; i < paramsList.size(); i++) {
				OrderInfo info = (OrderInfo) paramsList.get(i);
				if (info.getPrice() == cost) {
					orderInfo = info;
					break;
				}
			}
			if (orderInfo != null) {
				int projectid = Util.gbmcGetProjectId();
				String imsi = Util.gbmcGetActiveImsi();
				listener = new IAPListener(game);
				listener.setPendingOrder(0, cost, String.valueOf(orderInfo.getPaycode()));
				Purchase.getInstance().payOrder(
						game, imsi,"" + projectid, orderInfo, this);
				return 0;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}
	
	public final void init(Context context){
		game = (BridaLix)context;
		
		int price[] = new int[5];
		price[0] = 300;
		price[1] = 600;
		price[2] = 1000;
		price[3] = 1500;
		price[4] = 3000;
		((BridaLix)context).initArrayPrice(price);
		// 每个价格一个订单，计费代码暂用价格
		orderList = new ArrayList();
		for (int i = 0; i < price.length; i++) {
			orderList.add(new OrderInfo(price[i], String.valueOf(price[i])));
		}
		
		try {
			Purchase purchase = Purchase.getInstance();
			purchase.setAppInfo("YOUR_APP_ID", "YOUR_APP_KEY");
			purchase.init(game, this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onAfterApply() {
	}

	@Override
	public void onAfterDownload() {
	}

	@Override
	public void onBeforeApply() {
	}

	@Override
	public void onBeforeDownload() {
	}

	@Override
	public void onBillingFinish(int resultCode, HashMap arg2) {
		Log.d( "QpayListener", "billing finish, status code = " + resultCode);
		int payRes;
		switch (resultCode) {
		case 102:
		case 104:
		case 1001:  //success
			payRes = 0;
			arg2.get("TradeID"); //计费流水号
			if(game.getPayType() == 1){
				try {
					Purchase.getInstance().deinit(game, this);
					startOrderSync();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		case 401:  //payment cancel
			payRes = 2;
			break;
		default:  //fail
			payRes = 1;
			break;	
		}
		String message = Purchase.getReason(resultCode);
		listener.onPayResult(payRes, message, String.valueOf(resultCode));
		
	}

	@Override
	public void onInitFinish(int resultCode) {
		Log.d("QpayListener", "Init finish, status code = " + resultCode);
		handler.obtainMessage().sendToTarget();
		if (resultCode == 100) {
			startOrderSync();
		}
	}
	
	@Override
	public void onQueryFinish(int arg0, HashMap arg1) {
	
	}
	
	static native void nativeAddOnceShop(int type, int subID);
	
	private static Handler handler = new Handler() {
		 @Override
		 public void handleMessage(Message msg) {
		 }
	 };
	 
 	private void startOrderSync() {
		new Thread() {
			public void run() {
				try {
					List orderList = Purchase.getInstance().queryAllOrderList(game);
					if (orderList != null) {
						for (int i = 0; i < orderList.size(); i++) {
							OrderInfo orderInfo = (OrderInfo) orderList.get(i);
							if(orderInfo.getState() == 1){
								nativeAddOnceShop(orderInfo.getPrice(),0);
								Purchase.getInstance().setOrderSync(game, orderInfo.getTradeId(),1);
							}
							else if(orderInfo.getState() == 99) {
								Purchase.getInstance().setOrderSync(game, orderInfo.getTradeId(),99);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
}
