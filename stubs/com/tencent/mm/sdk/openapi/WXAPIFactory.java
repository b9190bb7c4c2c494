// Stand-in for the WeChat open SDK's WXAPIFactory. The API it creates talks to no WeChat: the
// app is not installed, nothing can be sent, so no sign-in and no payment ever happens.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class WXAPIFactory {

    public static IWXAPI createWXAPI(Context context, String appId) {
        // Context and appId are ignored. The SDK's factory returns an API bound to them that talks
        // to an installed WeChat.
        return new NotInstalledWXAPI();
    }

    private static class NotInstalledWXAPI implements IWXAPI {

        @Override
        public int getWXAppSupportAPI() {
            return 0;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            return false;
        }
    }
}
