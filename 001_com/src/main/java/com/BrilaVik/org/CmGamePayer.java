package com.BrilaVik.org;

import cn.cmgame.billing.api.GameInterface;

import com.BridaLix.org.BridaLix;
import com.google.purchase.FeeInfo;

public class CmGamePayer {
	private static CmGamePayer instance = null;

	//设置监听器，收到支付结果后，callback中会收到返回信息
	private IAPListener listener = null;

	//获取当前的context
	static BridaLix game = null;

	private FeeInfo feeInfo = new FeeInfo();
	
	public final static void viewMoreGames(){
		GameInterface.viewMoreGames(game);
	}

	public final static void exitGame(){
		GameInterface.exit(game, new ExitGameListener());
	}
	
}
