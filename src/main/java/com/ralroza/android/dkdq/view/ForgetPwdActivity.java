/*
 * Starts a password reset from a phone number. Every edit of the phone field toggles the clear
 * icon, re-checks the number with ValidateUtil.isPhone and updates the field's border, error label
 * and get-code button to match. Tapping get-code asks SendCodePresenter to send a code for the
 * typed number. onCodeSent then opens InputCodeActivity with this screen's name and the phone.
 * validatePhone must run before updateGetCodeButton, because the button reads the phoneValid flag
 * that validatePhone sets.
 */
package com.ralroza.android.dkdq.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralroza.android.dkdq.R;
import com.ralroza.android.dkdq.base.BaseActivity;
import com.ralroza.android.dkdq.myview.LoadingDialog;
import com.ralroza.android.dkdq.presenter.SendCodePresenter;
import com.ralroza.android.dkdq.util.ToastUtils;
import com.ralroza.android.dkdq.util.ValidateUtil;

public class ForgetPwdActivity extends BaseActivity implements View.OnClickListener, SendCodeView {
    private TextView tvGetCode;
    private TextView tvPhoneError;
    private EditText etPhone;
    private ImageView ivCleanPhone;
    private ImageView ivBack;
    //    phone的input view
    private View vPhone;
    private SendCodePresenter presenter;
    private LoadingDialog loadingDialog;
    /**
     * Written only by validatePhone. It starts false, so the button stays disabled until a valid
     * number is typed.
     */
    private boolean phoneValid = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_pwd);
        initView();
    }

    private void initView() {
        presenter = new SendCodePresenter(this);
        tvGetCode = (TextView) findViewById(R.id.TvGetCode);
        tvPhoneError = (TextView) findViewById(R.id.TvPhone);
        ivBack = (ImageView) findViewById(R.id.IvBack);
        ivCleanPhone = (ImageView) findViewById(R.id.IvCleanPhone);
        vPhone = findViewById(R.id.VPhone);
        etPhone = (EditText) findViewById(R.id.EtPhone);
        tvGetCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The number is read at tap time, after the watcher has validated it.
                presenter.sendCode(etPhone.getText().toString(), "2");
            }
        });
        ivBack.setOnClickListener(this);
        // This must come after setOnClickListener, because setting a click listener makes a view
        // clickable again.
        tvGetCode.setClickable(false);
        ivCleanPhone.setOnClickListener(this);
        etPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon is visible only while there is text to clear.
                if (etPhone.getText().length() > 0) {
                    ivCleanPhone.setVisibility(View.VISIBLE);
                } else {
                    ivCleanPhone.setVisibility(View.GONE);
                }
                validatePhone();
                updateGetCodeButton();

            }
        });

    }

    private void updateGetCodeButton() {
        if (phoneValid) {
            tvGetCode.setBackgroundResource(R.mipmap.login_btn_s);
            tvGetCode.setClickable(true);
        } else {
            tvGetCode.setBackgroundResource(R.mipmap.login_btn_def);
            tvGetCode.setClickable(false);
        }
    }

    private void validatePhone() {
        // On failure the border, clear icon and error label switch to their error state, and the
        // button is disabled by the next step.
        if (ValidateUtil.isPhone(etPhone.getText().toString())) {
            vPhone.setBackgroundResource(R.mipmap.login_input_pre);
            tvPhoneError.setVisibility(View.GONE);
            phoneValid = true;
            ivCleanPhone.setImageResource(R.mipmap.btn_close_def);
        } else {
            vPhone.setBackgroundResource(R.mipmap.login_input_error);
            ivCleanPhone.setImageResource(R.mipmap.btn_close_error);
            tvPhoneError.setVisibility(View.VISIBLE);
            phoneValid = false;

        }
    }

    @Override
    public void showLoading() {
        // The first call only constructs the dialog; later calls show the existing one.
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
    public void showToast(String msg) {
        ToastUtils.show(this, msg);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.IvCleanPhone:
                // Clearing the field fires the watcher, which hides the icon and re-validates the
                // empty text.
                etPhone.setText("");
                break;
            case R.id.IvBack:
                finish();
                break;
        }
    }

    @Override
    public void onCodeSent() {
        Intent intent = new Intent(ForgetPwdActivity.this, InputCodeActivity.class);
        // Passes this activity's simple name as "type" and the current field text as "phone". This
        // screen is not finished, so going back returns to it.
        intent.putExtra("type", "ForgetPwdActivity");
        intent.putExtra("phone", etPhone.getText().toString());
        startActivity(intent);
    }

    @Override
    public void onDestroy() {
        // The presenter is detached before the activity is torn down.
        presenter.detach();
        super.onDestroy();
    }
}
