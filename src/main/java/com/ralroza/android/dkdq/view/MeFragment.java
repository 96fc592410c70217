/*
 * Renders the personal tab from the JSON stored under "userinfo": when it has a "user_id", the tab
 * shows the nickname and avatar, otherwise login prompts. The loggedIn flag set there decides
 * where avatar, login-button and feedback taps lead, either to the matching screen or to
 * LoginActivity. The fragment listens on the EventBus from onCreate to onDestroy and refreshes on
 * LoginEvent. The views bound in onCreateView are also refreshed once, right after their listeners
 * are attached.
 */
package com.ralroza.android.dkdq.view;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralroza.android.dkdq.R;
import com.ralroza.android.dkdq.base.BaseFragment;
import com.ralroza.android.dkdq.event.LoginEvent;
import com.ralroza.android.dkdq.util.ImageLoader;
import com.ralroza.android.dkdq.util.SpUtils;
import com.ralroza.android.dkdq.util.ToastUtils;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MeFragment extends BaseFragment implements View.OnClickListener, RefreshView {
    private TextView nameText;
    private TextView loginText;
    private RoundedImageView avatarImage;
    private ImageView newsIcon;
    private LinearLayout pushLayout;
    private LinearLayout questionLayout;
    private LinearLayout feedbackLayout;
    private LinearLayout aboutLayout;

    /**
     * Set by refreshUserInfo and read by onClick. bindClickListeners refreshes last, so the flag
     * is set before any click can be handled.
     */
    private Boolean loggedIn;
    private JSONArray recommendList;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View me = inflater.inflate(R.layout.fragment_me, container, false);
        newsIcon = (ImageView) me.findViewById(R.id.IvNews);
        nameText = (TextView) me.findViewById(R.id.TvName);
        avatarImage = (RoundedImageView) me.findViewById(R.id.IvIcon);
        loginText = (TextView) me.findViewById(R.id.TvLogin);
        pushLayout = (LinearLayout) me.findViewById(R.id.LayPush);
        questionLayout = (LinearLayout) me.findViewById(R.id.LayQuestion);
        feedbackLayout = (LinearLayout) me.findViewById(R.id.LayFeedback);
        aboutLayout = (LinearLayout) me.findViewById(R.id.LayAbout);

        bindClickListeners();

        return me;
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }

    /**
     * Sticky, so a LoginEvent posted before registration still triggers a refresh.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEventMain(LoginEvent event) {
        refreshUserInfo();
    }

    private void bindClickListeners() {
        newsIcon.setOnClickListener(this);
        nameText.setOnClickListener(this);
        avatarImage.setOnClickListener(this);
        loginText.setOnClickListener(this);
        pushLayout.setOnClickListener(this);
        questionLayout.setOnClickListener(this);
        feedbackLayout.setOnClickListener(this);
        aboutLayout.setOnClickListener(this);

        refreshUserInfo();
    }

    /**
     * Logged in means the stored userinfo JSON has a user_id key. If nick_name or face is missing,
     * the exception is printed and loggedIn stays true while the previous texts remain.
     */
    private void refreshUserInfo() {
        if (SpUtils.getJson(
                getContext(), "userinfo").has("user_id")) {
            try {
                loggedIn = true;
                JSONObject userInfo = SpUtils.getJson(
                        getContext(), "userinfo");
                nameText.setText(userInfo.getString("nick_name"));
                ImageLoader.load(getContext(), avatarImage, userInfo.getString("face"));
                loginText.setText("马上领钱");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            loggedIn = false;
            avatarImage.setImageResource(R.mipmap.home_img_head);
            nameText.setText("登录即可领钱");
            loginText.setText("登录");
        }
    }

    @Override
    public void showToast(String msg) {
        ToastUtils.show(getContext(), msg);
    }

    /**
     * Opens the general system settings screen through Settings.ACTION_SETTINGS.
     */
    private void openSystemSettings() {
        // 进入系统设置
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.BASE) {
            startActivity(new Intent(Settings.ACTION_SETTINGS));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            startActivity(new Intent(Settings.ACTION_SETTINGS));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.IvIcon:
                if (loggedIn) {
                    startActivity(new Intent(getContext(), PersonalCenterActivity.class));
                } else {
                    startActivity(new Intent(getContext(), LoginActivity.class));
                }
                break;
            case R.id.TvLogin:
                if (loggedIn) {
                    recommendList = SpUtils.getJsonArray(getContext(), "recommendList");
                    // An empty list does nothing. Otherwise one random index in [0, length) is
                    // picked, for example 0, 1 or 2 for length 3, and that entry's skip_url and
                    // platform_name open in WebDetilesActivity.
                    if (recommendList.length() > 0) {
                        int random = new Random().nextInt(recommendList.length());
                        try {
                            Intent intent = new Intent(getContext(), WebDetilesActivity.class);
                            intent.putExtra("url", recommendList.getJSONObject(random)
                                    .getString("skip_url"));
                            intent.putExtra(
                                    "title", recommendList.getJSONObject((random))
                                            .getString("platform_name"));
                            startActivity(intent);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    startActivity(new Intent(getContext(), LoginActivity.class));
                }
                break;
            case R.id.LayPush:
                openSystemSettings();
                break;
            case R.id.LayQuestion:
                Intent qes = new Intent(getContext(), QuestionsActivity.class);
                // Loads a page bundled in the app's assets.
                qes.putExtra("url", "file:///android_asset/question/index.html");
                startActivity(qes);
                break;
            case R.id.LayFeedback:
                // Feedback requires a login, like the avatar tap.
                if (loggedIn) {
                    startActivity(new Intent(getContext(), ProblemFeedbackActivity.class));
                } else {
                    startActivity(new Intent(getContext(), LoginActivity.class));
                }
                break;
            case R.id.LayAbout:
                startActivity(new Intent(getContext(), AboutActivity.class));
                break;
        }
    }
}
