/*
 * Login screen that hosts two fragments in the same FlayLogin container: a phone login and a
 * password login. Both fragments are added once and switched by hide and show, with an indicator
 * image marking the active tab. The password login is shown first. The register text opens
 * RegisterActivity, and the look-around text just closes this screen. A LoadingDialog and toasts
 * serve the EmptyView callbacks.
 */
package com.ralroza.android.dkdq.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralroza.android.dkdq.R;
import com.ralroza.android.dkdq.base.BaseFragmentActivity;
import com.ralroza.android.dkdq.myview.LoadingDialog;
import com.ralroza.android.dkdq.util.ToastUtils;

//登录页面
public class LoginActivity extends BaseFragmentActivity implements View.OnClickListener, EmptyView {

    private TextView registerText, phoneLoginTab, pwdLoginTab, lookAroundText;
    private ImageView phoneLoginIndicator, pwdLoginIndicator;
    private PhoneLoginFragment phoneLoginFragment;
    private PwdLoginFragment pwdLoginFragment;
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initViews();
    }

    private void initViews() {
        phoneLoginFragment = new PhoneLoginFragment();
        pwdLoginFragment = new PwdLoginFragment();
        registerText = (TextView) findViewById(R.id.TvRigester);
        phoneLoginTab = (TextView) findViewById(R.id.TvPhoneLogin);
        pwdLoginTab = (TextView) findViewById(R.id.TvPwdLogin);
        lookAroundText = (TextView) findViewById(R.id.TvLookAround);
        phoneLoginIndicator = (ImageView) findViewById(R.id.IvPhoneLogin);
        pwdLoginIndicator = (ImageView) findViewById(R.id.IvPwdLogin);
        phoneLoginTab.setOnClickListener(this);
        pwdLoginTab.setOnClickListener(this);
        lookAroundText.setOnClickListener(this);
        registerText.setOnClickListener(this);
        // Both fragments are added in one transaction. Tab switches then only hide and show them,
        // so neither is recreated and each keeps its entered state.
        getSupportFragmentManager().beginTransaction().add(R.id.FlayLogin, phoneLoginFragment).add(R.id.FlayLogin, pwdLoginFragment).commit();
        // A second transaction sets the starting tab: phone login hidden, password login shown.
        getSupportFragmentManager().beginTransaction().hide(phoneLoginFragment).show(pwdLoginFragment).commit();
    }


    @Override
    public void showLoading() {
        // The first call builds the dialog, which shows itself, and later calls show it again.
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

    /**
     * This empty override without super skips the default behaviour of the two-argument form,
     * which forwards to the one-argument onSaveInstanceState. The one-argument form itself is not
     * overridden.
     */
    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
    }

    @Override
    public void showToast(String msg) {
        ToastUtils.show(this, msg);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.TvPhoneLogin:
                // INVISIBLE rather than GONE keeps the hidden indicator's space, so the tab row
                // does not shift.
                phoneLoginIndicator.setVisibility(View.VISIBLE);
                pwdLoginIndicator.setVisibility(View.INVISIBLE);
                getSupportFragmentManager().beginTransaction().hide(pwdLoginFragment).show(phoneLoginFragment).commit();
                break;
            case R.id.TvPwdLogin:
                pwdLoginIndicator.setVisibility(View.VISIBLE);
                phoneLoginIndicator.setVisibility(View.INVISIBLE);
                getSupportFragmentManager().beginTransaction().hide(phoneLoginFragment).show(pwdLoginFragment).commit();
                break;
            case R.id.TvRigester:
                startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
                break;
            case R.id.TvLookAround:
                // Closing the activity returns to whatever screen launched the login.
                finish();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
