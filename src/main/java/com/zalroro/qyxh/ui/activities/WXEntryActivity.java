/*
 * Receives WeChat SDK callbacks through IWXAPIEventHandler. Requests are ignored. Every response
 * is treated as a SendAuth response, and only its code is read. The public static mResp and
 * hasNewAuth fields are shared by all instances of the class.
 */
package com.zalroro.qyxh.ui.activities;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private static String TAG = "WXEntryActivity";
    // IWXAPI 是第三方app和微信通信的openapi接口
    private IWXAPI api;
    private TextView mTvcode;
    public static BaseResp mResp = null;
    public static boolean hasNewAuth = false;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        String code = ((SendAuth.Resp) resp).code;
    }
}
