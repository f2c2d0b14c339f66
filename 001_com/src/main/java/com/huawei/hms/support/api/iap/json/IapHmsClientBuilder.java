/*
 * Supplies the factory the HMS client framework uses to create an IapHmsClient, passing the
 * context, client settings and both connection listeners straight to the client constructor.
 */
package com.huawei.hms.support.api.iap.json;

import android.content.Context;

import com.huawei.hms.common.internal.AbstractClientBuilder;
import com.huawei.hms.common.internal.BaseHmsClient;
import com.huawei.hms.common.internal.ClientSettings;

public class IapHmsClientBuilder extends AbstractClientBuilder<IapHmsClient, IapOptions> {
    @Override
    public IapHmsClient buildClient(Context context, ClientSettings settings,
                                    BaseHmsClient.OnConnectionFailedListener cfListener, BaseHmsClient.ConnectionCallbacks connectionCallbacks) {
        return new IapHmsClient(context, settings, cfListener, connectionCallbacks);
    }
}
