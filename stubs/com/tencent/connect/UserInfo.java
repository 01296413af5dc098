// Stand-in for the Tencent (QQ) open SDK's UserInfo: answers the profile (nickname, figureurl_2)
// that the QQ client's login reply carried for the token's openid, or an error when there is none.
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class UserInfo {

    private final QQToken mToken;

    public UserInfo(Context context, QQToken token) {
        mToken = token;
    }

    /**
     * Answers from the stored login reply; the SDK's UserInfo fetches the profile from QQ's
     * servers instead.
     */
    public void getUserInfo(IUiListener listener) {
        JSONObject reply = Tencent.getLoginReply(mToken.getOpenId());
        if (reply == null) {
            listener.onError(new UiError(-1, "no profile for openid " + mToken.getOpenId(), null));
            return;
        }
        Map<String, Object> profile = new HashMap<>();
        profile.put("nickname", reply.optString("nickname"));
        profile.put("figureurl_2", reply.optString("figureurl_2"));
        listener.onComplete(new JSONObject(profile));
    }
}
