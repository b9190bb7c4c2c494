// Stand-in for the WeChat open SDK's ConstantsAPI: the command types of requests and responses.
package com.tencent.mm.sdk.openapi;

public interface ConstantsAPI {

    int COMMAND_SENDAUTH = 1;
    int COMMAND_PAY_BY_WX = 5;
}
