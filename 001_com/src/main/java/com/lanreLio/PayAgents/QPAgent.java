/*
 * Pay agent built on the Purchase service. init loads feedata_qpay.xml, needs a non-empty app id
 * and key from it, then sets up Purchase with them and an a_2 listener whose single-int callback
 * calls onInitFinish. pay resolves the goods name and price, calls Purchase with the name and a
 * channel id, and maps the status code from the listener into the result code before onPayFinish.
 */
package com.lanreLio.PayAgents;

import android.app.Activity;
import android.util.Log;

import com.google.dmservice.Util;
import com.google.purchase.Purchase;
import com.google.purchase.a_2;
import com.lanreLio.BasePayAgent;
import com.lanreLio.FeeInfo;
import com.lanreLio.PayParams;

import java.util.HashMap;

public class QPAgent extends BasePayAgent{

	@Override
	public String getFeeInfoFileName()
	{
		return "feedata_qpay.xml";
	}

	@Override
	public int getPayType()
	{
		return 1; 
	}
	
	@Override
	public int getPayAttribute()
	{
		return 0; 
	}
	
	@Override
	public boolean init(Activity activity) 
	{
		if(!isInited())
		{
			if(!(initFeeInfo(activity)))
				return false; 

			String appId = mFeeInfo.getAppId(); 
			String appKey = mFeeInfo.getAppKey(); 

			// A null or empty id or key returns false and leaves the agent uninitialized, so later
			// pay calls end with -2.
			if(appId == null || appKey == null || appId.isEmpty() || appKey.isEmpty())
				return false; 

			try
			{		
				Purchase purchase = Purchase.b();
				purchase.a(appId, appKey);			
				purchase.a(activity, new a_2() {		
					@Override
					public void a(int statusCode, HashMap<String, String> extraInfo)
					{ 
						//没有log
					}
					
					@Override
					public void a() 
					{ 
						//没有log
					}
					
					// Initialization is only marked here, when Purchase calls back, so init can
					// return true before this runs and an early pay can still get -2.
					@Override
					public void a(int statusCode) 
					{
	                    onInitFinish();
					}
				});		
			}
			catch (Exception e)
			{
				return false; 
			}
		}
		
		return true; 
	}

	@Override
	public void pay(final Activity activity, final PayParams params)
	{
		if(!isInited())
		{
			params.setResultCode(-2); // not initialized
			onPayFinish(params);
			return; 
		}
		
		final int gameId = params.getGroupId();
		final int payItemId = params.getItemId(); 
		final FeeInfo.FeeItem feeItem = mFeeInfo.getFeeItem(gameId, payItemId); 
		if(feeItem == null)
		{
			params.setResultCode(-3); // no fee item
			onPayFinish(params);
			return; 
		}

		String name = feeItem.getName(); 
		params.setGoodsName(name);
		// A caller price wins; the fee item's price is used only for a null or empty one, e.g. ""
		// with item price "600" becomes "600".
		String price = params.getPrice();
		if(price == null || price.length() <= 0)
			price = feeItem.getPrice(); 
		params.setPrice(price);

		// The name is what the purchase call sends, so an empty name ends with -3 before any
		// purchase starts.
		if(name == null || name.length() <= 0)
		{
			params.setResultCode(-3);
			onPayFinish(params);
			return; 
		}			

		try
		{
			Util.c(); 
			String channelID = Util.d(); 
			if(channelID == null)
				channelID = ""; 

			Purchase purchase = Purchase.b();
			purchase.a(activity, name, channelID, new a_2() {					
				@Override
				public void a(int statusCode, HashMap<String, String> extraInfo)
				{ 
					android.util.Log.d("QPAgent", "billing finish, status code = " + statusCode);
					String payCode = extraInfo.get("Paycode"); //支付Code
                    String tradeID = extraInfo.get("TradeID"); //流水号
                    String payMode = extraInfo.get("Paymode"); //支付方式
                      
					params.setTradeId(tradeID);
					String resultMessage = Purchase.a(statusCode);
					params.setResultMessage(resultMessage);
					// resultDetail keeps the raw status code as text, e.g. 401 becomes "401"; of
					// the extra info only TradeID is stored.
					params.setResultDetail("" + statusCode);

					if(statusCode == 104 || statusCode == 102)
						params.setResultCode(0); // success
					else if(statusCode == 401)
						params.setResultCode(2); // cancelled
					else 
						params.setResultCode(1); // failed
					onPayFinish(params);
				}
				
				@Override
				public void a() 
				{ 
					//没有log
				}
				
				@Override
				public void a(int statusCode) 
				{
					//没有log
				}
			});	
		}catch (Exception e)
		{
			// An exception while starting the purchase is reported with -3, the same code as a
			// missing fee item.
			params.setResultCode(-3);
			onPayFinish(params);
		}
	}
	
}
