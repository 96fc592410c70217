/*
 * Shows a single WebView on a url stored under "h5Url", with JavaScript, DOM storage and
 * geolocation enabled and a loading dialog tied to page progress. Links containing ".apk" or not
 * starting with "http" leave the WebView for the system. When the stored url itself contains
 * ".apk", it is also handed to UpdateService for download, after asking for storage permission if
 * needed. Image uploads requested by the page go through a system chooser whose result comes back
 * in onActivityResult.
 */
package com.ralroza.android.dkdq.view;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ralroza.android.dkdq.R;
import com.ralroza.android.dkdq.base.BaseActivity;
import com.ralroza.android.dkdq.base.MyApplication;
import com.ralroza.android.dkdq.myview.LoadingDialog;
import com.ralroza.android.dkdq.service.UpdateService;
import com.ralroza.android.dkdq.util.SpUtils;
import com.ralroza.android.dkdq.util.ToastUtils;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionNo;
import com.yanzhenjie.permission.PermissionYes;

import java.util.List;

/*
 * H5首页
 */
public class MainWebActivity extends BaseActivity {

    private WebView webView;
    private String url;
    /**
     * Single-Uri upload callback; onActivityResult answers it for request code 1 and then clears
     * it.
     */
    public ValueCallback<Uri> filePathCallback;
    /**
     * Multi-Uri callback from onShowFileChooser, answered for request code 2 and then cleared.
     */
    public ValueCallback<Uri[]> filePathsCallback;
    /**
     * Set only when the stored url contains ".apk"; startApkDownload does nothing while it is
     * empty.
     */
    private String apkUrl;

    private LoadingDialog progressDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_web);
        webView = (WebView) findViewById(R.id.WvMain);

        progressDialog = new LoadingDialog(this, "加载中...");

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setGeolocationEnabled(true);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Shows the dialog for any progress below 100 if it is not already showing, and
                // dismisses it at 100.
                if (newProgress == 100) {
                    progressDialog.dismiss();
                } else {
                    if (!progressDialog.isShowing()) {
                        progressDialog.show();
                    }
                }
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                MainWebActivity.this.openFileChooser(filePathCallback);
                return true;
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.contains(".apk") || !url.startsWith("http")) {
                    try {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        view.getContext().startActivity(intent);
                    } catch (ActivityNotFoundException ex) {
                        ToastUtils.show(MainWebActivity.this, "请先安装应用！");
                    }
                } else {
                    view.loadUrl(url);
                }

                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });

        url = SpUtils.getString(this, "h5Url");
        if (url.contains(".apk")) {
            apkUrl = url;
            if (ContextCompat.checkSelfPermission(MainWebActivity.this, Manifest.permission
                    .WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // Request code 101 ties the outcome to the @PermissionYes(101) and
                // @PermissionNo(101) methods below.
                AndPermission.with(this)
                            .requestCode(101)
                            .permission(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE})
                            .callback(MainWebActivity.this)
                            .start();
            } else {
                startApkDownload();
            }
        }
        // The page is loaded in every case, after any download start or permission request.
        webView.loadUrl(url);
    }

    /**
     * A grant runs the download that was held back in onCreate.
     */
    @PermissionYes(101)
    private void getPermissionYes(List<String> grantedPermissions) {
        startApkDownload();
    }

    @PermissionNo(101)
    private void getPermissionNo(List<String> deniedPermissions) {
        ToastUtils.show(this, "未获取权限");
    }

    /**
     * Starts UpdateService with the app name and apkUrl unless that service is already running, in
     * which case only a toast is shown and no second start is made.
     */
    private void startApkDownload() {
        if (!TextUtils.isEmpty(apkUrl)) {
            if (isServiceRunning(this, UpdateService.class.getName())) {
                ToastUtils.show(this, "正在下载中");
            } else {
                // 启动更新服务
                Intent updateIntent = new Intent(
                        MainWebActivity.this, UpdateService.class);
                updateIntent.putExtra("app_name",
                        MainWebActivity.this.getString(R.string.app));
                updateIntent.putExtra("downurl", apkUrl);
                MainWebActivity.this.startService(updateIntent);
                ToastUtils.show(MainWebActivity.this, "开始下载");
            }
        }
    }

    /**
     * Compares the given class name against up to 200 running services from ActivityManager and
     * returns true on the first exact match.
     */
    public static boolean isServiceRunning(Context context, String ServiceName) {
        ActivityManager myManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> runningService = myManager
                .getRunningServices(200);
        if (runningService.size() > 0) {
            for (int i = 0; i < runningService.size(); i++) {
                if (runningService.get(i).service.getClassName().equals(
                        ServiceName))
                    return true;
            }
        }
        return false;
    }

    /**
     * Stores the page's callback and opens a chooser for openable image content with request code
     * 2, which onActivityResult matches.
     */
    private void openFileChooser(ValueCallback<Uri[]> uploadMsg) {
        this.filePathsCallback = uploadMsg;
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
        chooserIntent.putExtra(Intent.EXTRA_INTENT, i);
        chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
        startActivityForResult(chooserIntent, 2);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // A cancelled pick or a missing intent yields null.
        if (requestCode == 1) {
            if (filePathCallback != null) {
                Uri result = intent == null || resultCode != Activity.RESULT_OK ? null : intent.getData();
                filePathCallback.onReceiveValue(result);
                filePathCallback = null;
            }
        } else if (requestCode == 2) {
            // The array callback gets one Uri, or an empty array when nothing was picked. Each
            // callback is nulled after it is answered, so it is answered only once.
            if (filePathsCallback != null) {
                Uri result = intent == null || resultCode != Activity.RESULT_OK ? null : intent.getData();
                if (result != null) {
                    filePathsCallback.onReceiveValue(new Uri[]{result});
                } else {
                    filePathsCallback.onReceiveValue(new Uri[]{});
                }
                filePathsCallback = null;
            }
        }
    }

    // 双击退出
    private long lastBackPressTime = 0;

    /**
     * Returns true when back is consumed here. Page history goes first. After that the 2000 ms
     * rule applies: a longer gap shows a toast, and a shorter one opens the home screen.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean onKeyUp = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (webView.canGoBack()) {
                    webView.goBack();
                    break;
                }
                long currentBackPressTime = System.currentTimeMillis();
                if (currentBackPressTime - lastBackPressTime > 2000L) {
                    ToastUtils.show(this, "您确定退出应用？");
                    lastBackPressTime = currentBackPressTime;
                } else {
                    Intent home = new Intent(Intent.ACTION_MAIN);
                    home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    home.addCategory(Intent.CATEGORY_HOME);
                    MainWebActivity.this.startActivity(home);
                    onKeyUp = super.onKeyDown(keyCode, event);
                }
                break;
            default:
                onKeyUp = super.onKeyDown(keyCode, event);
                break;
        }
        return onKeyUp;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Closes the splash and ad screens once this one is visible, as MainActivity also does.
        MyApplication.finishActivity("SplashActivity");
        MyApplication.finishActivity("AdvertisementActivity");
    }
}
