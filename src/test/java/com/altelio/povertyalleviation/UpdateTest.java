/*
 * Runs MainActivity's version check against a local MockWebServer that stands in for
 * service.example, then follows the storage-permission request, the update dialog, the APK
 * download and the install intent. The app's request reaches the test server because a default
 * ProxySelector routes every connection there and the trust store holds that server's certificate.
 * The AppReperyory singleton is reset so a fresh one is built under these settings. The dispatcher
 * reads versionJson on every request, so each start() decides which version the server reports.
 * The download goes to a second, plain-HTTP server after the proxy is removed.
 */
package com.altelio.povertyalleviation;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProviders;

import com.altelio.povertyalleviation.bean.UpdateDTO;
import com.altelio.povertyalleviation.model.ServiceRepertory.AppReperyory;
import com.altelio.povertyalleviation.viewmode.AppViewModel;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadow.api.Shadow;

/** service.example answered by a local HTTPS server: the test's proxy and trust store point the app's own request at it. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    /**
     * The two storage permissions the update path requests with code 1.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private final MockWebServer api = new MockWebServer();
    private final MockWebServer files = new MockWebServer();
    /**
     * Kept so that restore() and the download step can put the real selector back.
     */
    private final ProxySelector oldSelector = ProxySelector.getDefault();
    /**
     * Body the version endpoint serves; start() sets it before it builds the activity.
     */
    private String versionJson;
    private MainActivity activity;

    @Before
    public void servers() throws Exception {
        // A self-signed certificate for service.example, the host the app's request names.
        HeldCertificate cert = new HeldCertificate.Builder().addSubjectAlternativeName("service.example").build();
        // true makes the server act as a proxy: it expects a CONNECT, then runs TLS inside the
        // tunnel.
        api.useHttps(new HandshakeCertificates.Builder().heldCertificate(cert).build().sslSocketFactory(), true);
        api.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // A CONNECT is answered with a tunnel that upgrades to TLS after it; every other
                // request gets the current version JSON.
                return request.getMethod().equals("CONNECT")
                        ? new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END)
                        : new MockResponse().setBody(versionJson);
            }

            // The look-ahead policy reports the same tunnel-then-TLS behaviour as the CONNECT
            // answer.
            @Override
            public MockResponse peek() {
                return new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END);
            }
        });
        api.start();
        files.start();
        // An in-memory JKS holding only the test certificate is written to a temp file, because
        // javax.net.ssl.trustStore takes a file path.
        KeyStore trust = KeyStore.getInstance("JKS");
        trust.load(null, null);
        trust.setCertificateEntry("service", cert.certificate());
        File trustFile = File.createTempFile("trust", ".jks");
        try (FileOutputStream out = new FileOutputStream(trustFile)) {
            trust.store(out, "secret".toCharArray());
        }
        System.setProperty("javax.net.ssl.trustStore", trustFile.getPath());
        // From here on, connections go through the api server as an HTTP proxy, which is how a
        // request for service.example reaches it.
        ProxySelector.setDefault(ProxySelector.of(new InetSocketAddress(api.getHostName(), api.getPort())));
        // Drops any repository left by an earlier test so the next one is created under this proxy
        // and trust store.
        newRepository();
        AppTest.forgetLastApplication();
    }

    @After
    public void restore() throws Exception {
        // Undoes the proxy and trust-store settings so later tests are not routed here.
        ProxySelector.setDefault(oldSelector);
        System.clearProperty("javax.net.ssl.trustStore");
        newRepository();
        api.shutdown();
        files.shutdown();
    }

    /**
     * Clears AppReperyory's private static field named instance by reflection, so its next use
     * builds a new object.
     */
    private static void newRepository() throws Exception {
        java.lang.reflect.Field singleton = AppReperyory.class.getDeclaredField("instance");
        singleton.setAccessible(true);
        singleton.set(null, null);
    }

    /**
     * Runs the paused main looper until the condition holds, for at most ten seconds in total, and
     * blocks in poll between checks so background threads can post their results.
     */
    private static void waitFor(BooleanSupplier condition) {
        ShadowPausedLooper main = Shadow.extract(Looper.getMainLooper());
        long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
        // One idle first, so a condition that queued work already satisfies returns without any
        // waiting.
        main.idle();
        while (!condition.getAsBoolean()) {
            long left = TimeUnit.NANOSECONDS.toMillis(deadline - System.nanoTime());
            if (left <= 0) throw new AssertionError("not done in time");
            // Waits up to the remaining time for new main-looper work, then runs it.
            main.poll(left);
            main.idle();
        }
    }

    /**
     * For code 22 the JSON gives v_name 1.0.22, v_code "22", the APK URL and two notes; the
     * activity's setup starts the version check.
     */
    private void start(String code, String apkUrl) {
        versionJson = "{\"v_name\":\"1.0." + code + "\",\"v_code\":\"" + code + "\",\"v_url\":\"" + apkUrl
                + "\",\"describe\":[{\"content\":\"修复问题\"},{\"content\":\"优化体验\"}]}";
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Waits for the code-1 request, grants both storage permissions, removes the proxy so the
     * download reaches the files server directly, and returns the latest dialog.
     */
    private Dialog grantAndShowDialog() {
        waitFor(() -> shadowOf(activity).getLastRequestedPermission() != null);
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        activity.onRequestPermissionsResult(1, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        ProxySelector.setDefault(oldSelector);
        while (shadowOf(activity).getNextStartedActivity() != null) ; // the permission request
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void newerVersionIsShownDownloadedAndInstalled() throws Exception {
        // The bytes the files server returns as the APK; the saved file must match them.
        byte[] apk = "apk bytes".getBytes("UTF-8");
        files.enqueue(new MockResponse().setBody(new okio.Buffer().write(apk)));
        start("22", files.url("/app.apk").toString());
        Dialog dialog = grantAndShowDialog();
        // The first recorded request may be the proxy CONNECT, so skipConnect steps past it to the
        // GET.
        assertEquals("GET /apkupdate_zzj/version.json HTTP/1.1", skipConnect(api.takeRequest()).getRequestLine());
        // Server code 22 against the app's 21 fills the two labels.
        assertEquals("22", ((TextView) dialog.findViewById(R.id.currentcode)).getText().toString());
        assertEquals("21", ((TextView) dialog.findViewById(R.id.oldcode)).getText().toString());
        ListView notes = dialog.findViewById(R.id.lv);
        // Notes keep their JSON order, so index 1 is the second entry.
        assertEquals("优化体验", ((UpdateDTO.DescribeBean) notes.getAdapter().getItem(1)).getContent());
        assertEquals(2, notes.getAdapter().getCount());

        // Yes starts the download off the main thread; the install intent appears only after it
        // ends.
        dialog.findViewById(R.id.yes).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The APK is saved in the app's external files directory, named after the version name
        // plus .apk.
        File file = new File(activity.getExternalFilesDir(null), "1.0.22.apk");
        assertTrue(install.getData().toString().endsWith("/1.0.22.apk"));
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
    }

    /**
     * Through a proxy, the first request of a tunnel is the CONNECT; the GET comes after it.
     */
    private RecordedRequest skipConnect(RecordedRequest request) throws InterruptedException {
        return request.getMethod().equals("CONNECT") ? api.takeRequest() : request;
    }

    @Test
    public void sameVersionRefusalAndFailedDownload() throws Exception {
        // Code 21 equals the installed version, so no permission request should follow.
        start("21", "");
        AppViewModel model = ViewModelProviders.of(activity).get(AppViewModel.class);
        waitFor(() -> model.getMutableLiveData().getValue() != null);
        // A value in the LiveData does not prove the check has finished. A task queued on
        // AsyncTask's serial executor runs only after the check's background step, and the final
        // idle then runs whatever that step posted.
        CountDownLatch versionChecked = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(versionChecked::countDown); // runs after the version check's background step
        versionChecked.await();
        waitFor(() -> true);
        assertNull(shadowOf(activity).getLastRequestedPermission());

        // The APK URL points at port 1 on the loopback address, where the download is expected to
        // fail.
        start("22", "http://127.0.0.1:1/app.apk");
        waitFor(() -> shadowOf(activity).getLastRequestedPermission() != null);
        // Denying both storage permissions ends in the manual-permission toast.
        activity.onRequestPermissionsResult(1, STORAGE, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals("获取sd卡读写权限失败，请手动开启", ShadowToast.getTextOfLatestToast());

        // A grant after the refusal still shows the dialog; pressing yes starts the download that
        // fails.
        grantAndShowDialog().findViewById(R.id.yes).performClick();
        waitFor(() -> "下载失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        // A failed download starts no install activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
