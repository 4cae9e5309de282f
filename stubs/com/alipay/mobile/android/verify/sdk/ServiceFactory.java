/*
 * Stand-in, not the real SDK: face verification is a sign-in service that no registry serves and that
 * is not rebuilt here. startService answers at once, on the main thread, that the user is not verified;
 * only a test's own call to setResultStatus makes it answer otherwise. See README, "Stand-ins".
 */
package com.alipay.mobile.android.verify.sdk;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.android.verify.sdk.interfaces.ICallback;

import java.util.HashMap;
import java.util.Map;

public class ServiceFactory {
    private static final String NOT_VERIFIED = "6001";
    private static String resultStatus = NOT_VERIFIED;

    /** For tests only. */
    public static void setResultStatus(String status) {
        resultStatus = status;
    }

    public static ServiceFactory build() {
        return new ServiceFactory();
    }

    public void startService(Activity activity, JSONObject params, final ICallback callback) {
        final Map<String, String> response = new HashMap<>();
        response.put("resultStatus", resultStatus);
        response.put("resultStr", "certifyId=" + params.getString("certifyId"));
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callback.onResponse(response);
            }
        });
    }
}
