/*
 * Alipay pay agent that reads its fee table from feedata_ali.xml and starts AliPayLoader after the
 * fee data loads. On pay it looks up the fee item by group and item id, copies the item's name and
 * price into the params and forwards the order to AliPayLoader. Each pay path ends in onPayFinish,
 * with -2 when not initialized, -3 with no fee item, or 0 or 1 from the loader callback.
 */
package com.lanreLio.PayAgents;

import android.app.Activity;

import com.lanreLio.BasePayAgent;
import com.lanreLio.FeeInfo;
import com.lanreLio.PayAgents.AliPay.AliPayLoader;
import com.lanreLio.PayAgents.AliPay.AliPayResultCallback;
import com.lanreLio.PayParams;

public class AliPayAgent extends BasePayAgent{

	@Override
	public String getFeeInfoFileName()
	{
		return "feedata_ali.xml";
	}

	@Override
	public int getPayType()
	{
		return 10; 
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
			// && short-circuits, so AliPayLoader.init runs only after the fee data loads, and
			// onInitFinish only when both succeed.
			if(initFeeInfo(activity) && AliPayLoader.init(activity))
				onInitFinish();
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
			// Initialization is started, but this request still finishes with -2; the caller must
			// pay again.
			init(activity);
			params.setResultCode(-2); // not initialized
			onPayFinish(params);
		}
		else
		{
			final int gameId = params.getGroupId();
			final int payItemId = params.getItemId(); 
			final FeeInfo.FeeItem feeItem = mFeeInfo.getFeeItem(gameId, payItemId); 
			if(feeItem != null)
			{
				final String name = feeItem.getName(); 
				final String price = feeItem.getPrice();  
				
				params.setGoodsName(name);
				params.setPrice(price);

				AliPayLoader.pay(activity, gameId, payItemId, price, price, params.getUserData(), new AliPayResultCallback()
				{						
					@Override
					public void onSuccess(String info)
					{
						params.setResultMessage(info);
						params.setResultCode(0); // success
						onPayFinish(params);
					}

					@Override
					public void onFail(String info)
					{
						params.setResultMessage(info);
						params.setResultCode(1); // failed
						onPayFinish(params);						
					}
				});
			}
			else
			{
				params.setResultCode(-3); // no fee item
				onPayFinish(params);
			}
		}
	}
	
}
