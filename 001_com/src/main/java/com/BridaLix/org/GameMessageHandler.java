package com.BridaLix.org;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * BridaLix 静态方法发来的消息，在主线程交给当前的 BridaLix（mMain）处理。
 */
class GameMessageHandler extends Handler {

	GameMessageHandler() {
		super(Looper.getMainLooper());
	}

	@Override
	public void handleMessage(Message msg) {
		BridaLix game = BridaLix.mMain;
		switch (msg.what) {
		case BridaLix.HANDLER_MSG_ADDCOIN:
			game.addCoin(msg.arg1);
			break;
		case BridaLix.HANDLER_MSG_EXIT:
			game.showExitAlert();
			break;
		case BridaLix.HANDLER_MSG_BBS:
			game.showToast((String) msg.obj);
			break;
		case BridaLix.HANDLER_MSG_ONLIENCHECK:
			game.openUrl((String) msg.obj);
			break;
		case 6:
			game.showWebPrize(msg.arg1, msg.arg2);
			break;
		default:
			break;
		}
	}
}
