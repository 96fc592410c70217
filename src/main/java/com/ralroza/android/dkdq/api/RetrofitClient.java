/*
 * Declares the backend's form-encoded POST endpoints as a Retrofit interface and builds one shared
 * implementation lazily. Each method takes a field map, such as ParamsBuilder produces, and
 * returns an RxJava Observable of ApiResponse. Where a caller needs parsed data, the ApiResponse
 * is typed with the bean Gson should parse. getInstance reads the base URL from resources on its
 * first call, so the application instance must already exist by then.
 */
package com.ralroza.android.dkdq.api;

import com.ralroza.android.dkdq.R;
import com.ralroza.android.dkdq.base.ApiResponse;
import com.ralroza.android.dkdq.base.MyApplication;
import com.ralroza.android.dkdq.bean.ActiveBean;
import com.ralroza.android.dkdq.bean.AdvertisementBean;
import com.ralroza.android.dkdq.bean.BannerBean;
import com.ralroza.android.dkdq.bean.GridBean;
import com.ralroza.android.dkdq.bean.HomeDataBean;
import com.ralroza.android.dkdq.bean.LoginBean;
import com.ralroza.android.dkdq.bean.MouthBean;
import com.ralroza.android.dkdq.bean.OnlineConfigBean;
import com.ralroza.android.dkdq.bean.RecommendBean;
import com.ralroza.android.dkdq.bean.UserInfoBean;

import java.util.List;
import java.util.Map;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import rx.Observable;

/**
 * The backend's endpoints; the base URL is the string resource base_url.
 */
public class RetrofitClient {

    public interface Service {
        /**
         * A raw ApiResponse gives no bean type for any data the body carries, so callers read only
         * its status and message.
         */
        @FormUrlEncoded @POST("action/click")
        Observable<ApiResponse> reportClick(@FieldMap Map<String, Object> params);

        @FormUrlEncoded @POST("action/phone")
        Observable<ApiResponse> submitPhone(@FieldMap Map<String, Object> params);

        @FormUrlEncoded @POST("auth/send_code")
        Observable<ApiResponse> sendVerifyCode(@FieldMap Map<String, Object> params);

        /**
         * Posts to auth/register and answers with a LoginBean, the same shape as the login and
         * loginWithCode endpoints.
         */
        @FormUrlEncoded @POST("auth/register")
        Observable<ApiResponse<LoginBean>> loginByPassword(@FieldMap Map<String, Object> params);

        @FormUrlEncoded @POST("auth/verify_code")
        Observable<ApiResponse> verifyCode(@FieldMap Map<String, Object> params);

        @FormUrlEncoded @POST("auth/reset_password")
        Observable<ApiResponse> resetPassword(@FieldMap Map<String, Object> params);

        /**
         * A typed response means Gson parses the body's data into OnlineConfigBean for the caller.
         */
        @FormUrlEncoded @POST("config/online")
        Observable<ApiResponse<OnlineConfigBean>> getOnlineConfig(@FieldMap Map<String, Object> params);

        @FormUrlEncoded @POST("config/activate")
        Observable<ApiResponse<ActiveBean>> activate(@FieldMap Map<String, Object> params);

        @FormUrlEncoded @POST("config/advertisement")
        Observable<ApiResponse<AdvertisementBean>> getAdvertisement(@FieldMap Map<String, Object> params);

        @FormUrlEncoded @POST("feedback/submit")
        Observable<ApiResponse> submitFeedback(@FieldMap Map<String, Object> params);

        /**
         * The home and loan lists both answer with HomeDataBean, so HomeDataAdapter can render
         * either one.
         */
        @FormUrlEncoded @POST("home/list")
        Observable<ApiResponse<List<HomeDataBean>>> getHomeDataList(@FieldMap Map<String, Object> params);

        @FormUrlEncoded @POST("home/banners")
        Observable<ApiResponse<List<BannerBean>>> getBannerList(@FieldMap Map<String, Object> params);

        /**
         * The home and loan grids both answer with GridBean, the type GridAdapter renders.
         */
        @FormUrlEncoded @POST("home/grid")
        Observable<ApiResponse<List<GridBean>>> getHomeGridList(@FieldMap Map<String, Object> params);

        @FormUrlEncoded @POST("loan/list")
        Observable<ApiResponse<List<HomeDataBean>>> getLoanList(@FieldMap Map<String, Object> params);

        @FormUrlEncoded @POST("loan/grid")
        Observable<ApiResponse<List<GridBean>>> getLoanGridList(@FieldMap Map<String, Object> params);

        @FormUrlEncoded @POST("login/login")
        Observable<ApiResponse<LoginBean>> login(@FieldMap Map<String, Object> params);

        @FormUrlEncoded @POST("login/code")
        Observable<ApiResponse<LoginBean>> loginWithCode(@FieldMap Map<String, Object> params);

        /**
         * Its MouthBean list is the type MouthDataAdapter renders.
         */
        @FormUrlEncoded @POST("month/list")
        Observable<ApiResponse<List<MouthBean>>> getMonthList(@FieldMap Map<String, Object> params);

        /**
         * The detail answer is a raw ApiResponse, so no bean type is declared for its data.
         */
        @FormUrlEncoded @POST("month/detail")
        Observable<ApiResponse> getMonthById(@FieldMap Map<String, Object> params);

        @FormUrlEncoded @POST("recommend/list")
        Observable<ApiResponse<List<RecommendBean>>> getRecommendList(@FieldMap Map<String, Object> params);

        @FormUrlEncoded @POST("recommend/advertisement")
        Observable<ApiResponse<AdvertisementBean>> getRecommendAdvertisement(@FieldMap Map<String, Object> params);

        /**
         * Answers with a UserInfoBean, which carries the phone number and no token.
         */
        @FormUrlEncoded @POST("user/info")
        Observable<ApiResponse<UserInfoBean>> getUserInfo(@FieldMap Map<String, Object> params);

        @FormUrlEncoded @POST("user/nick_name")
        Observable<ApiResponse> updateNickName(@FieldMap Map<String, Object> params);

        @FormUrlEncoded @POST("user/phone")
        Observable<ApiResponse> updatePhone(@FieldMap Map<String, Object> params);

        @FormUrlEncoded @POST("user/password")
        Observable<ApiResponse> changePassword(@FieldMap Map<String, Object> params);
    }

    /**
     * Holds the cached implementation, which stays null until the first getInstance call.
     */
    private static Service service;

    /**
     * It is synchronized so that concurrent first calls build only one Retrofit instance.
     */
    public static synchronized Service getInstance() {
        if (service == null) {
            // Retrofit requires base_url to end with "/", or build() throws. Gson maps JSON onto
            // the beans by field name, and the RxJava adapter makes each call run only when its
            // Observable is subscribed.
            service = new Retrofit.Builder()
                    .baseUrl(MyApplication.getInstance().getString(R.string.base_url))
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .build()
                    .create(Service.class);
        }
        return service;
    }
}
