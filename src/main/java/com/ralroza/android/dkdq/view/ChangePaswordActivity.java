/*
 * Changes the account password. The confirm button checks the old and new passwords with
 * ValidateUtil and checks that the confirmation matches the new one. It then passes the stored
 * account and the EncryptUtil-encrypted old and new passwords to ChangePasswordPresenter. On
 * success, onPasswordChanged clears the saved token and user info, posts LoginEvent and opens
 * MainActivity.
 */
package com.ralroza.android.dkdq.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralroza.android.dkdq.R;
import com.ralroza.android.dkdq.base.BaseActivity;
import com.ralroza.android.dkdq.event.LoginEvent;
import com.ralroza.android.dkdq.myview.LoadingDialog;
import com.ralroza.android.dkdq.myview.Title;
import com.ralroza.android.dkdq.presenter.ChangePasswordPresenter;
import com.ralroza.android.dkdq.util.EncryptUtil;
import com.ralroza.android.dkdq.util.SpUtils;
import com.ralroza.android.dkdq.util.ToastUtils;
import com.ralroza.android.dkdq.util.ValidateUtil;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class ChangePaswordActivity extends BaseActivity implements ChangePasswordView {

    private Title titleBar;
    private EditText oldPasswordEdit,newPasswordEdit,confirmPasswordEdit;
    private TextView confirmButton;
    private ChangePasswordPresenter presenter;

    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_pasword);
        initViews();
    }

    private void initViews() {
        titleBar = (Title) findViewById(R.id.Title);
        titleBar.applyDefaultStyle();
        titleBar.setTitle("修改密码");
        presenter = new ChangePasswordPresenter(this);
        oldPasswordEdit = (EditText) findViewById(R.id.EtOld);
        newPasswordEdit = (EditText) findViewById(R.id.EtNew);
        confirmPasswordEdit = (EditText) findViewById(R.id.EtNew1);
        confirmButton = (TextView) findViewById(R.id.TvSure);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The confirmation field is never validated by itself; it only has to equal the
                // new password, which has already passed. A format failure in either checked field
                // shows one shared message before the match is tested.
                if (ValidateUtil.isPasswordValid(oldPasswordEdit.getText().toString()) && ValidateUtil.isPasswordValid(newPasswordEdit.getText().toString())) {//验证密码
                    if (newPasswordEdit.getText().toString().equals(confirmPasswordEdit.getText().toString())) {
                        // The presenter receives only encrypted forms of the passwords. The
                        // account comes from the "account" value in SpUtils.
                        presenter.changePassword(SpUtils.getString(ChangePaswordActivity.this,"account"), EncryptUtil.encrypt(oldPasswordEdit.getText().toString()), EncryptUtil.encrypt(newPasswordEdit.getText().toString()));
                    } else {
                        ToastUtils.show(ChangePaswordActivity.this,"两次输入的密码不一致");
                    }
                } else {
                    ToastUtils.show(ChangePaswordActivity.this,"密码格式不正确");
                }
            }
        });
    }

    @Override
    public void showLoading() {
        // Created on the first call and shown on later calls, so one dialog instance serves every
        // request.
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
    public void showToast(String s) {
        ToastUtils.show(this, s);
    }

    @Override
    public void onPasswordChanged() {
        // An empty token and an empty userinfo object replace the cached login data. LoginEvent is
        // posted afterwards, so subscribers see the cleared values.
        SpUtils.putString(this, "token", "");
        SpUtils.putJson(this, "userinfo", new JSONObject());
        EventBus.getDefault().post(new LoginEvent());
        // MainActivity is started without finishing this screen.
        startActivity(new Intent(this, MainActivity.class));
    }

    @Override
    public void onDestroy() {
        // Detaches the presenter from this view before the base class teardown runs.
        presenter.detach();
        super.onDestroy();
    }
}
