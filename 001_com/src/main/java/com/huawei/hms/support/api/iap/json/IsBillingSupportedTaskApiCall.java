/*
 * Turns the service's reply to a billing-support check into an IsBillingSupportedResult or an
 * IapApiException on the task's completion source. The request body is fixed at construction.
 * doExecute first fails on a missing error code, then reports the call's exit to analytics, then
 * fails on an empty body. It then parses the JSON into IsBillingSupportedResp and branches on the
 * error code. buildStatus shapes the status for success and for code 60050, carrying the parsed
 * return code and any PendingIntent from the reply.
 */
package com.huawei.hms.support.api.iap.json;

import android.app.PendingIntent;
import android.text.TextUtils;

import com.huawei.hmf.tasks.TaskCompletionSource;
import com.huawei.hms.common.internal.ResponseErrorCode;
import com.huawei.hms.common.internal.TaskApiCall;
import com.huawei.hms.support.api.client.Status;
import com.huawei.hms.support.api.entity.iap.IsBillingSupportedResp;
import com.huawei.hms.support.api.iap.IsBillingSupportedResult;
import com.huawei.hms.support.hianalytics.HiAnalyticsClient;
import com.huawei.hms.support.log.HMSLog;
import com.huawei.hms.utils.JsonUtil;

public class IsBillingSupportedTaskApiCall extends TaskApiCall<IapHmsClient, IsBillingSupportedResult> {
    public IsBillingSupportedTaskApiCall(String apiName, String transactionId) {
        // The request takes no parameters, so its JSON body is whatever JsonUtil builds from null.
        super(apiName, JsonUtil.createJsonString(null), transactionId);
    }

    protected void doExecute(IapHmsClient client, ResponseErrorCode responseErrorCode, String jsonString,
                             TaskCompletionSource<IsBillingSupportedResult> completionSource) {
        // Without an error code there is nothing to report or branch on, so the task fails with
        // status code 1 before any analytics call.
        if (responseErrorCode == null) {
            completionSource.setException(new IapApiException(new Status(1)));
            return;
        }
        HiAnalyticsClient.reportExit(client.getContext(), getUri(), getTransactionId(), responseErrorCode.getStatusCode(), responseErrorCode.getErrorCode());
        if (TextUtils.isEmpty(jsonString)) {
            completionSource.setException(new IapApiException(new Status(responseErrorCode.getErrorCode(), responseErrorCode.getErrorReason())));
            return;
        }
        IsBillingSupportedResp resp = new IsBillingSupportedResp();
        JsonUtil.jsonToEntity(jsonString, resp);
        if (responseErrorCode.getErrorCode() == 0) {
            HMSLog.i("IsBillingSupportedTaskApiCall", "onResult, success");
            IsBillingSupportedResult result = new IsBillingSupportedResult();
            result.setReturnCode(resp.getReturnCode());
            result.setStatus(buildStatus(responseErrorCode, resp));
            completionSource.setResult(result);
        } else if (responseErrorCode.getErrorCode() == 60050) {
            completionSource.setException(new IapApiException(buildStatus(responseErrorCode, resp)));
        } else {
            HMSLog.i("IsBillingSupportedTaskApiCall", "onResult, returnCode: " + responseErrorCode.getErrorCode());
            completionSource.setException(new IapApiException(new Status(responseErrorCode.getErrorCode(), responseErrorCode.getErrorReason())));
        }
    }

    /**
     * A parcelable that is not a PendingIntent, or no parcelable at all, leaves the intent null;
     * the message is always empty.
     */
    private static Status buildStatus(ResponseErrorCode responseErrorCode, IsBillingSupportedResp resp) {
        PendingIntent pendingIntent = null;
        if (responseErrorCode.getParcelable() instanceof PendingIntent) {
            pendingIntent = (PendingIntent) responseErrorCode.getParcelable();
        }
        return new Status(resp.getReturnCode(), "", pendingIntent);
    }
}
