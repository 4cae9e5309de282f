/*
 * Holds one pushed message's text, which is an empty string until something fills it.
 */
package com.altelio.povertyalleviation.bean;

/**
 * A pushed message.
 */
public class MessageBean {
    private String msgcontent = "";

    public String getMsgcontent() {
        return msgcontent;
    }
}
