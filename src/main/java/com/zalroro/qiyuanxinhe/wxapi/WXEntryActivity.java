/*
 * Exposes the Umeng WXCallbackActivity under this package, adding nothing.
 */
package com.zalroro.qiyuanxinhe.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
	
}
