// Stand-in for the WeChat open SDK's SendAuth: the sign-in request and its answer (the code).
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseResp;

public final class SendAuth {

    /**
     * Only the answer with its code is here. The SDK also has SendAuth.Req, with scope and state.
     */
    public static class Resp extends BaseResp {

        /** The sign-in code the app exchanges for a token. */
        public String code;
    }
}
