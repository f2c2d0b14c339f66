package com.prilador.sdk.net;

/**
 * 网络任务, 带回解析结果或错误信息
 */
public class TaskEntity {

	public interface OnResultListener {
		void onResult(Object task);

		void onError(Object task);
	}

	public static class ErrorMsg {
		public String errorMessage = "";
	}

	/**
	 * errorMsg is created non-null with an empty message, so readers can use errorMessage without
	 * a null check.
	 */
	public int taskId;
	public Object outObject;
	public ErrorMsg errorMsg = new ErrorMsg();

	public TaskEntity(int taskId) {
		this.taskId = taskId;
	}
}
