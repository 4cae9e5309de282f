/*
 * Stand-in, not the real SDK: the face verification SDK's callback, which no registry serves.
 * See README, "Stand-ins".
 */
package com.alipay.mobile.android.verify.sdk.interfaces;

import java.util.Map;

public interface ICallback {
    void onResponse(Map<String, String> response);
}
