// Stand-in for the WeChat open SDK's IWXAPI (com.tencent.mm.sdk.openapi). WeChat is never
// installed here: see WXAPIFactory.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * Only two methods are here. The SDK's IWXAPI also has registerApp, isWXAppInstalled and
 * handleIntent.
 */
public interface IWXAPI {

    /** The API level of the installed WeChat, 0 when there is none. */
    int getWXAppSupportAPI();

    /** Hands the request to WeChat; false when it could not be sent. */
    boolean sendReq(BaseReq req);
}
