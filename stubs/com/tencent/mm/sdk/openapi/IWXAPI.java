// Stand-in for the WeChat open SDK's IWXAPI (com.tencent.mm.sdk.openapi). WeChat is never
// installed here: see WXAPIFactory.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {

    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    /** The API level of the installed WeChat, 0 when there is none. */
    int getWXAppSupportAPI();

    /** Hands the request to WeChat; false when it could not be sent. */
    boolean sendReq(BaseReq req);

    /** Reads a WeChat callback intent and calls the handler; false when the intent is not one. */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
