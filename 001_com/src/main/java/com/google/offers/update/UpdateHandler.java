package com.google.offers.update;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

import com.google.daemonservice.Param;
import com.google.offers.SysManager;

import java.io.File;

public class UpdateHandler extends Handler {
	public static final int HANDLER_SHOW_ALEART_DIALOG = 0x01;
	
	public static final int UPDATE_TYPE_NONE = 0;
	public static final int UPDATE_TYPE_MUST = 1;
	public static final int UPDATE_TYPE_SELECT = 2;
	
	Thread mThread = null;
	Context	mContext = null;
	ProgressDialog mProgressDialog = null;
	UpdateInfo dialogMessage = null;
	
	UpdateHandler(Context mContext){
		this.mContext = mContext;
	}
	
	DialogInterface.OnClickListener updateListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (mThread != null) {
				Param.setIsDownload(true);
				mThread.start();
			}
		}
	};

	DialogInterface.OnClickListener exitListener = new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			Param.setIsCancel(true);
		}
	};
	
	DialogInterface.OnClickListener cancleAndEnterListener = new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int id) {
			dialog.cancel();
			System.exit(0);
		}
	};
	
	private void hideProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
		
	}
	
	private void showErrorDialog(String errorText) {
		
		Context context = mContext;
		Drawable icon = context.getPackageManager()
				.getApplicationIcon(context.getApplicationInfo());

		new AlertDialog.Builder(context).setIcon(icon).setTitle("更新失败")
				.setMessage(errorText).setPositiveButton("确定", exitListener)
				.create().show();
		
	}
	
	private void showProgressDialog(int max) {
		Context context = mContext;

		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(context);
		}
		mProgressDialog.setMessage("正在更新");
		mProgressDialog.setMax(max);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgressDialog.setButton(Dialog.BUTTON_POSITIVE, "以后再说",
				exitListener);
		mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					return true;
				}
				return false;
			}
		});
		mProgressDialog.setCancelable(false);
		mProgressDialog.show();
		
	}
	
	private void showSelectDialog(Message msg) {
		
		dialogMessage = (UpdateInfo)msg.obj;

		Context context = mContext;
		DialogInterface.OnClickListener select2 = cancleAndEnterListener;
		int updateType = Integer.parseInt(dialogMessage.updateType);
		String negStr = "";
		DialogInterface.OnClickListener select1 = null;

		switch (updateType) {
		case UPDATE_TYPE_NONE:
			return;
		case UPDATE_TYPE_MUST:
			select1 = updateListener;
			select2 = cancleAndEnterListener;
			negStr = "退出";
			break;
		case UPDATE_TYPE_SELECT:
			select1 = updateListener;
			select2 = exitListener;
			negStr = "以后再说";
			break;
		default:
			return;
		}

		Drawable icon = context.getPackageManager()
				.getApplicationIcon(context.getApplicationInfo());
		new AlertDialog.Builder(context).setIcon(icon).setTitle("检测到新版本")
				.setMessage(dialogMessage.message)
				.setPositiveButton("更新", select1)
				.setNegativeButton(negStr, select2)
				.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							return true;
						}
						return false;
					}
				}).setCancelable(false).create().show();
		
	}
	
	private void updateProgressDialog(int progress) {
		// 刷新进度条
		if (mProgressDialog != null) {
			mProgressDialog.setProgress(progress);
		}
		
	}
	
	@Override
	public void handleMessage(Message msg) {
		
		switch (msg.what) {
		case HANDLER_SHOW_ALEART_DIALOG:
			{
				// 显示提示对话框
				showSelectDialog(msg);
			}
			break;
		case 163:
			{
				// 停止进度条
				hideProgressDialog();
				// 安装
				SysManager.installApp((File)msg.obj);
				return;
			}

		case 164:
			{
				hideProgressDialog();
				showErrorDialog((String) msg.obj);
				break;
			}

		case 161:
			{

				// 首次显示进度条
				showProgressDialog(msg.arg1);
				break;
			}
			
		case 162:
			{
				// 刷新进度条
				updateProgressDialog((Integer) msg.obj);
				break;
			}

		default:
			break;
		}
		
	}
	
	static class UpdateInfo {
		String updateType = "";
		String message = "";
		String version = "";
		String downloadUrl = "";
		String fileName = "";
		String fileSize = "";

		public UpdateInfo() {}
	}
	
}
