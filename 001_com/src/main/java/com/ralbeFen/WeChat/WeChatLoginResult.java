/*
 * Bundles the two stages of a login, the authorization result and the access-token result, under
 * the shared SocialLoginResult status and message. parse feeds the same argument map to both
 * stages and then to the base class.
 */
package com.ralbeFen.WeChat;

import com.ralbeFen.SocialLoginResult;

import java.util.HashMap;

public class WeChatLoginResult extends SocialLoginResult {
	//授权阶段结果返回
	private WeChatLoginAuthResult authResult = new WeChatLoginAuthResult();
	//登录阶段结果返回
	private WeChatLoginAccessTokenResult accessTokenResult = new WeChatLoginAccessTokenResult();
	
	public WeChatLoginResult() {
		super();
	}
	
	@Override
	public void parse(HashMap<String, String> args) {
		this.authResult.parse(args);
		this.accessTokenResult.parse(args);
		super.parse(args);
	}
	
	public WeChatLoginAuthResult getAuthResult() {
		return authResult;
	}
	
	public WeChatLoginAccessTokenResult getAccessTokenResult() {
		return accessTokenResult;
	}
}
