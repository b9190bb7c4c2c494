// Stand-in for the Umeng social SDK's WXCallbackActivity, the screen WeChat calls back after a
// share. WeChat is not installed here, so it is a plain activity that shows nothing and closes.
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Umeng activity hands WeChat's intent to its handler before it closes, but here the
        // intent is never read.
        finish();
    }
}
