/*
 * Hosts a WebView showing the health portal and bridges it to native features. The page calls the
 * @JavascriptInterface methods registered as "android", and native code answers by loading
 * "javascript:" URLs on the UI thread. Link clicks pass through shouldOverrideUrlLoading,
 * doSchemeJump and loadUrl, which keep portal pages in place and hand others to a browser or an
 * intent; the isOther and oldurlrootfrom flags steer both that choice and the back key. Around
 * this sit an update check via AppViewModel, first-start flags in shared preferences, EventBus
 * network events, file choosing, QR scanning, location, and Bluetooth heart-rate devices read over
 * direct GATT or a bound BLEBluetoothService.
 */
package com.altelio.povertyalleviation;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.android.verify.sdk.ServiceFactory;
import com.alipay.mobile.android.verify.sdk.interfaces.ICallback;
import com.google.gson.Gson;
import com.luckcome.lmtpdecorder.data.FhrData;
import com.altelio.povertyalleviation.adapter.UpappAdapter;
import com.altelio.povertyalleviation.bean.AlipayFaceBean;
import com.altelio.povertyalleviation.bean.AlipayFaceResponseBean;
import com.altelio.povertyalleviation.bean.AndroidCallH5Bean;
import com.altelio.povertyalleviation.bean.MessageBean;
import com.altelio.povertyalleviation.bean.UpdateDTO;
import com.altelio.povertyalleviation.broadcastreceiver.NetWorkStateReceiver;
import com.altelio.povertyalleviation.dopplerfetalheartapparatus.service.BLEBluetoothService;
import com.altelio.povertyalleviation.dopplerfetalheartapparatus.service.BluetoothBaseService;
import com.altelio.povertyalleviation.pictureselector.ChoosePicPopWindow;
import com.altelio.povertyalleviation.utils.FloatDragView;
import com.altelio.povertyalleviation.utils.PermissionsUtils;
import com.altelio.povertyalleviation.utils.PopDialog;
import com.altelio.povertyalleviation.utils.ScanKeyManager;
import com.altelio.povertyalleviation.utils.VersionUpdateUtil;
import com.altelio.povertyalleviation.utils.firstLoadUtil;
import com.altelio.povertyalleviation.view.activity.ThirdActivity;
import com.altelio.povertyalleviation.viewmode.AppViewModel;
import com.uuzuche.lib_zxing.activity.CaptureActivity;
import com.uuzuche.lib_zxing.activity.ZXingLibrary;

import java.io.File;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;

public class MainActivity extends AppCompatActivity {

    public static final String KEY_EXTRAS = "extras";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_TITLE = "title";
    public static final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";
    private static final String TAG = "MainActivity";
    private static final int GETPRINTERVERSION = 101;
    private static final int TOAST_CODE = 10001;
    private static final int STATUS = 3;
    //使用webview
    WebView mWebView;
    private static final int NO_CONNECT = 10;
    private ScanKeyManager scanKeyManager;
    private UpdateDTO upAppDTO;
    /**
     * Set by takePhoto to the camera's output file and by a REQUEST_CODE_CHOOSEPIC1 result;
     * chooseBelow and chooseAbove fall back to it when the returned intent has no data.
     */
    private Uri imageUri; // 选择图片最终Uri

    /**
     * Below is filled by the openFileChooser overloads and AboveL by onShowFileChooser;
     * onActivityResult answers whichever is non-null, checking Below first, and each is nulled
     * after its one answer.
     */
    private ValueCallback<Uri> mUploadCallbackBelow;
    private ValueCallback<Uri[]> mUploadCallbackAboveL;

    public static final int REQUEST_CODE = 111;

    private static final String IS_FIRST_START = "is_first_start";
    private static final String IS_UPDATE_FLAG = "is_update_flag";
    /**
     * Read and set only in shouldOverrideUrlLoading.
     */
    private boolean isFirstLoad;

    private FrameLayout loadingLayout;
    /**
     * Page the floating return button loads when tapped: the current URL for jumpMB, or the given
     * URL for specifyJump.
     */
    private String jumpUrl;

    private String message;

    private LocationManager locationManager;
    private LocationListener locationListener;

    private static final String SCHEME_DOMAIN = "scheme_activity";
    /**
     * Version-update dialog built in ShowDialog; an outside touch does not dismiss it.
     */
    private AlertDialog dialog;
    private ProgressDialog progressDialog;

    /**
     * Floating return button shown by jumpMB and specifyJump and hidden by hideImg or by its own
     * click.
     */
    public static ImageView dragImg;
    public static FloatDragView floatDragView;


    /**
     * Request code for takePhoto's chooser; onActivityResult also compares the result code against
     * it and against REQUEST_CODE_CHOOSEPIC1, so a started activity can answer through its result
     * code.
     */
    public static final int REQUEST_CODE_CHOOSEPIC = 1234;
    public static final int REQUEST_CODE_CHOOSEPIC1 = 1235;

    private View mErrorView;
    private EditText msgText;
    private Button btnPrintText;

    private boolean isDoctorFirstCall;
    private AppViewModel model;
    private int m_newVerCode;
    private String m_newVerName;
    private List<UpdateDTO.DescribeBean> data;
    private ProgressDialog m_progressDlg;
    private String m_appNameStr;
    private Handler m_mainHandler;
    private int heartRate;
    private int afmWave;
    private int tocoWave;
    private RelativeLayout webParentView;
    /**
     * True until the first onPageStarted, so the full-screen loading overlay appears at most once
     * per activity instance.
     */
    private Boolean launchPage = true;
    /**
     * Loading overlay opened in onPageStarted; onPageFinished and FirstStartConfirmListener
     * dismiss it and set it back to null.
     */
    AlertDialog alertDialog;


    PopDialog popDialog;


    private int REQUEST_READ_PHONE_STATE = 0;
    /**
     * Permissions that agree() checks at runtime on Android M and later.
     */
    private String[] permissions = {
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };
    /**
     * Collects the entries of permissions that agree() finds ungranted.
     */
    private List<String> permissionsList = new ArrayList<>();
    private MessageBean messageBean = new MessageBean();
    /**
     * Loaded from shared preferences in onCreate with a default of true, so a fresh install starts
     * with both flags set.
     */
    private boolean isFirst = false; //第一次登陆
    private boolean isUpdate = false; //版本更新标记
    /**
     * Null whenever the no-network dialog isn't up; noNetwrokShow creates it at most once and
     * noNetwrokHide clears it.
     */
    private AlertDialog noNetwrokDialog = null;
    /**
     * True while the WebView shows one of the external pages matched in doSchemeJump; it keeps
     * such pages in the WebView and switches the back key to the history-aware branch.
     */
    private Boolean oldurlrootfrom = false;
    /**
     * True while the floating return button or the no-network dialog is up; it makes loadUrl keep
     * any host in the WebView and makes dispatchKeyEvent skip its back-key handling.
     */
    private Boolean isOther = false;
    /**
     * When true, the next back press on an external page loads the home page instead of stepping
     * back, then resets.
     */
    private Boolean intelligentGuidance=false;
    /**
     * Route sent to androidtccStatus on the "44" event; empty means the home route, and it is
     * reset after use.
     */
    private String backRouter = "";
    /**
     * Set in onPause and cleared by the "44" event; while set, onRestart runs a page script on
     * return.
     */
    private Boolean onChat = false;


    //网络广播
    NetWorkStateReceiver netWorkStateReceiver = null;

    //主布局
    RelativeLayout mRootView;
    //Bluetooth
    BluetoothAdapter mBluetoothAdapter;
    /**
     * Device handed to the GATT connection or to the bound service; its name and address go into
     * connectionStatus messages.
     */
    BluetoothDevice connectedDevice; //已连接的设备
    /**
     * Devices found by the current scan, kept without duplicates; refresh reports them and
     * connect(int) indexes into them.
     */
    ArrayList<BluetoothDevice> devices;
    /**
     * Non-null only while a GATT connection object is open; closed and nulled on disconnect or on
     * a state change other than connected.
     */
    BluetoothGatt mGatt;
    public byte status1 = 0, afmFlag = 0;
    public int afmCount = 0;
    byte[] scanRecordInfo;
    private boolean  mScanning = false;
    /**
     * Exact name that sends a device down the direct GATT path in connect(int); other accepted
     * devices use the bound service.
     */
    String deviceName = "MD1000AF4";
    /**
     * Readings gathered between startRecord and endRecord, each a JSON object string.
     */
    ArrayList<String> dataList;
    /**
     * Gate for setResN and setResN2; true only between startRecord and endRecord.
     */
    boolean isStart = false;
    /**
     * displayGattServices enables notifications on the characteristic matching Notice_UUID inside
     * the service matching Service_UUID.
     */
    static final String Service_UUID = "00005500-d102-11e1-9b23-00025b00a5a5";
    static final String Notice_UUID = "00005501-d102-11e1-9b23-00025b00a5a5";
    static final String Write_UUID = "00005502-d102-11e1-9b23-00025b00a5a5";
    BluetoothGattCharacteristic mCharacteristic;
    List<BluetoothGattService> mGattServices;
    /**
     * Counts readings so that only one in five reaches measuredValue; shared by the GATT and
     * service paths and reset in connect(int).
     */
    int fetalHeartApparatus = 0;
    int fetalHeartApparatusCheckValue = 0;
    public String fetalHeartRateType = "";


