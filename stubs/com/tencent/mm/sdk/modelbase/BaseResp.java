// Stand-in for the WeChat open SDK's BaseResp: WeChat's answer to a request.
package com.tencent.mm.sdk.modelbase;

/**
 * The class is empty here, while the SDK's BaseResp carries errCode, errStr and an abstract
 * getType().
 */
public abstract class BaseResp {
}
