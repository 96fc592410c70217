/*
 * Hosts a WebView that loads the url extra with JavaScript, DOM storage and a JsBridge exposed as
 * "android". Page progress toggles a loading overlay whose text is animated by a Timer posting
 * ticks to tickHandler, and page file inputs go through a system chooser answered in
 * onActivityResult. The WebViewClient intercepts every navigation and, by the channel resource and
 * the stored check flag, closes the screen, downloads an APK through UpdateService after a storage
 * permission check, opens it externally, or loads it in place. The overridden finish shows an
 * animated popup unless exitConfirmed is set, and the popup buttons close it, confirm exit or open
 * a recommended page.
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
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralroza.android.dkdq.R;
import com.ralroza.android.dkdq.base.BaseActivity;
import com.ralroza.android.dkdq.myview.Title;
import com.ralroza.android.dkdq.service.UpdateService;
import com.ralroza.android.dkdq.util.JsBridge;
import com.ralroza.android.dkdq.util.SpUtils;
import com.ralroza.android.dkdq.util.ToastUtils;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionNo;
import com.yanzhenjie.permission.PermissionYes;

import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;

public class WebDetilesActivity extends BaseActivity implements View.OnClickListener {

    private Title title;
    private WebView webView;
    private String url;
    private String channel;

    /**
     * Pending answers for the page's file inputs: fileCallback is answered for request code 1 and
     * fileCallbackMulti for request code 2, each cleared after its one answer.
     */
    public ValueCallback<Uri> fileCallback;
    public ValueCallback<Uri[]> fileCallbackMulti;
    private ProgressBar progressBar;
    /**
     * A new Timer is created each time loading starts while timerRunning is false, and it is
     * cancelled at 100% progress and in onDestroy; a cancelled Timer cannot be scheduled again,
     * hence the fresh instance.
     */
    private Timer timer;
    private TextView loadingText;

    private String otherValue;

    private TextView applyView;
    /**
     * Read from SpUtils under "recommendList"; the TvNow button picks a random entry from it and
     * reads that entry's skip_url and platform_name fields.
     */
    private JSONArray recommendList;

    /**
     * Stored "check" flag, "0" when absent; together with channel "vivo" it selects the
     * intercepting branch of shouldOverrideUrlLoading.
     */
    private String checkState;
    /**
     * Last apk URL seen by the intercept, kept in a field because startDownload may run later from
     * the permission-granted callback.
     */
    private String apkUrl;
    /**
     * Each place that sets this to true calls finish() right afterwards, so the overridden finish
     * passes through to super.finish there.
     */
    private Boolean exitConfirmed = false; // 标志位，false 不能退出，true可以退出

    /**
     * Counts timer ticks; tickCount % 3 picks how many dots follow the loading text, e.g. tick 4
     * gives 4 % 3 = 1, so one dot.
     */
    int tickCount = 0;
    /**
     * Created during construction on the UI thread, so the Timer's background thread posts ticks
     * here instead of touching loadingText directly.
     */
    Handler tickHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {

            // Only code 0x123, the one the TimerTask sends, changes the text; any other message
            // just goes on to the superclass.
            if (msg.what ==  0x123){
                tickCount++;//隔1秒执行一次

                switch (tickCount % 3) {
                    case 0:
                        loadingText.setText("正在为您对接贷款机构...");
                        break;
                    case 1:
                        loadingText.setText("正在为您对接贷款机构.  ");
                        break;
                    case 2:
                        loadingText.setText("正在为您对接贷款机构.. ");
                        break;
                }
            }

            super.handleMessage(msg);
        }
    };

    /**
     * Stops a second Timer from starting, since onProgressChanged fires many times below 100.
     */
    private boolean timerRunning = false;

    private RelativeLayout popLayout;
    private ImageView closeView;
    private TextView backView;
    private TextView nowView;
    private RelativeLayout loadingLayout;
    private boolean popupShown = false; // 当前是否显示了popLayout

    private LinearLayout mouthLayout;
    private LinearLayout popMainLayout;
    /**
     * Intent extra: the value "mouth" makes mouthLayout visible, while any other value or null
     * leaves the layout as inflated.
     */
    private String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_detiles);
        initView();
    }

    /**
     * Must run after setContentView, because every findViewById here depends on that layout. It
     * then reads the preferences used later by the intercept and the popup, configures the WebView
     * and starts the first load.
     */
    protected void initView() {
        channel = getResources().getString(R.string.channel);
        title = findViewById(R.id.Title);
        url = getIntent().getStringExtra("url");
        type = getIntent().getStringExtra("type");

        mouthLayout = findViewById(R.id.LayMouth);
        popMainLayout = findViewById(R.id.LayPopMain);
        applyView = findViewById(R.id.TvApply);
        // type is tested for null first, so a missing extra does not throw.
        if (type != null && type.equals("mouth")){
            mouthLayout.setVisibility(View.VISIBLE);
        }

        title.setTitle(getIntent().getStringExtra("title"));
        webView = findViewById(R.id.WvWeb);
        progressBar = findViewById(R.id.PbBar);
        loadingText = findViewById(R.id.TvLoading);

        popLayout = findViewById(R.id.LayPop);
        loadingLayout = findViewById(R.id.LayLoading);
        closeView = findViewById(R.id.IvClose);
        backView = findViewById(R.id.TvBack);
        nowView = findViewById(R.id.TvNow);

        closeView.setOnClickListener(this);
        backView.setOnClickListener(this);
        nowView.setOnClickListener(this);
        applyView.setOnClickListener(this);

        // These preferences are read once into fields, so the intercept and the popup use the
        // values as they stood when the screen was created.
        recommendList = SpUtils.getJsonArray(this, "recommendList");

        checkState = SpUtils.getStringOrDefault(this, "check", "0");

        otherValue = SpUtils.getString(this, "other");
        //设置WebView属性，能够执行Javascript脚本
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setDomStorageEnabled(true);

        // A wide viewport together with overview mode scales pages to fit the screen width.
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setGeolocationEnabled(true);
        // 获取js定位权限
        webView.getSettings().setBuiltInZoomControls(false); // 不显示缩放按钮
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        //设置Web视图
        webView.addJavascriptInterface(new JsBridge(WebDetilesActivity.this), "android");
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // At 100 the overlay hides and the tick timer stops, and any lower value shows the
                // overlay and starts a timer if none is running. Progress 10, 50, 100 therefore
                // starts one timer and cancels it once.
                if (newProgress == 100) {
                    loadingLayout.setVisibility(View.GONE);
                    if (timer != null) {
                        timer.cancel();
                    }
                    timerRunning = false;
                } else {
                    if (!timerRunning){
                        timer = new Timer();
                        TimerTask task = new TimerTask() {
                            @Override
                            public void run() {
                                tickHandler.sendEmptyMessage(0x123);
                            }
                        };
                        // Runs at once and then every 1000 ms, posting one tick each time.
                        timer.schedule(task, 0, 1000);
                        timerRunning = true;
                    }
                    loadingLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                WebDetilesActivity.this.openFileChooser(filePathCallback);
                return true;
            }
        });
        webView.loadUrl(getIntent().getStringExtra("url"));
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                try {
                    if (channel.equals("vivo") && checkState.equals("0")){
                        // The "app" test comes first, so a URL such as x/app.apk contains "app",
                        // takes this branch and never reaches the apk test.
                        if (url.contains("app")){
                            ToastUtils.show(WebDetilesActivity.this, "信息已提交成功");
                            // Set before finish so the override closes the activity instead of
                            // showing the popup.
                            exitConfirmed = true;
                            finish();
                        }else if(url.contains("apk")){
                            apkUrl = url;
                            //6.0以上运行时权限的申请
                            if (ContextCompat.checkSelfPermission(WebDetilesActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                AndPermission.with(WebDetilesActivity.this)
                                        .requestCode(101)
                                        .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                        .callback(WebDetilesActivity.this)
                                        .start();

                            } else {
                                startDownload();
                            }
                            view.loadUrl(url);
                        }else{
                            view.loadUrl(url);
                        }
                    }else{
                        if(url.contains("apk")){
                            // Hands the apk URL to whatever activity handles ACTION_VIEW; if none
                            // does, the ActivityNotFoundException is caught below and a toast asks
                            // the user to install an app.
                            view.getContext().startActivity(
                                    new Intent(Intent.ACTION_VIEW,
                                            Uri.parse(url)));
                        }else{
                            view.loadUrl(url);
                        }
                    }

                } catch (ActivityNotFoundException e) {
                    ToastUtils.show(WebDetilesActivity.this, "请先安装应用！");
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
                if (!TextUtils.isEmpty(getIntent().getStringExtra("name"))) {

                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Any load error replaces the page with the bundled error.html asset.
                view.loadUrl("file:///android_asset/error.html");
            }
        });
    }

    /**
     * Called by AndPermission when code 101 is granted; apkUrl is already set because it is
     * assigned before the request.
     */
    @PermissionYes(101)
    private void getPermissionYes(List<String> grantedPermissions) {
        startDownload();
    }

    @PermissionNo(101)
    private void getPermissionNo(List<String> deniedPermissions) {
        ToastUtils.show(this, "未获取权限");
    }

    /**
     * Does nothing for a null or empty apkUrl. Otherwise it starts UpdateService with the app_name
     * and downurl extras, unless a service of that class is already running, in which case it only
     * tells the user a download is under way.
     */
    private void startDownload() {
        if (!TextUtils.isEmpty(apkUrl)) {
            if (isServiceRunning(this, UpdateService.class.getName())){
                ToastUtils.show(this, "正在下载中");
            }else{
                Intent intent = new Intent(this, UpdateService.class);
                intent.putExtra("app_name", getIntent().getStringExtra("title"));
                intent.putExtra("downurl", apkUrl);
                startService(intent);
                ToastUtils.show(this, "开始下载");
            }
        }
    }

    /*** 打开系统文件管理器 */
    private void openFileChooser(ValueCallback<Uri[]> callback) {
        fileCallbackMulti = callback;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");

        Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
        chooserIntent.putExtra(Intent.EXTRA_INTENT, intent);
        chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
        startActivityForResult(chooserIntent, 2);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each branch clears its callback after answering, so a stale callback is never answered
        // twice. A cancelled or empty pick yields null for code 1 and an empty array for code 2,
        // which releases the page's file input.
        if (requestCode == 1) {
            if (null == fileCallback) return;
            Uri result = data == null || resultCode != Activity.RESULT_OK ? null : data.getData();
            fileCallback.onReceiveValue(result);
            fileCallback = null;
        } else if (requestCode == 2) {
            if (null == fileCallbackMulti) return;
            Uri result = data == null || resultCode != Activity.RESULT_OK ? null : data.getData();
            if (result != null) {
                fileCallbackMulti.onReceiveValue(new Uri[]{result});
            } else {
                fileCallbackMulti.onReceiveValue(new Uri[]{});
            }
            fileCallbackMulti = null;
        }
    }



    /**
     * Checks at most 200 running services reported by ActivityManager and matches the fully
     * qualified class name exactly; an empty list returns false at once.
     */
    public static boolean isServiceRunning(Context mContext,String className) {
        boolean isRunning = false;
        ActivityManager activityManager = (ActivityManager)mContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(200);
        if (serviceList.size()<=0) {
            return false;
        }
        for (int i = 0; i < serviceList.size(); i++) {
            if (serviceList.get(i).service.getClassName().equals(className)) {
                isRunning = true;
                break;
            }
        }
        return isRunning;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the tick timer so no tick reaches tickHandler after the views are gone; the
        // WebView is then emptied, destroyed and set to null.
        if (timer != null) {
            timer.cancel();
        }
        if (webView != null) {
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
    }

    /**
     * Shows the view before animating and sets popupShown so finish does not start the animation
     * again. The set fades from 0 to 1 while sliding down from one own height above, both over 500
     * ms.
     */
    public void showPopup() {
        // 显示动画窗口
        popLayout.setVisibility(View.VISIBLE);
        popupShown = true;
        // 进入的从往下开始动画
        AnimationSet animationSet = new AnimationSet(true);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1);
        alphaAnimation.setDuration(500);
        animationSet.addAnimation(alphaAnimation);


        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF, 0.0f);
        translateAnimation.setDuration(500);
        animationSet.addAnimation(translateAnimation);
        popLayout.startAnimation(animationSet);
    }

    /**
     * Hides the view at once, then runs the reverse set: a fade from 1 to 0 and a slide up by its
     * own height, over 500 ms.
     */
    public void hidePopup() {
        popLayout.setVisibility(View.GONE);
        popupShown = false;

        AnimationSet animationSet = new AnimationSet(true);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
        alphaAnimation.setDuration(500);
        animationSet.addAnimation(alphaAnimation);

        // 消失的动画从头开始,the fromyDelta = 0
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1f);
        translateAnimation.setDuration(500);
        animationSet.addAnimation(translateAnimation);
        popLayout.startAnimation(animationSet);
    }

    @Override
    public void finish() {
        if (exitConfirmed){
            super.finish();
        }else{
            if (!popupShown){
                showPopup();
            }
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()){
            case R.id.IvClose:
                hidePopup();
                break;
            case R.id.IvBack:
                exitConfirmed = true;
                finish();
                break;
            case R.id.TvApply:
                String skipUrl = getIntent().getStringExtra("skipUrl");
                intent = new Intent(this, WebDetilesActivity.class);
                intent.putExtra("url", skipUrl);
                intent.putExtra("title", getIntent().getStringExtra("title"));
                startActivity(intent);
                break;
            case R.id.TvBack:
                exitConfirmed = true;
                finish();
                break;
            case R.id.TvNow:
                // An empty list skips the block, so nextInt is never given 0, which would throw;
                // with 3 entries nextInt(3) yields 0, 1 or 2.
                if (recommendList.length() > 0){
                    Random random = new Random();
                    int index = random.nextInt(recommendList.length());
                    // 每次执行任务 随机取1
                    try {
                        intent = new Intent(this, WebDetilesActivity.class);
                        intent.putExtra("url", recommendList.getJSONObject(index).getString("skip_url"));
                        intent.putExtra("title", recommendList.getJSONObject(index).getString("platform_name"));
                        startActivity(intent);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    hidePopup();
                }
                break;
        }
    }
}