    /**
     * Set in onServiceConnected and cleared on unbind or disconnect, so non-null means the service
     * is bound and started.
     */
    private BluetoothBaseService mBluetoothBaseService = null;
    private Runnable runnable = null;
    //打印
    private static final int READ_CARD = 3333;
    private boolean is58 = true;
    private String printInfo = "";
    private Boolean  printSuccess = true;
    /**
     * When true, key events go to scanKeyManager instead of the normal dispatch, and decoded scans
     * are pushed to returnScanCode.
     */
    private Boolean scanCodeListen = false;


    /**
     * 开始加载界面进度条自动消失
     */
    //加载对话框
    //webView内加载普通链接
    public WebViewClient webViewClient = new WebViewClient() {

        // Shows the full-screen loading layout only for the first page start of the activity:
        // launchPage flips to false so later navigations don't reopen it, and the null check
        // avoids stacking. The window's padding and background are cleared and it is stretched to
        // MATCH_PARENT so the layout covers the whole screen.
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (alertDialog == null && launchPage) {
                launchPage = false;
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                builder.setView(R.layout.jkhd_load_waiting);

                alertDialog = builder.show();
                alertDialog.show();
                Window window = alertDialog.getWindow();
                window.getDecorView().setPadding(0, 0, 0, 0);//去掉样式
                window.getDecorView().setBackgroundResource(0);//去背景
                WindowManager.LayoutParams layoutParams = window.getAttributes();
                layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
                layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                window.setAttributes(layoutParams);//设置大小
                view.requestFocus(View.FOCUS_DOWN);
                view.setEnabled(true);

            }
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {

            // Both branches do the same thing: close the loading overlay, drop the reference and
            // re-enable the view, so the first-start and update flags don't change the outcome
            // here.
            if (alertDialog != null) {
                if (alertDialog.isShowing()) {
                    if (isFirst || isUpdate) {
                        alertDialog.dismiss();
                        alertDialog = null;
                        view.setEnabled(true);
                    } else {
                        alertDialog.dismiss();
                        alertDialog = null;
                        view.setEnabled(true);
                    }

                }
            }

            super.onPageFinished(view, url);

        }

        // Returning true means the WebView never follows a link by itself; every navigation goes
        // through doSchemeJump, which may load it in place, hand it to a browser or launch an
        // intent.
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Map<String, String> extraHeaders = new HashMap<String, String>();

            //判断
            if (url.contains("wx.tenpay.com")) {
                extraHeaders.put("Referer", "https://health.portal.example/?ty=1#/homejkhd");   // 设置 referer

            } else {
                // Every branch puts the same Referer header; the branch only decides when
                // isFirstLoad gets set, which happens on the first URL outside the host tested
                // above.
                if (!isFirstLoad) {
                    extraHeaders.put("Referer", "https://health.portal.example/?ty=1#/homejkhd");   // 设置 referer
                    isFirstLoad = true;
                } else {
                    extraHeaders.put("Referer", "https://health.portal.example/?ty=1#/homejkhd");   // 设置 referer
                }
            }
            doSchemeJump(url, extraHeaders);
            return true;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // 证书错误时取消加载
            handler.cancel();
        }

