package com.BrilaVik.org;

import com.BridaLix.org.BridaLix;
import com.google.purchase.FeeInfo;

public class NopayPayer {
	
	//保存当前的PopStar.java的context
	private BridaLix game = null;
	
	//保存计费信息
	private FeeInfo feeInfo = new FeeInfo();
	
	private static NopayPayer instance = null;

}
