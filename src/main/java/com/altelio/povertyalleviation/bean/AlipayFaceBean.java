/*
 * Holds the page's face verification request: the verification URL, the certify id and a
 * rootnamefrom value that the answer sends back to the page.
 */
package com.altelio.povertyalleviation.bean;

/**
 * The page's request for a face verification.
 */
public class AlipayFaceBean {
    private String url;
    private String certifyId;
    private String rootnamefrom;

    public String getUrl() {
        return url;
    }

    public String getCertifyId() {
        return certifyId;
    }

    public String getRootnamefrom() {
        return rootnamefrom;
    }
}
