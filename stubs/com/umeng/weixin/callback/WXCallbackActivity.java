// Stand-in for UMeng's WXCallbackActivity: WeChat answers by starting the app's WXEntryActivity
// with its reply as extras (and the int extra "resultCode", RESULT_OK when absent); this hands the
// reply to UMShareAPI as an activity result and finishes.
package com.umeng.weixin.callback;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.umeng.socialize.UMShareAPI;

public class WXCallbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent reply = getIntent();
        // The extras are passed on as they are. UMeng's activity reads the reply through WeChat's
        // SDK.
        UMShareAPI.get(this).onActivityResult(UMShareAPI.REQUEST_CODE, reply.getIntExtra("resultCode", RESULT_OK), reply);
        finish();
    }
}
