package com.BridaLix.org;

import android.content.DialogInterface;

/**
 * 退出对话框的“确定”：通知游戏退出并关闭界面。
 */
class ExitConfirmListener implements DialogInterface.OnClickListener {

	private BridaLix game;

	ExitConfirmListener(BridaLix game) {
		this.game = game;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		game.exitGame();
		game.finish();
	}
}
