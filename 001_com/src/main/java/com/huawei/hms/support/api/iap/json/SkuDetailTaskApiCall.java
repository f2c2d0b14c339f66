/*
 * Converts the service's reply to a SKU detail query into a SkuDetailResult or an IapApiException
 * on the completion source, with the caller supplying the JSON request string. doExecute keeps a
 * fixed order: it fails on a missing error code, reports the exit to analytics, fails on an empty
 * body, and then branches on the error code.
 */
package com.huawei.hms.support.api.iap.json;

import android.text.TextUtils;

import com.huawei.hmf.tasks.TaskCompletionSource;
import com.huawei.hms.common.internal.ResponseErrorCode;
import com.huawei.hms.common.internal.TaskApiCall;
import com.huawei.hms.support.api.client.Status;
import com.huawei.hms.support.api.entity.iap.SkuDetailResp;
import com.huawei.hms.support.api.iap.SkuDetailResult;
import com.huawei.hms.support.hianalytics.HiAnalyticsClient;
import com.huawei.hms.support.log.HMSLog;
import com.huawei.hms.utils.JsonUtil;

public class SkuDetailTaskApiCall extends TaskApiCall<IapHmsClient, SkuDetailResult> {

    public SkuDetailTaskApiCall(String apiName, String request, String transactionId) {
        super(apiName, request, transactionId);
    }

    protected void doExecute(IapHmsClient client, ResponseErrorCode responseErrorCode, String jsonString, TaskCompletionSource<SkuDetailResult> completionSource) {
        // A null error code means the reply cannot be classified, so the task fails with status
        // code 1 and no analytics report is made.
        if (responseErrorCode == null) {
            completionSource.setException(new IapApiException(new Status(1)));
            return;
        }
        HiAnalyticsClient.reportExit(client.getContext(), getUri(), getTransactionId(), responseErrorCode.getStatusCode(), responseErrorCode.getErrorCode());
        if (TextUtils.isEmpty(jsonString)) {
            completionSource.setException(new IapApiException(new Status(responseErrorCode.getErrorCode(), responseErrorCode.getErrorReason())));
        } else if (responseErrorCode.getErrorCode() == 0) {
            HMSLog.i("SkuDetailTaskApiCall", "onResult, success");
            SkuDetailResp skuDetailResp = new SkuDetailResp();
            JsonUtil.jsonToEntity(jsonString, skuDetailResp);
            SkuDetailResult skuDetailResult = new SkuDetailResult();
            skuDetailResult.setReturnCode(skuDetailResp.getReturnCode());
            skuDetailResult.setErrMsg(skuDetailResp.getErrMsg());
            skuDetailResult.setSkuList(skuDetailResp.getSkuList());
            skuDetailResult.setStatus(new Status(responseErrorCode.getStatusCode(), responseErrorCode.getErrorReason()));
            completionSource.setResult(skuDetailResult);
        } else {
            HMSLog.i("SkuDetailTaskApiCall", "onResult, returnCode: " + responseErrorCode.getErrorCode());
            completionSource.setException(new IapApiException(new Status(responseErrorCode.getErrorCode(), responseErrorCode.getErrorReason())));
        }
    }
}
