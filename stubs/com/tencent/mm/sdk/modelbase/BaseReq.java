// Stand-in for the WeChat open SDK's BaseReq: a request the app hands to WeChat.
package com.tencent.mm.sdk.modelbase;

/**
 * The class is empty here, while the SDK's BaseReq carries a transaction string and an abstract
 * getType().
 */
public abstract class BaseReq {
}
