/*
 * Holds the verification service's result status and result string, with getters only.
 */
package com.altelio.povertyalleviation.bean;

/**
 * The face verification service's answer.
 */
public class AlipayFaceResponseBean {
    private String resultStatus;
    private String resultStr;

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResultStr() {
        return resultStr;
    }
}
