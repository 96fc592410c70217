/*
 * Startup screen that gathers device details, uploads them, starts loading remote data and then
 * routes to the next screen. onCreate requests READ_PHONE_STATE through AndPermission when it is
 * missing. Whether granted or denied, the flow ends in reportDeviceInfo, which builds the device
 * ID and carrier label, uploads them when no "deviceId" is stored, and always asks the presenter
 * for the online config. When the presenter calls onConfigLoaded, a one-second timer picks
 * AdvertisementActivity, MainWebActivity or MainActivity from stored values.
 */
package com.ralroza.android.dkdq.view;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.ralroza.android.dkdq.R;
import com.ralroza.android.dkdq.base.BaseActivity;
import com.ralroza.android.dkdq.presenter.SplashPresenter;
import com.ralroza.android.dkdq.util.EncryptUtil;
import com.ralroza.android.dkdq.util.NetworkUtils;
import com.ralroza.android.dkdq.util.SpUtils;

import org.json.JSONObject;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Entry screen. It asks for READ_PHONE_STATE, uploads device info when needed, starts data
 * loading, and routes onward from onConfigLoaded after a delay.
 */
public class SplashActivity extends BaseActivity implements SplashView {

    /**
     * Created before the permission check in onCreate, because the immediate path and both
     * permission callbacks call reportDeviceInfo, which uses it.
     */
    private SplashPresenter presenter;

    /**
     * Device ID and carrier label set by reportDeviceInfo, from the telephony service, from cached
     * SpUtils values, or from a fallback, and then passed to uploadDeviceInfo.
     */
    private String deviceId;
    private String operator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new SplashPresenter(this);

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            // Request code 100 ties this request to the @PermissionYes(100) and @PermissionNo(100)
            // methods below, which AndPermission finds on this object through callback(this).
            com.yanzhenjie.permission.AndPermission.with(this).requestCode(100).permission(new String[]{Manifest.permission.READ_PHONE_STATE}).callback(this).start();
        } else {
            reportDeviceInfo(true);
        }

    }

    @com.yanzhenjie.permission.PermissionYes(100)
    private void getPermissionYes(List<String> permissions) {

        reportDeviceInfo(true);
    }

    /**
     * A denial still continues startup, only without the telephony lookup.
     */
    @com.yanzhenjie.permission.PermissionNo(100)
    private void getPermissionNo(List<String> permissions) {
        reportDeviceInfo(false);
    }


    private void reportDeviceInfo(Boolean permissionGranted) {

        // The upload block runs only while the stored "deviceId" is empty. The config and
        // advertisement loading at the end run either way.
        if (TextUtils.isEmpty(SpUtils.getString(this, "deviceId"))) {
            deviceId = "";

            // A stored "imeiId" is reused, together with the stored "operator". Otherwise both are
            // computed once and saved.
            if (TextUtils.isEmpty(SpUtils.getString(this, "imeiId"))) {
                if (permissionGranted) {
                    TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                    deviceId = telephonyManager.getDeviceId();
                    String iMSI = telephonyManager.getSubscriberId();

                    //根据IMSI前缀判断运营商
                    if (iMSI != null) {
                        // Maps the IMSI's leading digits to a carrier label. 46000 and 46002 share
                        // one label, 46001 and 46003 get their own, and a null IMSI or any other
                        // prefix gives "未知".
                        if (iMSI.startsWith("46000")
                                || iMSI.startsWith("46002")) {
                            operator = "中国移动";
                        } else if (iMSI.startsWith("46001")) {
                            operator = "中国联通";
                        } else if (iMSI.startsWith("46003")) {
                            operator = "中国电信";
                        } else {
                            operator = "未知";
                        }
                    } else {
                        operator = "未知";
                    }
                } else {
                    operator = "未知";
                }

                // When permission was denied or getDeviceId gave null or empty text, the ID
                // becomes "imei_" followed by the current millisecond clock. It is saved as
                // "imeiId" below, so later launches reuse the same value.
                if (TextUtils.isEmpty(deviceId)) {
                    deviceId = "imei_" + System.currentTimeMillis();
                }
                SpUtils.putString(this, "operator", operator);
                SpUtils.putString(this, "imeiId", deviceId);

            } else {
                operator = SpUtils.getStringOrDefault(this, "operator", "未知");
                deviceId = SpUtils.getString(this, "imeiId");
            }

            String platform = getString(R.string.platform);
            String osVer = Build.VERSION.RELEASE;
            String deviceModel = Build.MODEL;
            // Root status is sent as the text "true" or "false" from String.valueOf.
            String isRoot = String.valueOf(EncryptUtil.isRooted());
            String macAddress = EncryptUtil.getMacAddress();
            String resolution = getScreenResolution();
            String networkType = NetworkUtils.getNetworkType(this);
            presenter.uploadDeviceInfo(deviceId, platform, osVer, deviceModel, isRoot, macAddress, resolution, networkType, operator);
        }
        // Runs whether or not the upload happened.
        presenter.loadOnlineConfig();
        String netType = NetworkUtils.getNetworkType(this);
        // Advertisements are fetched only when the network type text is exactly "WiFi".
        if (netType.equals("WiFi")) {
            presenter.loadAdvertisement();
        }
    }

    /**
     * Joins pixel width and height with "x". For example, 1080 by 1920 gives "1080x1920".
     */
    private String getScreenResolution() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        return width + "x" + height;
    }

    /**
     * This screen shows no loading indicator or toast, so these SplashView callbacks have empty
     * bodies.
     */
    @Override
    public void showLoading() {
    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void showToast(String msg) {

    }

    @Override
    protected void onDestroy() {
        presenter.detach();
        super.onDestroy();
    }

    /**
     * Called through SplashView once config loading reports back. It waits 1000 ms on a Timer
     * thread before routing.
     */
    @Override
    public void onConfigLoaded() {

        Timer timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                JSONObject json = SpUtils.getJson(SplashActivity.this, "advertisement");
                // A stored "advertisement" JSON with an "id" key wins over every other route.
                if (json.has("id")) {
                    Intent intent = new Intent(SplashActivity.this, AdvertisementActivity.class);
                    startActivity(intent);
                } else {
                    // A missing "check" defaults to "0". Only "2" opens MainWebActivity; for
                    // example "0" or "1" goes to MainActivity.
                    String check = SpUtils.getStringOrDefault(SplashActivity.this, "check", "0");
                    if (check.equals("2")) {
                        Intent intent = new Intent(SplashActivity.this, MainWebActivity.class);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                        startActivity(intent);
                    }
                }
                // the one routing is done: let the timer's thread end
                timer.cancel();
            }
        };
        timer.schedule(task, 1000);
    }
}
