/*
 * Takes all its behavior from the UMeng WeChat callback activity and adds nothing.
 */
package com.ixrebex.wxapi;

import com.umeng.weixin.callback.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
