/*
 * First registration step: the phone field is validated on every edit, and the get-code button is
 * enabled only while the number is valid and the agreement flag is set. Its click asks the
 * presenter to send a code for that number, with the fixed second argument "1". The presenter's
 * success callback then opens InputCodeActivity with the phone. Tapping the agreement icon flips
 * the flag and re-checks the button, and the presenter is created in initViews and detached in
 * onDestroy.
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

/**
 * 账号注册第一步
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener, SendCodeView {
    private ImageView clearPhoneIcon;
    private EditText phoneInput;
    private TextView phoneError;
    private View phoneLayout;
    private TextView getCodeButton;
    private SendCodePresenter presenter;
    /**
     * Written only by validatePhone and read together with agreed by updateGetCodeButton.
     */
    private boolean phoneValid = false;
    /**
     * Starts true, so a valid phone alone enables the get-code button until the agreement is
     * unticked.
     */
    private boolean agreed = true;
    private ImageView agreeIcon;
    private TextView agreeText;
    private ImageView backIcon;
    /**
     * Created on the first showLoading call and reused afterwards; hideLoading skips it while
     * null.
     */
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        initViews();
    }

    private void initViews() {
        presenter = new SendCodePresenter(this);
        getCodeButton = findViewById(R.id.TvGetCode);
        phoneError = findViewById(R.id.TvPhone);
        agreeText = findViewById(R.id.TvAgree);
        agreeIcon = findViewById(R.id.IvAgree);
        backIcon = findViewById(R.id.IvBack);
        clearPhoneIcon = findViewById(R.id.IvCleanPhone);
        phoneLayout = findViewById(R.id.VPhone);
        phoneInput = findViewById(R.id.EtPhone);
        // This button has its own listener, so the onClick switch below has no case for it.
        getCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.sendCode(phoneInput.getText().toString(), "1");
            }
        });
        backIcon.setOnClickListener(this);
        // Must follow setOnClickListener, which makes the view clickable again; reversed, the
        // button would accept taps before a valid phone is entered.
        getCodeButton.setClickable(false);
        clearPhoneIcon.setOnClickListener(this);
        agreeIcon.setOnClickListener(this);
        agreeText.setOnClickListener(this);
        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon tracks emptiness only; clearing through the icon re-enters this
                // watcher and hides it again.
                if (phoneInput.getText().length() > 0) {
                    clearPhoneIcon.setVisibility(View.VISIBLE);
                } else {
                    clearPhoneIcon.setVisibility(View.GONE);
                }
                validatePhone();
                // The button update runs after validation because it reads the phoneValid flag
                // that validatePhone writes.
                updateGetCodeButton();
            }
        });
    }

    private void updateGetCodeButton() {
        // For example, a valid phone with the agreement unticked leaves the default background and
        // an unclickable button.
        if (phoneValid && agreed) {
            getCodeButton.setBackgroundResource(R.mipmap.login_btn_s);
            getCodeButton.setClickable(true);
        } else {
            getCodeButton.setBackgroundResource(R.mipmap.login_btn_def);
            getCodeButton.setClickable(false);
        }
    }

    /**
     * No focus listener is registered on this screen, so this runs only from the text watcher.
     */
    private void validatePhone() {
        if (ValidateUtil.isPhone(phoneInput.getText().toString())) {
            phoneLayout.setBackgroundResource(R.mipmap.login_input_pre);
            phoneError.setVisibility(View.GONE);
            phoneValid = true;
            clearPhoneIcon.setImageResource(R.mipmap.btn_close_def);
        } else {
            phoneLayout.setBackgroundResource(R.mipmap.login_input_error);
            clearPhoneIcon.setImageResource(R.mipmap.btn_close_error);
            phoneError.setVisibility(View.VISIBLE);
            phoneValid = false;
        }
    }


    @Override
    public void showLoading() {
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
                phoneInput.setText("");
                break;
            case R.id.IvBack:
                finish();
                break;
            case R.id.IvAgree:
                // Each tap flips agreed and its icon, with icon_sure for unticked and icon_sure_s
                // for ticked.
                if (agreed) {
                    agreeIcon.setImageResource(R.mipmap.icon_sure);
                    agreed = false;
                } else {
                    agreeIcon.setImageResource(R.mipmap.icon_sure_s);
                    agreed = true;
                }
                // Re-evaluated here because the text watcher only runs on phone edits, not on
                // agreement changes.
                updateGetCodeButton();
                break;
            default:
                break;
        }
    }

    /**
     * Called by the presenter through SendCodeView. It forwards the phone as typed, under the
     * "phone" extra, to the code entry step. This activity is not finished, so it stays on the
     * back stack.
     */
    @Override
    public void onCodeSent() {
        Intent intent = new Intent(this, InputCodeActivity.class);
        intent.putExtra("phone", phoneInput.getText().toString());
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        presenter.detach();
        super.onDestroy();
    }
}
