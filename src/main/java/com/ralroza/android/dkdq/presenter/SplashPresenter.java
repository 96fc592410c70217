/*
 * Runs three independent requests through ConfigApi, each with its own subscriber field so that
 * detach can cancel every one that was started. Device activation and the advertisement work
 * silently, writing to preferences only on a 200 status. The config request writes its four values
 * and then signals the view. Because onNext precedes onCompleted, the stored config is already
 * readable when onConfigLoaded runs after a success; after an error, the view gets the same call
 * with whatever was stored before.
 */
package com.ralroza.android.dkdq.presenter;

import rx.Subscriber;

import com.google.gson.Gson;
import com.ralroza.android.dkdq.api2.ConfigApi;
import com.ralroza.android.dkdq.base.ApiResponse;
import com.ralroza.android.dkdq.base.MyApplication;
import com.ralroza.android.dkdq.base.BasePresenter;
import com.ralroza.android.dkdq.bean.ActiveBean;
import com.ralroza.android.dkdq.bean.AdvertisementBean;
import com.ralroza.android.dkdq.bean.OnlineConfigBean;
import com.ralroza.android.dkdq.util.SpUtils;
import com.ralroza.android.dkdq.view.SplashView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reports the device, keeps the online config and the splash advertisement; onConfigLoaded is
 * called once the config request ends, whether or not it succeeded.
 */
public class SplashPresenter extends BasePresenter {
    private Subscriber<ApiResponse<ActiveBean>> activeSubscriber;
    /**
     * The only subscriber whose callbacks touch the view.
     */
    private Subscriber<ApiResponse<OnlineConfigBean>> configSubscriber;
    private Subscriber<ApiResponse<AdvertisementBean>> adSubscriber;
    private SplashView view;
    private ConfigApi model;

    public SplashPresenter(SplashView view) {
        this.view = view;
        model = new ConfigApi();
    }

    /**
     * No loading indicator and no view callback; failures are swallowed by the empty onError.
     */
    public void uploadDeviceInfo(String userKey, String platform, String osVersion, String deviceModel,
                                 String isRoot, String androidMacAddress, String rp,
                                 String network, String operator) {
        activeSubscriber = new Subscriber<ApiResponse<ActiveBean>>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(ApiResponse<ActiveBean> response) {
                handleResponse(response);
            }

            public void handleResponse(ApiResponse<ActiveBean> response) {
                // SplashActivity reports again on every launch until "deviceId" is stored.
                if (response.status == 200) {
                    SpUtils.putString(MyApplication.getInstance(), "deviceId", response.data.getDevice_id());
                }
            }
        };
        model.activate(userKey, platform, osVersion, deviceModel, isRoot, androidMacAddress, rp, network, operator, activeSubscriber);
    }

    public void loadOnlineConfig() {
        configSubscriber = new Subscriber<ApiResponse<OnlineConfigBean>>() {
            @Override
            public void onCompleted() {
                // Called from both terminal callbacks, and a request ends with only one of them,
                // so the splash flow continues once per request whether it ends normally or with
                // an error.
                view.onConfigLoaded();
            }

            @Override
            public void onError(Throwable e) {
                view.onConfigLoaded();
            }

            @Override
            public void onNext(ApiResponse<OnlineConfigBean> response) {
                handleResponse(response);
            }

            public void handleResponse(ApiResponse<OnlineConfigBean> response) {
                if (response.status == 200) {
                    // Preference keys do not all match the getters: getSkipUrl is stored as
                    // "h5Url", and the rest keep their field names.
                    SpUtils.putString(MyApplication.getInstance(), "check", response.data.getCheck());
                    SpUtils.putString(MyApplication.getInstance(), "h5Url", response.data.getSkipUrl());
                    SpUtils.putString(MyApplication.getInstance(), "msg_url", response.data.getMsg_url());
                    SpUtils.putString(MyApplication.getInstance(), "other", response.data.getOther());
                }
            }
        };
        model.getOnlineConfig(configSubscriber);
    }

    public void loadAdvertisement() {
        adSubscriber = new Subscriber<ApiResponse<AdvertisementBean>>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(ApiResponse<AdvertisementBean> response) {
                handleResponse(response);
            }

            public void handleResponse(ApiResponse<AdvertisementBean> response) {
                // Kept as a JSONObject with id, img and url, as the splash screens read it.
                if (response.status == 200) {
                    // Gson turns the bean into JSON text and JSONObject parses it so
                    // SpUtils.putJson can store it; a JSONException is only printed and leaves the
                    // previously stored advertisement in place.
                    try {
                        Gson gson = new Gson();
                        SpUtils.putJson(MyApplication.getInstance(), "advertisement", new JSONObject(gson.toJson(response.data)));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        model.getAdvertisement(adSubscriber);
    }

    @Override
    public void detach() {
        super.detach();
        // Each field stays null until its load method runs, hence the separate checks; all are
        // cancelled before view is cleared because the config callbacks call into it.
        if (activeSubscriber != null)
            activeSubscriber.unsubscribe();
        if (configSubscriber != null)
            configSubscriber.unsubscribe();
        if (adSubscriber != null)
            adSubscriber.unsubscribe();
        if (view != null)
            view = null;
    }
}
