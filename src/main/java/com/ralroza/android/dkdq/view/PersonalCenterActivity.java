/*
 * Shows the signed-in user's avatar, nickname, id and phone, which UserInfoPresenter fetches and
 * returns through showUserInfo. Taps on the name, phone and password rows open their edit screens.
 * Sticky ProfileEvents delivered on the main thread update the name or phone text in place without
 * a reload. The EventBus subscription spans from onCreate to onDestroy, and logout clears the
 * stored user through EncryptUtil and closes the screen.
 */
package com.ralroza.android.dkdq.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralroza.android.dkdq.R;
import com.ralroza.android.dkdq.base.BaseActivity;
import com.ralroza.android.dkdq.bean.UserInfoBean;
import com.ralroza.android.dkdq.event.ProfileEvent;
import com.ralroza.android.dkdq.myview.LoadingDialog;
import com.ralroza.android.dkdq.myview.Title;
import com.ralroza.android.dkdq.presenter.UserInfoPresenter;
import com.ralroza.android.dkdq.util.EncryptUtil;
import com.ralroza.android.dkdq.util.ImageLoader;
import com.ralroza.android.dkdq.util.ToastUtils;
import com.makeramen.roundedimageview.RoundedImageView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 个人信息界面
 */
public class PersonalCenterActivity extends BaseActivity implements View.OnClickListener, UserInfoView {
    private Title titleBar;
    private RoundedImageView avatarImage; // 头像
    private LinearLayout iconLayout, nameLayout, phoneLayout, pwdLayout; // 点击模式
    private TextView nameText, idText, phoneText, logoutText; // 姓名，登录ID, 电话，退出，
    private UserInfoPresenter presenter;
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_center);

        // The subscriber below is sticky, so a ProfileEvent posted before this activity existed is
        // delivered when it registers.
        EventBus.getDefault().register(this);
        initViews();
    }

    private void initViews() {
        titleBar = (Title) findViewById(R.id.Title);
        titleBar.setTitle("个人信息");
        titleBar.applyDefaultStyle();
        avatarImage = (RoundedImageView) findViewById(R.id.RIvIcon);
        iconLayout = (LinearLayout) findViewById(R.id.LayIcon);
        nameLayout = (LinearLayout) findViewById(R.id.LayName);
        phoneLayout = (LinearLayout) findViewById(R.id.LayPhoneNumber);
        pwdLayout = (LinearLayout) findViewById(R.id.LayChangePwd);
        nameText = (TextView) findViewById(R.id.TvName);
        idText = (TextView) findViewById(R.id.TvID);
        phoneText = (TextView) findViewById(R.id.TvPhoneNumber);
        logoutText = (TextView) findViewById(R.id.TvLoginOut);

        presenter = new UserInfoPresenter(this);
        // The loaded data comes back through showUserInfo.
        presenter.loadUserInfo();

        iconLayout.setOnClickListener(this);
        nameLayout.setOnClickListener(this);
        phoneLayout.setOnClickListener(this);
        pwdLayout.setOnClickListener(this);
        logoutText.setOnClickListener(this);
    }

    /**
     * field selects the field to update: 0 sets the name and 1 sets the phone. Any other value
     * changes nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEventMain(ProfileEvent event) {
        if (event.getField() == 0) {
            nameText.setText(event.getName());
        } else if (event.getField() == 1) {
            phoneText.setText(event.getPhone());
        } else if (event.getField() == 2) {

        }
    }

    @Override
    protected void onDestroy() {
        presenter.detach();
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void showLoading() {
        // The first call only constructs the dialog; later calls show the existing one, and
        // hideLoading dismisses it only if it was ever created.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this, getString(R.string.loading));
        } else {
            loadingDialog.show();
        }
    }

    @Override
    public void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void showToast(String message) {
        ToastUtils.show(this, message);
    }

    @Override
    public void showUserInfo(UserInfoBean info) {
        // The avatar comes from info.getFace() and goes into the rounded image view.
        ImageLoader.load(this, avatarImage, info.getFace());
        nameText.setText(info.getNick_name());
        // Joining with "" turns the id into text; if the id is an int, passing it bare to setText
        // would make Android treat it as a string resource id.
        idText.setText("" + info.getUser_id());
        phoneText.setText(info.getPhone());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 修改昵称
            case R.id.LayName:
                startActivity(new Intent(this, ChangeNameActivity.class));
                break;
            // 修改手机号
            case R.id.LayPhoneNumber:
                startActivity(new Intent(this, ChangePhoneActivity.class));
                break;
            // 修改密码
            case R.id.LayChangePwd:
                startActivity(new Intent(this, ChangePaswordActivity.class));
                break;
            // 退出登录
            case R.id.TvLoginOut:
                // Clears the stored user before closing this screen.
                EncryptUtil.clearUser(this);
                finish();
                break;
        }
    }
}
