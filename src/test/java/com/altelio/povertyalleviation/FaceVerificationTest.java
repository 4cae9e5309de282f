/*
 * Checks that face verification results reach the page as androidCallH5 calls, both from a direct
 * bridge call and from a view link back into the app. A call to getVersionName serves as a marker:
 * if lastUrl still shows the versionInfo call afterwards, the step after it loaded nothing.
 */
package com.altelio.povertyalleviation;

import static org.junit.Assert.*;

import android.content.Intent;
import android.net.Uri;

import com.alipay.mobile.android.verify.sdk.ServiceFactory;

import org.junit.Test;

public class FaceVerificationTest extends AppTest {
    private static final String REQUEST = "{\"url\":\"https://verify.example/x\",\"certifyId\":\"c1\",\"rootnamefrom\":\"healthCard\"}";

    @Test
    public void verifiedFaceIsHandedToThePage() {
        // Chooses the status the verification reports for the following calls.
        ServiceFactory.setResultStatus("9000");
        activity.callAlipayFace(REQUEST);
        String sent = lastUrl();
        assertTrue(sent, sent.startsWith("javascript:androidCallH5({\"businesstype\":\"7\",\"alipayface_resultstatus\":\"9000\""));
        assertTrue(sent, sent.contains("\"alipayface_rootname\":\"healthCard\""));
        activity.zbCallAlipayFace(REQUEST);
        assertTrue(lastUrl().contains("\"businesstype\":\"10\""));

        // Marker before a request without certifyId, which must send nothing to the page.
        activity.getVersionName();
        activity.callAlipayFace("{\"url\":\"https://verify.example/x\",\"rootnamefrom\":\"healthCard\"}");
        assertEquals("javascript:versionInfo('1.0.21')", lastUrl());

        // With this status the verification result is not passed on, so the marker stays the last
        // load.
        ServiceFactory.setResultStatus("6001");
        activity.callAlipayFace(REQUEST);
        assertEquals("javascript:versionInfo('1.0.21')", lastUrl());
    }

    @Test
    public void returnLinkHandsTheResultToThePage() {
        // A returning link with host scheme_activity is expected to yield businesstype 7 with the
        // status and the urlcode as the rootname.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("povertyalleviation://scheme_activity?facetag=0&urlcode=healthCard")));
        String sent = lastUrl();
        assertTrue(sent, sent.contains("\"businesstype\":\"7\",\"alipayface_resultstatus\":\"9000\",\"alipayface_rootname\":\"healthCard\""));

        // Marker before a link with another host, which must send nothing to the page.
        activity.getVersionName();
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("povertyalleviation://other?facetag=0&urlcode=x")));
        assertEquals("javascript:versionInfo('1.0.21')", lastUrl());
    }
}