        // A load error reported here opens the no-network dialog, which also sets isOther and so
        // changes back-key and link handling until it is hidden.
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            noNetwrokShow();
        }
    };

    public WebChromeClient webChromeClient = new WebChromeClient() {
        // Replaces the default JavaScript alert with a dialog that only OK can close; confirming
        // the JsResult is what lets alert() return in the page, which is why the dialog is not
        // cancelable.
        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
            builder.setTitle("Alert");
            builder.setMessage(message);
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    result.confirm();
                }
            });
            builder.setCancelable(false);
            builder.create().show();
            return true;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The Bluetooth adapter and device list are prepared before the WebView exists, since page
        // calls such as searchCheck rely on them.
        mRootView = findViewById(R.id.activity_main);

        //BLUE TOOTH 设备初始化
        initMDElement();

        // Scanner input arrives as key events routed here by dispatchKeyEvent; a result reaches
        // the page only while openScanCode has turned listening on.
        scanKeyManager = new ScanKeyManager(new ScanKeyManager.OnScanValueListener() {
            @Override
            public void onScanValue(String value) {
                if (scanCodeListen){
                    try{
                        // Gson turns the value into a quoted, escaped JSON string, so a scan such
                        // as ab"c reaches returnScanCode as the single string "ab\"c" instead of
                        // breaking the script.
                        mWebView.loadUrl("javascript:returnScanCode(" + new Gson().toJson(value) + ")");
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        });

        /**
         * WebView
         * */
        mWebView = findViewById(R.id.webView);
        dragImg = findViewById(R.id.returnImg);
        firstLoadUtil.SharedPreferencesUtil sharedPreferencesUtil = firstLoadUtil.SharedPreferencesUtil.getInstance(MainActivity.this);
        // Both flags default to true when absent, so a fresh install counts as a first start with
        // a pending update notice until agree() or the first-start listener stores false.
        isFirst = (Boolean) sharedPreferencesUtil.getData(IS_FIRST_START,true);
        isUpdate = (Boolean) sharedPreferencesUtil.getData(IS_UPDATE_FLAG,true);
        // Registration is undone in onDestroy; getEventUser receives the string events on the main
        // thread.
        EventBus.getDefault().register(this);
        // initWebView has to run first: it sets webParentView, which initErrorPage adds the error
        // view to.
        initWebView();
        initErrorPage();

        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        data = new ArrayList<>();
        model = ViewModelProviders.of(this).get(AppViewModel.class);

        // The observer fires with the server's update info; a non-numeric v_code makes parseInt
        // throw inside onChanged.
        model.loadAppUpdate();
        model.getMutableLiveData().observe(this, new Observer<UpdateDTO>() {
            @Override
            public void onChanged(UpdateDTO upAppDTO) {
                MainActivity.this.upAppDTO = upAppDTO;
                 m_newVerName = upAppDTO.getV_name();
                 m_newVerCode = Integer.parseInt(upAppDTO.getV_code());
                data = upAppDTO.getDescribe();
                // initVariable must run before the task, because ShowDialog's confirm button uses
                // the progress dialog it creates.
                if(m_newVerName != null){
                     m_appNameStr = m_newVerName;
                    initVariable();
                    new checkNewestVersionAsyncTask().execute();
                }

            }
        });
        ZXingLibrary.initDisplayOpinion(this);
    }
    @Override
    protected void onNewIntent(Intent intent) {
        // Only intents carrying data are handled; dispatchUri then acts solely on the
        // scheme_activity authority.
        super.onNewIntent(intent);

        Uri uri = intent.getData();
        if (uri != null) {
            dispatchUri(uri);
        } else {
            Log.e(TAG, "Uri is null");
        }

    }


    /**
     * Runs a task at once and then every 60 000 ms on a Timer thread; each run moves to the UI
     * thread and formats the current time.
     */
    public void startTimmer(){
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                try{
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            SimpleDateFormat df = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");//设置日期格式
                            String date = df.format(new Date(System.currentTimeMillis()));// new Date()为获取当前系统时间，也可使用当前时间戳
                        }
                    });
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }, 0, 60000);
    }


    private void dispatchUri(Uri uri) {
        try {
            // Example: a URI with authority scheme_activity and query facetag=0&urlcode=abc sends
            // androidCallH5 a payload with status 9000, businesstype 7 and rootname abc. Without a
            // facetag the equals call throws a NullPointerException, which the catch logs.
            if (TextUtils.equals(SCHEME_DOMAIN, uri.getAuthority())) {
                String alipayfacetag = uri.getQueryParameter("facetag");
                String rootnamefrom = uri.getQueryParameter("urlcode");
                if(alipayfacetag.equals("0")){
                    AndroidCallH5Bean facetag = new AndroidCallH5Bean();
                    facetag.setAlipayface_resultstatus("9000");
                    facetag.setBusinesstype("7");
                    facetag.setAlipayface_rootname(rootnamefrom);
                    String faceresultjson = new Gson().toJson(facetag);
                    mWebView.loadUrl("javascript:androidCallH5(" + faceresultjson + ")");

                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Uri Parse Error");
        }
    }

    public static boolean isTopActivity(Activity activity) {
        return isForeground(activity, activity.getClass().getName());
    }

    /**
     * True when the top activity of the top running task has exactly className; false for a null
     * context, an empty name or no task.
     */
    public static boolean isForeground(Context context, String className) {

        if (context == null || TextUtils.isEmpty(className)) {
            return false;
        }

        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(1);
        if (list != null && list.size() > 0) {
            ComponentName cpn = list.get(0).topActivity;
            if (className.equals(cpn.getClassName())) {
                return true;
            }
        }
        return false;

    }

    private void sendToastToPatient(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }


    /**
     * Configures the WebView, attaches the bridge and both clients and starts loading the home
     * page; onUrlNotFountClick calls it again to retry, which repeats every step.
     */
    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    private void initWebView() {
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);//支持js
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setDomStorageEnabled(true);
        settings.setSupportZoom(false);
        settings.setTextZoom(100);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        settings.setBuiltInZoomControls(false);
        settings.setDisplayZoomControls(false);
        settings.setAllowContentAccess(true);
        settings.setAllowFileAccess(true); // 启用文件系统访问
        settings.setAppCacheEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE); // 不加载缓存内容
        // https页面可加载http图片等被动内容，不加载http脚本
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // Exposes every @JavascriptInterface method of this activity to pages as window.android;
        // those methods run on a background thread, hence the post or runOnUiThread wrapping
        // around WebView calls inside them.
        mWebView.addJavascriptInterface(this, "android");

        // Both chooser styles end in selectPicture; the stored callback must later be answered
        // exactly once, with null on cancel, which onActivityResult does through chooseBelow and
        // chooseAbove.
        mWebView.setWebChromeClient(new WebChromeClient() {


            // The two longer overloads forward to this one, so every older-style chooser stores
            // its callback in mUploadCallbackBelow before selectPicture runs.
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                Log.e("FileChooser", "运行方法 openFileChooser-1");
                mUploadCallbackBelow = uploadMsg;
                selectPicture();
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
                Log.e("FileChooser", "运行方法 openFileChooser-2 (acceptType: " + acceptType + ")");
                this.openFileChooser(uploadMsg);
            }

            @Override
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                Log.e("FileChooser", "运行方法 openFileChooser-3 (acceptType: " + acceptType + "; capture: " + capture + ")");
                this.openFileChooser(uploadMsg);
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                Log.e("FileChooser", "运行方法 onShowFileChooser");
                mUploadCallbackAboveL = filePathCallback;
                selectPicture();
                return true;
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                // Only origins on the portal host are granted location, and that grant is
                // retained; any other origin is refused and not remembered.
                callback.invoke(origin, isPortal(origin), isPortal(origin));
                super.onGeolocationPermissionsShowPrompt(origin, callback);
            }

        });
        mWebView.loadUrl("about:blank");
        mWebView.loadUrl("https://health.portal.example/?ty=1#/homejkhd");
        mWebView.setWebViewClient(webViewClient);
        mWebView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return false;
            }
        });

        // Saved for initErrorPage, which places the error view into this same parent.
        webParentView =(RelativeLayout)mWebView.getParent();
    }

    // 指定拍照存储位置的方法
    private void takePhoto() {
        // Builds a target file under the public Pictures directory; a shot at 14:05:09 is named
        // IMG_<date>_020509.jpg, since hh is the 12-hour field.
        String imageFilePath = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_PICTURES + File.separator;
        String imageName = "IMG_" + DateFormat.format("yyyyMMdd_hhmmss", Calendar.getInstance(Locale.CHINA)) + ".jpg";
        imageUri = Uri.fromFile(new File(imageFilePath + imageName));

        Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        // The chooser offers content picking with the camera intent added as an extra option; a
        // camera result written to EXTRA_OUTPUT may come back without data, which is why
        // chooseBelow and chooseAbove fall back to imageUri.
        Intent i = new Intent(Intent.ACTION_GET_CONTENT, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("*/*");
        Intent chooserIntent = Intent.createChooser(i, "选择操作");
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Parcelable[]{captureIntent});

        startActivityForResult(chooserIntent, REQUEST_CODE_CHOOSEPIC);
    }

    //重试点击事件
    public void onUrlNotFountClick(View view) {
        // Retry reruns the whole WebView setup, including the JavaScript bridge and the home page
        // load, then shows the WebView again.
        if (view.getId() == R.id.error_iv) {
            initWebView();
            mWebView.setVisibility(View.VISIBLE);
            mErrorView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onPause() {
        // Set on every pause, so the next onRestart runs the page script unless a "44" event
        // clears it first.
        onChat = true;
        // Pairs with the registration in onResume: a fresh NetWorkStateReceiver is registered
        // there each time, and unregistering one that isn't registered throws
        // IllegalArgumentException.
        unregisterReceiver(netWorkStateReceiver);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver(netWorkStateReceiver = new NetWorkStateReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (onChat){
            // Posted, so the script runs after the current lifecycle callback returns.
            mWebView.post(new Runnable() {
                @Override
                public void run() {
                    mWebView.loadUrl("javascript:backRongyun()");
                }
            });

        }

    }

    /**
     * Stops the BLE scan only if one is running and removes the location listener only if
     * getLocation registered one; the GATT object is closed when present.
     */
    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        //释放蓝牙扫描、连接、服务和定位监听
        if (mScanning) {
            scanBleDevice(false);
        }
        unbindBluerService();
        if (mGatt != null) {
            mGatt.close();
        }
        if (locationListener != null) {
            locationManager.removeUpdates(locationListener);
        }
        super.onDestroy();
    }


    // 初始化错误页面
    private void initErrorPage() {
        // Inflated once; added at index 0 of the WebView's parent so it sits beneath the WebView,
        // starting invisible while the WebView stays visible.
        if (mErrorView == null) {
            mErrorView = View.inflate(this, R.layout.layout_load_error, null);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
                webParentView.addView(mErrorView,0,params);
                mWebView.setVisibility(View.VISIBLE);
                mErrorView.setVisibility(View.INVISIBLE);
        }
    }

    // 显示错误页面
    private void showErrorPage() {
        // Swaps visibility only; onUrlNotFountClick reverses it after reloading.
        mWebView.setVisibility(View.INVISIBLE);
        mErrorView.setVisibility(View.VISIBLE);
    }








    /**
     * Starts the ServiceFactory service with the page's url and certifyId; when either is missing
     * nothing is started and the page gets no reply.
     */
    @JavascriptInterface
    public void callAlipayFace(String json){
        AlipayFaceBean alipayFaceBean = new Gson().fromJson(json, AlipayFaceBean.class);
        String url=alipayFaceBean.getUrl();
        String certifyId=alipayFaceBean.getCertifyId();
        String rootnamefrom = alipayFaceBean.getRootnamefrom();
        if ( url==null || certifyId ==null ) {
            return ;
        } else {
            JSONObject params = new JSONObject();
            params.put("url", url);
            params.put("certifyId", certifyId);
            ICallback callback = new ICallback() {
                @Override
                public void onResponse(Map<String, String> response) {
                    // The response map goes through fastjson to a JSON string and then through
                    // Gson into the response bean; only status 9000 is forwarded to androidCallH5,
                    // with businesstype 7, so any other status sends nothing back.
                    AlipayFaceResponseBean alipayFaceResponseBean =  new Gson().fromJson(JSON.toJSONString(response),AlipayFaceResponseBean.class);

                    if(alipayFaceResponseBean.getResultStatus().equals("9000")){
                        AndroidCallH5Bean facetag = new AndroidCallH5Bean();
                        facetag.setBusinesstype("7");
                        facetag.setAlipayface_resultstatus(alipayFaceResponseBean.getResultStatus());
                        facetag.setAlipayface_result(alipayFaceResponseBean.getResultStr());
                        facetag.setAlipayface_rootname(rootnamefrom);
                        String faceresultjson = new Gson().toJson(facetag);
                        mWebView.loadUrl("javascript:androidCallH5(" + faceresultjson + ")");
                    }

                }
            };
            ServiceFactory.build().startService(this, params, callback);
        }
    }

    /**
     * Same flow as callAlipayFace except that the reply to androidCallH5 carries businesstype 10.
     */
    @JavascriptInterface
    public void zbCallAlipayFace(String json){
        AlipayFaceBean alipayFaceBean = new Gson().fromJson(json, AlipayFaceBean.class);
        String url=alipayFaceBean.getUrl();
        String certifyId=alipayFaceBean.getCertifyId();
        String rootnamefrom = alipayFaceBean.getRootnamefrom();
        if ( url==null || certifyId ==null ) {
            return ;
        } else {
            JSONObject params = new JSONObject();
            params.put("url", url);
            params.put("certifyId", certifyId);
            ICallback callback = new ICallback() {
                @Override
                public void onResponse(Map<String, String> response) {
                    AlipayFaceResponseBean alipayFaceResponseBean =  new Gson().fromJson(JSON.toJSONString(response),AlipayFaceResponseBean.class);

                    if(alipayFaceResponseBean.getResultStatus().equals("9000")){
                        AndroidCallH5Bean facetag = new AndroidCallH5Bean();
                        facetag.setBusinesstype("10");
                        facetag.setAlipayface_resultstatus(alipayFaceResponseBean.getResultStatus());
                        facetag.setAlipayface_result(alipayFaceResponseBean.getResultStr());
                        facetag.setAlipayface_rootname(rootnamefrom);
                        String faceresultjson = new Gson().toJson(facetag);
                        mWebView.loadUrl("javascript:androidCallH5(" + faceresultjson + ")");
                    }

                }
            };
            ServiceFactory.build().startService(this, params, callback);
        }
    }



    /**
     * Handles back-key events other than key-up itself unless isOther is set, by asking the page's
     * backListener what to do; otherwise it forces volume keys onto the media stream and, while
     * scanning is on, feeds key events to scanKeyManager.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && event.getAction()!=KeyEvent.ACTION_UP && !isOther ) { // 表示按返回键 时的操作
            // External pages matched in doSchemeJump: step back in WebView history when possible,
            // otherwise return to the home page through doSchemeJump.
            if(oldurlrootfrom){
                if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK)&& mWebView.canGoBack()) { // 表示按返回键 时的操作

                    mWebView.evaluateJavascript("javascript:backListener()", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {
                            // evaluateJavascript returns the result as JSON, so a page string
                            // comes back with its quotes, such as "\"homeclose\""; the bare values
                            // false, null and true lead to a history step, or to the home page
                            // when intelligentGuidance is set.
                            if ("false".equals(value) || "null".equals(value) || "true".equals(value)) {
                                if(intelligentGuidance){
                                    mWebView.loadUrl("https://health.portal.example/?ty=1#/homejkhd");
                                    intelligentGuidance = false;
                                }else{
                                    mWebView.goBack();
                                }
                            } else if ("\"homeclose\"".equals(value) || "\"homeclose\"" == value) {
                                // Double-press exit: a first press at t=10 000 ms with firstTime 0
                                // shows the toast and stores 10 000; a second press at 11 500 ms
                                // is within 2000 ms and sends the task to the background instead
                                // of finishing.
                                if (System.currentTimeMillis() - firstTime > 2000) {
                                    Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
                                    firstTime = System.currentTimeMillis();
                                } else {
                                    moveTaskToBack(true);
                                }
                            } else {
                                // Any other value is passed on raw; since it is still JSON-quoted,
                                // a reply of "\"FDSInt\"" becomes androidtccStatus("FDSInt").
                                mWebView.loadUrl("javascript:androidtccStatus(" + value + ")");
                            }
                        }
                    });


                } else {
                    // No history left on the external page, so the flag is cleared and the home
                    // page is loaded again through the normal routing.
                    oldurlrootfrom=false;
                    doSchemeJump("https://health.portal.example/?ty=1#/homejkhd", null);
                }
            }else {
                mWebView.evaluateJavascript("javascript:backListener()", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        // On other pages the values false, null and true do nothing; homeclose
                        // uses the same double-press exit, and anything else is handed to
                        // androidtccStatus.
                        if (!"false".equals(value) && !"null".equals(value) && !"true".equals(value)) {
                            if ("\"homeclose\"".equals(value) || "\"homeclose\"" == value) {
                                if (System.currentTimeMillis() - firstTime > 2000) {
                                    Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
                                    firstTime = System.currentTimeMillis();
                                } else {
                                    moveTaskToBack(true);
                                }
                            } else {
                                mWebView.loadUrl("javascript:androidtccStatus(" + value + ")");
                            }
                        }
                    }
                });
            }
            // Consumed on every back event that isn't key-up, so onKeyDown sees the back key only
            // while isOther is set.
            return true;
        }
        //设置音量控制键只能调节媒体音量
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Volume keys always adjust STREAM_MUSIC with the system volume UI shown.
        if(event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP)
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,AudioManager.ADJUST_RAISE,AudioManager.FLAG_SHOW_UI);
        if(event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN)
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,AudioManager.ADJUST_LOWER,AudioManager.FLAG_SHOW_UI);
        else {
            // While scanning is on, every key other than volume-down goes to scanKeyManager and is
            // consumed, so it never reaches the focused view.
            if (scanCodeListen) {
                scanKeyManager.analysisKeyEvent(event);
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Time of the last back press that showed the exit toast; shared by dispatchKeyEvent's page
     * replies and onKeyDown.
     */
    private long firstTime = 0;

    /**
     * Reached for the back key only while isOther is set (see dispatchKeyEvent); here a second
     * press within 2000 ms finishes the activity rather than moving it to the background.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //设置音量控制键只能调节媒体音量
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                //连按两次返回键退出程序
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (System.currentTimeMillis() - firstTime > 2000) {
                        Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
                        firstTime = System.currentTimeMillis();
                    } else {
                        finish();
                    }
                    return true;
                }
                // 非按下动作时按音量加处理
            case KeyEvent.KEYCODE_VOLUME_UP:
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,AudioManager.ADJUST_RAISE,AudioManager.FLAG_SHOW_UI);
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,AudioManager.ADJUST_LOWER,AudioManager.FLAG_SHOW_UI);
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }



    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Code 1 comes from onCallPermission; only the first result, read storage, is checked
            // before the update dialog opens.
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //读取SD卡权限申请成功，接下来如果有版本更新就进行下载
                    ShowDialog();
                } else {
                    Toast.makeText(this, "获取sd卡读写权限失败，请手动开启", Toast.LENGTH_SHORT).show();
                }
                break;
            case REQUEST_CODE_CHOOSEPIC:
                PermissionsUtils.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
                break;
            // REQUEST_CODE is the location request from getLocation; granting the first entry,
            // fine location, reruns it, and it then checks both permissions again.
            case REQUEST_CODE:
                //定位权限申请成功后再定位
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    getLocation();
                }
                break;
        }
    }


    /**
     * Builds the update dialog from the server data: the list shows data's entries, currentcode
     * shows the server version code and oldcode the installed one. It first stores the update flag
     * as true, so checkFirstLoad keeps routing to the agreement page until agree() clears it.
     */
    public void ShowDialog() {
        firstLoadUtil.SharedPreferencesUtil.getInstance(this).saveData(IS_UPDATE_FLAG,true);
        isUpdate = true;
        View view1 = View.inflate(this, R.layout.upappitem, null);
        String strVerName = "当前版本：" + BuildConfig.VERSION_NAME
                + " ,发现新版本：" + m_newVerName + " ,是否更新？";

        AlertDialog.Builder builer = new AlertDialog.Builder(this).setView(view1);
        ListView lv = view1.findViewById(R.id.lv);
        RelativeLayout rlmsg = view1.findViewById(R.id.ll_msg);
        TextView important_msg = view1.findViewById(R.id.tv_important_msg);
        TextView currentcode = view1.findViewById(R.id.currentcode);
        TextView oldcode = view1.findViewById(R.id.oldcode);
        currentcode.setText(m_newVerCode + "");
        oldcode.setText(BuildConfig.VERSION_CODE + "");
        TextView up = view1.findViewById(R.id.up);
        TextView yes = view1.findViewById(R.id.yes);
        lv.setAdapter(new UpappAdapter(data, this));
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                m_progressDlg.setTitle("正在下载");
                m_progressDlg.setMessage("请稍候...");
                m_progressDlg.setCanceledOnTouchOutside(false);
                // Uses m_progressDlg from initVariable and upAppDTO from the observer, passing the
                // download URL, the version name and the progress dialog to VersionUpdateUtil.
                VersionUpdateUtil.getInstances().doNewVersionUpdate(MainActivity.this,upAppDTO.getV_url().toString(),m_appNameStr,m_progressDlg);

            }
        });

        dialog = builer.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

    }

    //动态申请读写sd卡权限
    public void onCallPermission() {

        // On M and later the dialog opens only from onRequestPermissionsResult under code 1.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        } else { //低版本默认已同意，直接去更新
            ShowDialog();
        }
    }

    /**
     * Creates the horizontal, determinate progress dialog that ShowDialog's confirm button
     * configures and hands on; must run before that button is pressed.
     */
    private void initVariable(){
        m_mainHandler = new Handler();
        m_progressDlg = new ProgressDialog(this);
        m_progressDlg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        m_progressDlg.setIndeterminate(false);
    }

    /**
     * Compares the server version code with the installed one off the UI thread; onPostExecute,
     * back on the UI thread, starts the permission-then-dialog chain. Example: server 12 and
     * installed 11 give true; equal codes give false and nothing is shown.
     */
    class checkNewestVersionAsyncTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            if(  m_newVerCode > BuildConfig.VERSION_CODE ) {//判断是不是最新版本
                return true;
            } else{
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if(result){
                ViewGroup vg = (ViewGroup)MainActivity.this.findViewById(android.R.id.content).getRootView();
                 MainActivity.this.onCallPermission();
            }

            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    private void setCostomMsg(String msg){
        if(null != msgText){
            msgText.setText(msg);
            msgText.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Receives plain string events on the main thread: network changes toggle the no-network
     * dialog, and the codes 22, 44 and 11 drive page routes through androidtccStatus.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getEventUser(String event){
        switch (event)
        {
            //切换到正常网络状态
            case "networkNormal":
                noNetwrokHide();
                break;
            case "noNetwork":
                noNetwrokShow();
                break;
            case "22":
                // Starts this activity again when the named activity heads the top task.
                if(isForeground(this,"com.altelio.jkhd_hzydd_test.MainActivity")){

                    Intent i = new Intent(this, MainActivity.class);
                    startActivity(i);
                }
                // Takes the text after the last full-width comma; with no such comma lastIndexOf
                // gives -1, plus one is 0, and the whole message is compared. Three fixed
                // sentences select the UFSysTidings route, anything else SYStidings.
                Integer lastCommaIndex = messageBean.getMsgcontent().lastIndexOf("，")+1;
                String msgContent = messageBean.getMsgcontent().substring(lastCommaIndex,messageBean.getMsgcontent().length());
                if(msgContent.equals("感谢使用芊益医生平台服务") || msgContent.equals("请留意医生发送的消息及平台短信。")|| msgContent.equals("请在应用中“咨询”页面与医生进行交流。")){
                    mWebView.loadUrl("javascript:androidtccStatus('UFSysTidings')");
                }else{
                    mWebView.loadUrl("javascript:androidtccStatus('SYStidings')");
                }
                break;
            case "44":
                onChat=false;
                if(backRouter.equals("")){
                    mWebView.loadUrl("javascript:androidtccStatus('homejkhd')");
                }else{
                    mWebView.loadUrl("javascript:androidtccStatus('"+backRouter+"')");
                    backRouter = "";
                }
                break;
            // Notifies the page with FDSInt and then finishes the activity.
            case "11":
                mWebView.loadUrl("javascript:androidtccStatus('FDSInt')");
                finish();
                break;
        }

    }


    /**
     * 跳转协议处理
     *
     * @param jumpUrl
     * @param extraToken
     */
    public void doSchemeJump(String jumpUrl, Map<String, String> extraToken) {
        // Resets oldurlrootfrom on every call and sets it again only for http(s) links to the
        // listed external hosts or paths, such as a link whose path is /zzzs/. Other http(s) links
        // go to loadUrl unflagged, non-http schemes to a browser intent, and a URL without a
        // scheme throws on scheme.equals, which the catch swallows.
        oldurlrootfrom=false;
        try {
            if (!TextUtils.isEmpty(jumpUrl)) {
                Uri uri = Uri.parse(jumpUrl);
                String scheme = uri.getScheme();
                String path = uri.getPath();
                if (scheme.equals("http") || scheme.equals("https")) {
                    if(jumpUrl.contains("https://bd.portal.example")|| jumpUrl.contains("https://i.xikang.com/phyexam/")|| jumpUrl.contains("https://mp.weixin.qq.com/") || path.equals("/handanTestAssistant/") || path.equals("/zzzs/") || path.contains("/hsa-seed/")){
                        oldurlrootfrom=true;
                    }
                    loadUrl(jumpUrl, uri, extraToken);
                }else {
                    openBrowser(jumpUrl);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Decides where an http(s) link opens: as an intent from its scheme parameter, in a browser,
     * or in this WebView with the given headers.
     */
    private void loadUrl(String url, Uri uri, Map<String, String> token) {
        // 获取intent参数
        Bundle extras = parseExtras(uri);
        // extras传递成功
        if (extras != null && extras.containsKey("scheme")) {
            // A scheme query parameter with the tested prefix is URL-decoded and launched as an
            // intent instead of loading the page itself.
            String schemeUrl = extras.getString("scheme");
            // 传递scheme
            if (schemeUrl != null && schemeUrl.startsWith("alipays")) {
                String decodeUrl = URLDecoder.decode(schemeUrl);
                // 打开支付宝scheme页面
                try {
                    // A failed launch falls back to a browser and closes this activity.
                    open(decodeUrl);
                } catch (Exception e) {
                    e.printStackTrace();
                    openBrowser(url);
                    finish();
                }
                return;
            }
        }

        // 未显示返回按钮时，其他网站用浏览器打开，不给它们android接口
        if (!isOther && !oldurlrootfrom && !isPortal(url) && !"wx.tenpay.com".equals(uri.getHost())) {
            // Example: with isOther and oldurlrootfrom false, a link to another host opens in a
            // browser, while a portal link, the one extra host, or a link flagged by doSchemeJump
            // loads here.
            openBrowser(url);
            return;
        }
        mWebView.loadUrl(url, token);
    }

    //本平台的页面
    private static boolean isPortal(String url) {
        // Compares the exact host, so subdomains and URLs without a host give false.
        return "health.portal.example".equals(Uri.parse(url).getHost());
    }

    /**
     * 解析intent传递的参数
     *
     * @param data H5页面传过来的
     * @return
     */
    public static Bundle parseExtras(Uri data) {
        // Copies each query parameter into a Bundle, using the first value of a repeated key, and
        // returns null rather than an empty Bundle when the URI has no query. Example:
        // ?scheme=x&a=1 gives {scheme=x, a=1}.
        Bundle bundle = null;
        for (String key : data.getQueryParameterNames()) {
            String value = data.getQueryParameter(key);
            if (bundle == null) {
                bundle = new Bundle();
            }
            bundle.putString(key, value);
        }
        return bundle;
    }


    /**
     * ActivityNotFoundException when nothing handles the URL is caught and only printed.
     */
    private void openBrowser(String url) {
        try {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses an intent: URI and narrows it: the BROWSABLE category, cleared component and selector
     * and stripped URI grant flags limit what the page-supplied URI can launch or grant. A
     * URISyntaxException propagates to loadUrl's catch.
     */
    private void open(String url) throws URISyntaxException {
        Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setComponent(null);
        intent.setSelector(null);
        intent.setFlags(intent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
        startActivity(intent);
    }


    /**
     * True only when fastjson parses the whole content as a JSON object; any parse exception means
     * plain text.
     */
    protected boolean isJson(String content) {
        try {
            JSONObject.parseObject(content);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 扫码功能,
     * javascript:scanQRCode()
     */
    @JavascriptInterface
    public void scanQRCode() {
        //创建intent
        Intent intent = new Intent(MainActivity.this, CaptureActivity.class);
        //启动 Activity 并带回结果
        startActivityForResult(intent, REQUEST_CODE);
    }



    /**
     * Dispatches by request code for the QR scanner and takePhoto, and separately by result code
     * for the picture activity's answers; the checks are independent, so more than one block can
     * run for a single result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // QR results: result_type 1 carries the decoded text, 2 a decoding failure.
        if (requestCode == REQUEST_CODE && data != null) {
            Bundle extras = data.getExtras();
            //头部数据
            if (extras == null) {
                return;
            }
            if (extras.getInt("result_type") == 1) {
                //传过来
                String result = extras.getString("result_string");
                boolean hasJson = isJson(result);
                AndroidCallH5Bean jsoncontent = new AndroidCallH5Bean();
                // A JSON payload has ssf181 copied as an integer and ssf182 and ssf204 as strings;
                // plain text goes into qrcode_info, so scanning abc sends androidCallH5 a bean
                // with qrcode_info abc and businesstype 2.
                if(hasJson){
                    com.alibaba.fastjson.JSONObject jsonresult = JSONObject.parseObject(result);
                    jsoncontent.setSsf181(jsonresult.getInteger("ssf181"));
                    jsoncontent.setSsf182(jsonresult.getString("ssf182"));
                    jsoncontent.setSsf204(jsonresult.getString("ssf204"));
                }else{
                    jsoncontent.setQrcode_info(result);
                }

                jsoncontent.setBusinesstype("2");
                String jsonparams = new Gson().toJson(jsoncontent);
                mWebView.loadUrl("javascript:androidCallH5(" + jsonparams + ")");
            } else if (extras.getInt("result_type") == 2) {
                Toast.makeText(this, "解析二维码失败", Toast.LENGTH_LONG).show();
            }
        }

        // Answer for takePhoto's chooser, given to whichever pending callback exists.
        if (requestCode == REQUEST_CODE_CHOOSEPIC) {
            if (mUploadCallbackBelow != null) {        //这里就需要根据情况为我们如果取消了选择做的处理 看是否把已经初始化的回调置为null
                chooseBelow(resultCode, data);
            } else if (mUploadCallbackAboveL != null) {
                chooseAbove(resultCode, data);
            } else {
                Toast.makeText(this, "发生错误", Toast.LENGTH_SHORT).show();
            }
        }

        // These two checks look at the result code, so an activity that returns
        // REQUEST_CODE_CHOOSEPIC or REQUEST_CODE_CHOOSEPIC1 as its result answers the pending
        // chooser whatever request code started it, such as the picker started by selectPicture.
        if (resultCode == REQUEST_CODE_CHOOSEPIC) {
            if (mUploadCallbackBelow != null) {
                chooseBelow(Activity.RESULT_OK, data);
            } else if (mUploadCallbackAboveL != null) {
                Log.e("FileChooser", "返回调用方法--chooseAbove开始");
                chooseAbove(Activity.RESULT_OK, data);
            } else {
                Toast.makeText(this, "发生错误", Toast.LENGTH_SHORT).show();
            }

        }

        // This result brings the file as an imageUri extra string; passing null data makes
        // chooseBelow or chooseAbove use it. Without data, the pending callback is answered with
        // null, as for a cancel.
        if (resultCode == REQUEST_CODE_CHOOSEPIC1) {
            if (data != null) {
//              从上个Activity拿到数据
                imageUri = Uri.parse(data.getStringExtra("imageUri"));

                if (mUploadCallbackBelow != null) {
                    chooseBelow(Activity.RESULT_OK, null);
                } else if (mUploadCallbackAboveL != null) {
                    Log.e("FileChooser", "返回调用方法--chooseAbove开始");
                    chooseAbove(Activity.RESULT_OK, null);
                } else {
                    Toast.makeText(this, "发生错误", Toast.LENGTH_SHORT).show();
                }
            } else {
                if (mUploadCallbackBelow != null) {
                    mUploadCallbackBelow.onReceiveValue(null);
                } else if (mUploadCallbackAboveL != null) {
                    mUploadCallbackAboveL.onReceiveValue(null);
                }
            }
        }


    }

    /**
     * Answers the single-Uri callback: on RESULT_OK the intent's Uri if present, imageUri when the
     * intent itself is missing, null otherwise; the media scan for imageUri runs first. Nulling
     * the field afterwards lets the next chooser request be stored.
     */
    private void chooseBelow(int resultCode, Intent data) {
        Log.e("FileChooser", "返回调用方法--chooseBelow");
        if (Activity.RESULT_OK == resultCode) {
            updatePhotos();
//            通过intent不一定能拿到图片路径我们就去拿相机保存的那个图片Uri
            if (data != null) {
                Uri result = data.getData();
                if (result != null) {
                    Log.e("FileChooser", "系统返回URI：" + result.toString());
                    mUploadCallbackBelow.onReceiveValue(result);
                } else {
                    mUploadCallbackBelow.onReceiveValue(null);
                }
            } else {
                Log.e("FileChooser", "自定义结果：" + imageUri.toString());
                mUploadCallbackBelow.onReceiveValue(imageUri);
            }
        } else {
            mUploadCallbackBelow.onReceiveValue(null);
        }
        mUploadCallbackBelow = null;
    }

    /**
     * Array form of chooseBelow for onShowFileChooser: the chosen Uri or imageUri is wrapped in a
     * one-element array, and a cancel or a missing Uri answers null.
     */
    private void chooseAbove(int resultCode, Intent data) {
        Log.e("FileChooser", "返回调用方法--chooseAbove");

        Log.e("FileChooser", "返回调用方法--chooseAbove");
//        返回了图片
        if (Activity.RESULT_OK == resultCode) {
            Log.e("FileChooser", "返回调用方法--chooseAbove没错");
//          拿到对应图片的Uri
            updatePhotos();
            if (data != null) {
                Uri result = data.getData();
                if (result != null) {
                    Uri[] results = new Uri[]{result};
                    for (Uri uri : results) {
                        Log.e("FileChooser", "系统返回URI：" + uri.toString());
                    }
                    mUploadCallbackAboveL.onReceiveValue(results);
                } else {
                    mUploadCallbackAboveL.onReceiveValue(null);
                }
            } else {
                Log.e("FileChooser", "自定义结果：" + imageUri.toString());
                Uri[] results = new Uri[]{imageUri};
                mUploadCallbackAboveL.onReceiveValue(results);
            }
        } else {
            Log.e("FileChooser", "返回调用方法--chooseAbove出错");
            mUploadCallbackAboveL.onReceiveValue(null);
        }
        mUploadCallbackAboveL = null;
    }

    /**
     * Asks the media scanner to index imageUri so a freshly taken photo shows up in galleries.
     */
    private void updatePhotos() {
        Intent updateIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        updateIntent.setData(imageUri);
        this.sendBroadcast(updateIntent);
    }

    /**
     * Sends the best last known location to reciveFromAn and then starts GPS updates. Both fine
     * and coarse permission are needed; if either is missing it requests them under REQUEST_CODE
     * and returns, and onRequestPermissionsResult calls it again.
     */
    @JavascriptInterface
    public void getLocation() {
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        //获取所有可用的位置提供器
        List<String> providers = locationManager.getProviders(true);
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_CODE);
            return;
        }
        String locationProvider;
        // GPS is preferred over network; with neither enabled it returns without answering the
        // page.
        if (providers.contains(LocationManager.GPS_PROVIDER)) {
            //如果是GPS
            locationProvider = LocationManager.GPS_PROVIDER;
        } else if (providers.contains(LocationManager.NETWORK_PROVIDER)) {

            //如果是Network
            Log.d(TAG, "如果是GPS定位");
            locationProvider = LocationManager.NETWORK_PROVIDER;
        } else {
            return;
        }

        Location location = locationManager.getLastKnownLocation(locationProvider);
        // Fallback when the chosen provider has no fix: look at every enabled provider and keep
        // the smallest accuracy radius. Example: GPS none, network 30 m, passive 15 m gives the
        // passive fix.
        if (location == null) {
            locationManager.getProviders(true);
            Location location1 = null;
            for (String provider : providers) {
                Location l = locationManager.getLastKnownLocation(provider);
                if (l == null) {
                    continue;
                }
                if (location1 == null || l.getAccuracy() < location1.getAccuracy()) {
                    // 取精度最高的位置
                    location1 = l;
                }
            }
            location = location1;
        }
        // With no known fix, the page gets no reply from this call.
        if (location != null) {
            AndroidCallH5Bean jsoncontent = new AndroidCallH5Bean();
            jsoncontent.setbusinesstype("8");
            jsoncontent.setlongitude(location.getLongitude());
            jsoncontent.setlatitude(location.getLatitude());
            final String jsonparams = new Gson().toJson(jsoncontent);
            mWebView.post(new Runnable() {
                @Override
                public void run() {
                    mWebView.loadUrl("javascript:reciveFromAn(" + jsonparams + ")");
                }
            });
        }
        // Removing the previous listener first keeps at most one registration; the new one removes
        // itself on its first fix and onDestroy removes any left.
        if (locationListener != null) {
            locationManager.removeUpdates(locationListener);
        }
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener = new LocationListener() {
            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
                Toast.makeText(MainActivity.this, "请打开Gps", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onLocationChanged(Location location) {
                locationManager.removeUpdates(this);
            }
        });

    }

    //选择图片
    @JavascriptInterface
    public void selectPicture() {
        // Opens ChoosePicPopWindow under READ_CARD; its answer comes back through the result-code
        // branches of onActivityResult.
        Intent intent = new Intent(this, ChoosePicPopWindow.class);
        startActivityForResult(intent, READ_CARD);
    }
    //获取版本信息
    @JavascriptInterface
    public void getVersionName(){
        // Posted because bridge calls arrive off the UI thread; the version name goes inside a
        // single-quoted JavaScript string.
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                mWebView.loadUrl("javascript:versionInfo('" + BuildConfig.VERSION_NAME + "')");
            }
        });
    }

    /**
     * "0" turns scanner capture on and any other value turns it off; a null type throws on equals.
     */
    @JavascriptInterface
    public void openScanCode(String type) {

        if(type.equals("0")){
            scanCodeListen = true;
        }else{
            scanCodeListen = false;
        }
    }

    /**
     * Marks the current page as the return target and shows the draggable return button; isOther
     * stays true until the button is tapped or hideImg runs, keeping loadUrl and the back key in
     * their isOther behaviour meanwhile.
     */
    @JavascriptInterface
    public void jumpMB(){
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                isOther = true;
                String url = mWebView.getUrl();
                jumpUrl = url;
                dragImg.setVisibility(View.VISIBLE);
                // The click clears isOther, hides the button and reloads jumpUrl on the UI thread.
                FloatDragView.addFloatDragView(dragImg,MainActivity.this,mRootView, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                isOther = false;
                                dragImg.setVisibility(View.GONE);
                                mWebView.loadUrl(jumpUrl);
                            }
                        });
                    }

                });

            }
        });
    }

    /**
     * Like jumpMB, but the return target is the given URL, stored before the post.
     */
    @JavascriptInterface
    public void specifyJump(String url){
        jumpUrl = url;
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                isOther = true;
                dragImg.setVisibility(View.VISIBLE);
                FloatDragView.addFloatDragView(dragImg,MainActivity.this,mRootView, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                isOther = false;
                                dragImg.setVisibility(View.GONE);
                                mWebView.loadUrl(jumpUrl);
                            }
                        });
                    }

                });

            }
        });
    }
    /**
     * Hides the button and clears isOther without navigating.
     */
    @JavascriptInterface
    public void hideImg(){
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                isOther = false;
                dragImg.setVisibility(View.GONE);
            }
        });
    }
    //要实现直接返回到桌面使用moveTaskToBack(true)：退出应用直接调用finish()
    @JavascriptInterface
    public void exitApp(){
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                moveTaskToBack(true);
            }
        });

    }

    /**
     * Records consent: on M and later it asks for any listed permission not yet granted, then
     * stores both first-start flags as false and routes the page home. The preference writes are
     * posted regardless of the permission outcome.
     */
    @JavascriptInterface
    public void agree(){
        //权限检测
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //获取权限容错-app权限设置里，当app所需权限被关闭
            for (int i = 0; i < permissions.length; i++) {
                if (ContextCompat.checkSelfPermission(getApplicationContext(), permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                    permissionsList.add(permissions[i]);
                }
            }
            if (permissionsList.size()!=0){
                //进行权限请求
                String[] permissionArray = permissionsList.toArray(new String[permissionsList.size()]);
                PermissionsUtils.IPermissionsResult  iPermissionsResult1 = new PermissionsUtils.IPermissionsResult() {
                    @Override
                    public void forbitPermissons() {
                        Toast.makeText(MainActivity.this, "您没有允许部分权限，可能会导致部分功能不能正常使用，如需正常使用  请允许权限", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void passPermissons() {


                    }
                };
                PermissionsUtils.getInstance().chekPermissions(this, permissions, iPermissionsResult1);
            }
        }
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                firstLoadUtil.SharedPreferencesUtil.getInstance(MainActivity.this).saveData(IS_FIRST_START,false);
                firstLoadUtil.SharedPreferencesUtil.getInstance(MainActivity.this).saveData(IS_UPDATE_FLAG,false);
                isFirst = false;
                isUpdate = false;
                mWebView.loadUrl("javascript:androidtccStatus('homejkhd')");
            }
        });

    }

    /**
     * Routes to the agreement page while either flag is set; otherwise the page gets no reply.
     */
    @JavascriptInterface
    public void checkFirstLoad(){
        mWebView.post(new Runnable() {
            @Override
            public void run() {
               if (isFirst ||isUpdate){
                   mWebView.loadUrl("javascript:androidtccStatus('JKHDAgreement')");
               }
            }
        });
    }

    /**
     * Passes the page's JSON string unchanged to ThirdActivity as the uri extra.
     */
    @JavascriptInterface
    public void androidYyxSrc(String json){
        Intent intent = new Intent(this,ThirdActivity.class);
        intent.putExtra("uri",json);
        startActivity(intent);
    }

    /**
     * Creates the dialog only when none exists, so repeated error or noNetwork events don't stack;
     * setting isOther while it shows sends back presses past the page handling in
     * dispatchKeyEvent.
     */
    public void noNetwrokShow(){
        if (noNetwrokDialog == null){
            noNetwrokDialog = new AlertDialog.Builder(this).show();
            noNetwrokDialog.setCancelable(false);
            noNetwrokDialog.show();
            Window window = noNetwrokDialog.getWindow();
            window.getDecorView().setPadding(0, 0, 0, 0);//去掉样式
            window.getDecorView().setBackgroundResource(0);//去背景
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(layoutParams);//设置大小
            isOther = true;
        }
    }

    /**
     * Acts only while the dialog is showing: it restores the page, then dismisses the dialog and
     * clears isOther.
     */
    public void noNetwrokHide(){
        if (noNetwrokDialog != null){
            if (noNetwrokDialog.isShowing()){
                // Examples: a URL ending in ?ty=1 reloads the home page; for one ending in
                // #/SYStidings the query doesn't match, so the text after the last slash,
                // SYStidings, goes to androidtccStatus. With no ? in the URL, lastIndexOf gives -1
                // and the whole URL is compared.
                String query = mWebView.getUrl().substring(mWebView.getUrl().lastIndexOf("?")+1);
                if(query.equals("ty=1")){
                    mWebView.post(new LoadHomeRunnable(this));
                }else{
                    String router = mWebView.getUrl().substring(mWebView.getUrl().lastIndexOf("/")+1);
                    mWebView.loadUrl("javascript:androidtccStatus('"+router+"')");
                }
                noNetwrokDialog.dismiss();
                noNetwrokDialog = null;
                isOther = false;
            }
        }
    }

    /**
     * getDefaultAdapter returns null on hardware without Bluetooth; searchCheck then returns
     * early.
     */
    public void initMDElement() {

        devices = new ArrayList<BluetoothDevice>();

        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

    }

    /**
     * Reports Bluetooth readiness to showSelectEquipment and starts an LE scan when possible:
     * noSupport without BLE, noShow when the adapter can't be switched on, show when it was
     * already on.
     */
    @JavascriptInterface
    public void searchCheck() {
        if(mBluetoothAdapter == null){
            return;
        }
        // 检测当前设备是否支持低功耗蓝牙
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            mWebView.post(new Runnable() {
                @Override
                public void run() {
                    mWebView.loadUrl("javascript:showSelectEquipment('noSupport')");
                }
            });
        } else {
            // 检测蓝牙是否开启
            if (!mBluetoothAdapter.isEnabled()) {
                // enable() only starts switching the adapter on, so isEnabled() can still be false
                // right after it; then the page gets noShow and no scan starts. If both checks
                // pass, the scan starts without a show message.
                if((! mBluetoothAdapter.enable()) || ! mBluetoothAdapter.isEnabled() ){
                    mWebView.post(new Runnable() {
                        @Override
                        public void run() {
                            mWebView.loadUrl("javascript:showSelectEquipment('noShow')");
                        }
                    });
                    return;
                }
            } else {
                mWebView.post(new Runnable() {
                    @Override
                    public void run() {
                        mWebView.loadUrl("javascript:showSelectEquipment('show')");
                    }
                });
            }
            // scanBleDevice already clears devices; the second clear leaves the list empty until
            // the callback adds matches.
            scanBleDevice(true);
            devices.clear();
        }
    }
    /**
     * Stopping needs the same callback instance that started the scan, which is why
     * mLeScanCallback is a field.
     */
    @JavascriptInterface
    public void endSearch() {
        mBluetoothAdapter.stopLeScan(mLeScanCallback);
        if(mBluetoothAdapter.isDiscovering()) {
            mBluetoothAdapter.cancelDiscovery();
        }
        mScanning = false;
    }
    // 添加前检查重复
    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        // Filters scan results on the UI thread: a device is kept if its name equals deviceName,
        // or starts with the tested prefix and its hex dump contains the tested pattern. Each new
        // match triggers refresh.
        @Override
        public void onLeScan(final BluetoothDevice device, int rssi, final byte[] scanRecord) {
            scanRecordInfo = scanRecord;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String output = "";
                    // Hex digits are not zero-padded: bytes 0x05 and 0xA8 give 5a8, not 05a8, and
                    // the pattern match runs against this unpadded text.
                    for (int i = 0; i < scanRecord.length; i++) {
                        output += Integer.toHexString(scanRecord[i] & 0xFF);
                    }
                        String name = device.getName();
                        if (name != null && (deviceName.equals(name) || (name.startsWith("eFM60") && output.contains("ffa8111021")))) {

                            // BluetoothDevice equality is by address, so repeat advertisements of
                            // one device are not added twice.
                            if(!devices.contains(device)) {
                                devices.add(device);
                                refresh();
                            }
                        }
                }
            });
        }
    };

    /**
     * Starting clears the list first; mScanning lets onDestroy stop a running scan.
     */
    private void scanBleDevice(final boolean enable) {
        if (enable) {
            devices.clear();
            mBluetoothAdapter.startLeScan(mLeScanCallback);
            mScanning = true;
        } else {
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
            if(mBluetoothAdapter.isDiscovering()) {
                mBluetoothAdapter.cancelDiscovery();
            }
            mScanning = false;
        }
    }
    //时间转换
    String getTimeStr() {
        // Timestamp with milliseconds after a colon, such as 08:15:30:042.
        Date date = new Date();//获取当前时间
        Log.i("md", "时间time为： " +date.toString());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
        return sdf.format(date);
    }
    //接收胎心仪数据
    void setResN(Byte res) throws JSONException {
        if(isStart) {
                // & 0xFF reads the byte as unsigned: byte -116 becomes 140. Each record is a JSON
                // object string with an empty contractions field.
                String rate = String.valueOf(res & 0xFF) ;
                String record = "{\"time\":\"" + getTimeStr() + "\",\"rate\":\"" + rate + "\",\"contractions\":\"" + "" + "\"}";
            dataList.add(record);
        }
    }
    //开始记录
    @JavascriptInterface
    public void startRecord(){
        // A fresh list drops any earlier recording; readings count only from here on.
        dataList = new ArrayList<>();
        isStart = true;
    }
    //结束并返回数据
    @JavascriptInterface
    public void endRecord(){
        isStart = false;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // List.toString joins the records with ", " inside brackets, which yields a JSON
                // array; it is wrapped in single quotes, which the records' double quotes don't
                // end.
                mWebView.loadUrl("javascript:getRecord('"+dataList.toString()+"')");
            }
        });

    }
    //选择连接
    @JavascriptInterface
    public void connect(int position){
        // Connects to the scanned device at position; an out-of-range position does nothing. The
        // counter reset makes the first measuredValue come with the sixth reading. A name equal to
        // the tested model string uses a direct GATT link, any other binds BLEBluetoothService,
        // and either way a previously bound service is released first.
        fetalHeartApparatus = 0;
        if(mBluetoothAdapter.isDiscovering()) {
            endSearch();
        }
        if(devices.size()>position){
            fetalHeartRateType = devices.get(position).getName();
            if(fetalHeartRateType.equals("MD1000AF4")){
                unbindBluerService();
                connect(devices.get(position));

            }else{
                unbindBluerService();
                connectedDevice = devices.get(position);
                // The device is stored before binding because onServiceConnected hands
                // connectedDevice to the service.
                bindService(new Intent(MainActivity.this, BLEBluetoothService.class), mSCon, Context.BIND_AUTO_CREATE);
            }
        }
    }

    /**
     * Unbinds only when the service was connected; exceptions from unbindService are printed and
     * ignored.
     */
    private void unbindBluerService(){
        try {
            if (mBluetoothBaseService != null) {
                unbindService(mSCon);
                mBluetoothBaseService = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //emfm60接收胎心仪数据
    public void setResN2(Integer result) throws JSONException {
        if (isStart) {
            String rate = result.toString();
            String record = "{\"time\":\"" + getTimeStr() + "\",\"rate\":\"" + rate + "\",\"contractions\":\"" + "" + "\"}";
            dataList.add(record);
        }
    }

    /**
     * With no device it falls back to classic discovery and returns false; otherwise it opens a
     * GATT connection without auto-connect, whose events arrive in mGattCallback.
     */
    private boolean connect(BluetoothDevice bluetoothDevice) {
        if (bluetoothDevice == null) {
            mBluetoothAdapter.startDiscovery();
            mScanning = true;
            return false;
        }
        connectedDevice = bluetoothDevice;
        mGatt = bluetoothDevice.connectGatt(this, false, mGattCallback);
        return true;
    }



    //重新搜索
    public void reconnectDevice() {
        // Reconnects only when no GATT object exists; a null connectedDevice makes connect start
        // discovery instead.
        if (mGatt == null) {
            connect(connectedDevice);
            Toast.makeText(this, "开始搜索连接设备", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, "设备已连接", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Runs on a Bluetooth binder thread, so every WebView call inside it is moved to the UI
     * thread.
     */
    private BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, int status, int newState) {
            super.onConnectionStateChange(gatt, status, newState);
            // On a successful status, code 0 with name and address is sent when the link comes up
            // and service discovery starts; any other new state closes the GATT and sends code -3.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                //连接成功
                if (newState == BluetoothGatt.STATE_CONNECTED) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            String status = "{\"name\":\"" + connectedDevice.getName()+"\",\"address\":\"" + connectedDevice.getAddress()+ "\",\"code\":\"" + 0+ "\"}";
                            mWebView.loadUrl("javascript:connectionStatus('" + status + "')");
                        }
                    });
                    gatt.discoverServices();
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            String status = "{\"name\":\"\",\"address\":\"\",\"code\":\"" + -3+ "\"}";
                            mWebView.loadUrl("javascript:connectionStatus('" + status + "')");
                            connectedDevice = null;
                        }
                    });
                    mGatt.close();
                    mGatt = null;
                }
            } else if (newState == BluetoothGatt.STATE_DISCONNECTED){
                // On a failed status only a disconnect is handled: the GATT is released and the
                // page gets code -3; a failed status with any other state is ignored.
                mGatt.disconnect();
                mGatt.close();
                mGatt = null;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String status = "{\"name\":\"\",\"address\":\"\",\"code\":\"" + -3+ "\"}";
                        mWebView.loadUrl("javascript:connectionStatus('" + status + "')");
                    }
                });
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);
            mGattServices = gatt.getServices();

            // Notifications can be enabled only here, once discovery has made the characteristics
            // known.
            displayGattServices(mGattServices);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);
            //获取接收的数据
            final byte[] data = characteristic.getValue();
            // Only packets longer than five bytes are read; the reading is the byte at index 5.
            if (data.length > 5) {
                // Throttle: with the counter reset to 0 in connect(int), packets 1 to 5 only
                // count; packet 6 finds it at 5, resets it and pushes to measuredValue, and every
                // fifth packet after that does the same. Every packet, pushed or not, goes to
                // setResN.
                if(fetalHeartApparatus > 4 ){
                    fetalHeartApparatus = 0;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                mWebView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        mWebView.loadUrl("javascript:measuredValue('"+(data[5] & 0xFF) + "')");
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                }
                fetalHeartApparatus++;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            setResN(data[5]);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {

            super.onCharacteristicWrite(gatt, characteristic, status);

        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicRead(gatt, characteristic, status);
            byte[] value = characteristic.getValue();
            if (value.length > 5) {
                byte firstByte = value[0];
            }

        }
    };

    //连接成功就匹配的UUID
    private void displayGattServices(List<BluetoothGattService> gattServices) {
        // For the service matching Service_UUID, turns on notifications for the Notice_UUID
        // characteristic: locally via setCharacteristicNotification and on the device by writing
        // ENABLE_NOTIFICATION_VALUE to each descriptor; without the descriptor write the device
        // sends no onCharacteristicChanged updates.
        if (gattServices == null) return;
        for (BluetoothGattService gattService : gattServices) {
            if (gattService.getUuid().equals(UUID.fromString(Service_UUID))) {
                List<BluetoothGattCharacteristic> gattCharacteristics = gattService.getCharacteristics();
                for (final BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
                    if (gattCharacteristic.getUuid().toString().equalsIgnoreCase(Notice_UUID)) {
                        mCharacteristic = gattCharacteristic;
                        if(mGatt.setCharacteristicNotification(mCharacteristic,true)) {
                            List<BluetoothGattDescriptor> descriptors = mCharacteristic.getDescriptors();
                            if(descriptors!=null && descriptors.size()>0) {
                                for (BluetoothGattDescriptor descriptor : descriptors) {
                                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                                    mGatt.writeDescriptor(descriptor);
                                }
                            }
                        }
                    }
                }
            }
        }
    }
    //断开连接
    @JavascriptInterface
    public void disconnectDevice(){
        // Only asks the GATT to disconnect; closing and nulling happen in onConnectionStateChange
        // when the disconnected state arrives.
        unbindBluerService();
        if(mGatt != null){
            mGatt.disconnect();
        }
        if(mBluetoothAdapter.isDiscovering()) {
            mBluetoothAdapter.cancelDiscovery();
        }
        devices.clear();
        if(connectedDevice != null) {
            connectedDevice = null;
        }
    }
    //设备刷新
    @JavascriptInterface
    public void refresh(){
        // Builds the device list by hand as a JSON array, such as
        // [{"name":"A","address":"X"},{"name":"B","address":"Y"}] for two devices, with commas
        // only between entries and [] for an empty list.
        String items = "";
        for (int i = 0; i < devices.size(); i++) {
            items += "{\"name\":\"" + devices.get(i).getName()
                    + "\",\"address\":\"" + devices.get(i).getAddress()
                    + "\"}";
            if(i != devices.size()-1){
                items += ",";
            }
        }
        final String deviceList = "[" + items + "]";
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mWebView.loadUrl("javascript:getDeviceList('" + deviceList + "')");
            }
        });
    }
    /**
     * Receives events from BLEBluetoothService: status 0 is reported as code 0 and -1 as code -3,
     * other statuses are ignored; readings follow the same one-in-five throttle and recording as
     * the GATT path, sharing its counter.
     */
    BluetoothBaseService.Callback mCallback = new BluetoothBaseService.Callback() {

        @Override
        public void dispServiceStatus(String status) {
            if (status != null) {
                if (status.equals("0")) {
                  runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            String status = "{\"name\":\"" + connectedDevice.getName()+"\",\"address\":\"" + connectedDevice.getAddress()+ "\",\"code\":\"" + 0+ "\"}";
                            mWebView.loadUrl("javascript:connectionStatus('" + status + "')");
                        }
                    });
                } else if (status.equals("-1")) {
                  runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            String status = "{\"name\":\"" + connectedDevice.getName()+"\",\"address\":\"" + connectedDevice.getAddress()+ "\",\"code\":\"" + -3+ "\"}";
                            mWebView.loadUrl("javascript:connectionStatus('" + status + "')");
                        }
                    });
                }
            }
        }

        @Override
        public void dispInfor(String info) {
        }

        @Override
        public void dispData(FhrData fhrData) {
            final Integer fhr = fhrData.fhr1;
            if(fetalHeartApparatus > 4 ){
                fetalHeartApparatus = 0;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            mWebView.post(new Runnable() {
                                @Override
                                public void run() {
                                    mWebView.loadUrl("javascript:measuredValue('"+String.valueOf(fhr)+"')");
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

            }
            fetalHeartApparatus++;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        setResN2(fhr);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    };

    /**
     * The service gets the device before start() and the callback after it.
     */
    private ServiceConnection mSCon = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mBluetoothBaseService = ((BLEBluetoothService.BluetoothBinder) service).getService();
            mBluetoothBaseService.setBluetoothDevice(connectedDevice);
            mBluetoothBaseService.start();
            mBluetoothBaseService.setCallback(mCallback);
        }
        @Override
        public void onServiceDisconnected(ComponentName name) {
            mBluetoothBaseService = null;
        }
    };

}
