package com.BrilaVik.org;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.BridaLix.org.BridaLix;

public class IAPListener
{

	int orderType;
	int price;
	String orderCode;		

	static public  String imsi = "";
	static public String projectId = "";
	
	//获取当前的PopStar.java的context
	static BridaLix game = null;
	
	//计费结果JNI接口
	private static native void nativeOrderLog(int type,String orderCode,int price,int result,String data);

	public IAPListener(Context context){
		orderType = -1;
		price = 0;
		orderCode = "";
		game = (BridaLix) context;
		IAPListener.imsi = BridaLix.IMSI;
		IAPListener.projectId = String.valueOf(BridaLix.ProjectId);
	}
	
	public final void setPendingOrder(int type,int cost,String code){
		//原来的订单有可能因为失败没有记录,avoid waste order
		if (orderType == -1 && price == 0 && orderCode == "") 
		{
			orderType = type;
			price = cost;
			orderCode = code;			
		}
	}
	
	
	public final void onPayResult(int resultCode, String resultInfo,String data)
	{
		if (resultCode != 0) 
		{
			game.setType(-1);
		}
		game.addCoin(game.getType());
		
		if (resultInfo.length()>0) {
			Message m = handler.obtainMessage();  
			m.obj = resultInfo;  
			handler.sendMessage(m);
		}
		
		game.setType(-1);		
		
		if (resultCode>=0 && orderType>=0 && 
				(orderType!=-1 || price!=0 || orderCode!=""))
		{ 
			if (orderCode==null) {
				orderCode = "";
			}
			nativeOrderLog(orderType,orderCode,price,resultCode,data);
			orderType = -1;
			price = 0;
			orderCode = "";
		}
	}
	
	//处理msg消息
	private static Handler handler = new Handler() 
	{
        @Override
         public void handleMessage(Message msg) {
        	 String info = (String) msg.obj;
			    Toast.makeText(game, info, Toast.LENGTH_SHORT).show();
    }
	};
	
}
