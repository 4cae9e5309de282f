package com.altelio.povertyalleviation.bean;

import java.util.List;

/**
 * version.json: the newest version's name, code and download URL, and its release notes.
 */
public class UpdateDTO {
    private String v_name;
    private String v_code;
    private String v_url;
    private List<DescribeBean> describe;

    public String getV_name() {
        return v_name;
    }

    public String getV_code() {
        return v_code;
    }

    public String getV_url() {
        return v_url;
    }

    public List<DescribeBean> getDescribe() {
        return describe;
    }

    /**
     * One line of the release notes.
     */
    public static class DescribeBean {
        private String content;

        public String getContent() {
            return content;
        }
    }
}
