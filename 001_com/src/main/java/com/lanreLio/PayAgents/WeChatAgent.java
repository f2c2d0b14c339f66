/*
 * WeChat pay agent: init loads feedata_wx.xml and then initializes WeChatPayApi, whose callback
 * calls onInitFinish. pay resolves a price, sends the item id, price and user data to
 * WeChatPayApi.pay, then turns the WeChat result code into the shared result code and calls
 * onPayFinish.
 */
package com.lanreLio.PayAgents;

import android.app.Activity;

import com.lanreLio.BasePayAgent;
import com.lanreLio.FeeInfo;
import com.lanreLio.PayParams;
import com.ralbeFen.WeChat.WeChatPayApi;
import com.ralbeFen.WeChat.WeChatPayResult;

public class WeChatAgent extends BasePayAgent{

	@Override
	public String getFeeInfoFileName()
	{
		return "feedata_wx.xml";
	}

	@Override
	public int getPayType()
	{
		return 11; 
	}

	@Override
	public int getPayAttribute() 
	{ 
		return 2; 
	}
	
	@Override
	public boolean init(final Activity activity)
	{
		if(!isInited())
		{
			if(initFeeInfo(activity))
			{
				// init returns true right after starting this call, so the agent counts as
				// initialized only once onInitialized fires.
				WeChatPayApi.getInstance().init(activity, new WeChatPayApi.InitCallback() {					
					@Override
					public void onInitialized()
					{
						onInitFinish();
					}
				});
			}
			else
				return false;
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
		
		String price = params.getPrice();
		String userData = params.getUserData();
		
		// The fee table is consulted only when the caller gives no price, so a caller price skips
		// the fee-item check.
		if(price == null || price.length() <= 0)
		{
			FeeInfo.FeeItem feeItem = mFeeInfo.getFeeItem(gameId, payItemId); 
			if(feeItem == null)
			{
				params.setResultCode(-3); // no fee item
				onPayFinish(params);
				return; 
			}
			price = feeItem.getPrice();
			params.setPrice(price);
		}

		// Catches a fee item whose own price is null or empty.
		if(price == null || price.length() <= 0)
		{
			params.setResultCode(-3);
			onPayFinish(params);
			return; 
		}

		WeChatPayApi.getInstance().pay(payItemId, price, userData, new WeChatPayApi.PayCallback() {		
			@Override
			public void onResult(WeChatPayResult result)
			{
				params.setResultMessage(result.getMessage());
				params.setResultDetail(result.getDetail());		
				
				// WeChat result: 1 success, 0 failed, 2 cancelled
				int wrc = result.getCode();
				// A code other than 1, 0 or 2 leaves the result code as it was, and onPayFinish
				// still runs.
				if(wrc == 1)
					params.setResultCode(0);
				else if(wrc == 0)
					params.setResultCode(1);
				else if(wrc == 2)
					params.setResultCode(2);
				
				onPayFinish(params);
			}
		});
	}
	
}
