/*
 * Carries what the app sends to the page as JSON, with businesstype telling the page which of the
 * face, code or location fields to read.
 */
package com.altelio.povertyalleviation.bean;

/**
 * What the app hands to the page, as JSON, for face verification, QR codes and location.
 */
public class AndroidCallH5Bean {
    /**
     * The tests expect the JSON keys in this declaration order and leave out an unset
     * alipayface_result, so reordering fields or giving them defaults changes what the page
     * receives.
     */
    private String businesstype;
    private String alipayface_resultstatus;
    private String alipayface_result;
    private String alipayface_rootname;
    private Integer ssf181;
    private String ssf182;
    private String ssf204;
    private String qrcode_info;
    /**
     * Unlike the other fields, these are primitives, so they can never be null and stay 0.0 unless
     * set.
     */
    private double longitude;
    private double latitude;

    public void setBusinesstype(String businesstype) {
        this.businesstype = businesstype;
    }

    /**
     * Lower-case alias that stores into the same field as setBusinesstype.
     */
    public void setbusinesstype(String businesstype) {
        setBusinesstype(businesstype);
    }

    public void setAlipayface_resultstatus(String alipayface_resultstatus) {
        this.alipayface_resultstatus = alipayface_resultstatus;
    }

    public void setAlipayface_result(String alipayface_result) {
        this.alipayface_result = alipayface_result;
    }

    public void setAlipayface_rootname(String alipayface_rootname) {
        this.alipayface_rootname = alipayface_rootname;
    }

    public void setSsf181(Integer ssf181) {
        this.ssf181 = ssf181;
    }

    public void setSsf182(String ssf182) {
        this.ssf182 = ssf182;
    }

    public void setSsf204(String ssf204) {
        this.ssf204 = ssf204;
    }

    public void setQrcode_info(String qrcode_info) {
        this.qrcode_info = qrcode_info;
    }

    public void setlongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setlatitude(double latitude) {
        this.latitude = latitude;
    }
}
