// Stand-in for the WeChat open SDK's BaseResp: WeChat's answer to a request.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {

    /** 0 on success. */
    public int errCode;
    public String errStr;
    public String transaction;

    /** The command type, one of ConstantsAPI.COMMAND_*. */
    public abstract int getType();
}
