/*
 * Drives a phone-and-password login form: text watchers and focus loss revalidate each field,
 * writing phoneValid and pwdValid, and updateLoginButton enables login only while both are true.
 * The eye icon flips the password field between masked and plain input, with pwdVisible tracking
 * which is shown. Login sends the phone as typed and the password passed through
 * EncryptUtil.encrypt, and onLoggedIn stores the account and user JSON, posts LoginEvent and
 * finishes the host activity. The forget link opens ForgetPwdActivity, and the presenter is built
 * in onCreateView and detached in onDestroy.
 */
package com.ralroza.android.dkdq.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralroza.android.dkdq.R;
import com.ralroza.android.dkdq.base.BaseFragment;
import com.ralroza.android.dkdq.event.LoginEvent;
import com.ralroza.android.dkdq.myview.LoadingDialog;
import com.ralroza.android.dkdq.presenter.LoginPushPresenter;
import com.ralroza.android.dkdq.util.EncryptUtil;
import com.ralroza.android.dkdq.util.SpUtils;
import com.ralroza.android.dkdq.util.ToastUtils;
import com.ralroza.android.dkdq.util.ValidateUtil;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * Implements PasswordLoginView so the presenter can drive the loading dialog, toasts and the login
 * result, while all taps on its own views go through one onClick switch.
 */
public class PwdLoginFragment extends BaseFragment implements View.OnClickListener, PasswordLoginView {
    private TextView loginButton;
    private TextView forgetButton;
    private EditText phoneInput;
    private EditText passwordInput;
    private ImageView clearPhoneIcon;
    private ImageView clearPwdIcon;
    private ImageView togglePwdIcon;
    private View phoneLayout;
    private View pwdLayout;
    private TextView phoneError;
    private TextView pwdError;
    /**
     * Created in bindListeners with this fragment as its view, so it is null until onCreateView
     * has run.
     */
    private LoginPushPresenter presenter;

    /**
     * Whether the password is currently shown as plain text; it starts false, so the first eye tap
     * reveals it.
     */
    private Boolean pwdVisible = false;
    /**
     * Set only by the validate methods; both start false, so unboxing in updateLoginButton never
     * meets null and login starts disabled.
     */
    private Boolean phoneValid = false;
    private Boolean pwdValid = false;
    /**
     * Created on the first showLoading call and reused afterwards; hideLoading skips it while
     * null.
     */
    private LoadingDialog loadingDialog;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pwd_login, container, false);
        phoneInput = view.findViewById(R.id.EtPhone);
        passwordInput = view.findViewById(R.id.EtPwd);
        clearPhoneIcon = view.findViewById(R.id.IvCleanPhone);
        clearPwdIcon = view.findViewById(R.id.IvCleanPwd);
        togglePwdIcon = view.findViewById(R.id.IvEyes);
        forgetButton = view.findViewById(R.id.TvForget);
        phoneLayout = view.findViewById(R.id.VPhone);
        pwdLayout = view.findViewById(R.id.VPwd);
        phoneError = view.findViewById(R.id.TvPhone);
        pwdError = view.findViewById(R.id.TvPwd);
        loginButton = view.findViewById(R.id.TvLogin);
        bindListeners();
        return view;
    }

    private void bindListeners() {
        presenter = new LoginPushPresenter(this);
        togglePwdIcon.setOnClickListener(this);
        clearPhoneIcon.setOnClickListener(this);
        clearPwdIcon.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        // Must follow setOnClickListener, which makes the view clickable again; reversed, login
        // would be tappable before any input.
        loginButton.setClickable(false);
        forgetButton.setOnClickListener(this);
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
                updateLoginButton();
            }
        });
        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Validation runs before the button update because updateLoginButton only reads
                // the flags.
                validatePassword();
                updateLoginButton();
            }
        });

        phoneInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Only losing focus revalidates, so leaving an untouched field marks it as an
                // error.
                if (!hasFocus) {
                    validatePhone();
                }
            }
        });
        passwordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    validatePassword();
                }
            }
        });
    }

    private void updateLoginButton() {
        // For example, a valid phone with a password that isPasswordValid rejects keeps the
        // default background and an unclickable button.
        if (pwdValid && phoneValid) {
            loginButton.setBackgroundResource(R.mipmap.login_btn_s);
            loginButton.setClickable(true);
        } else {
            loginButton.setBackgroundResource(R.mipmap.login_btn_def);
            loginButton.setClickable(false);
        }
    }

    private void validatePassword() {
        // ValidateUtil.isPasswordValid alone decides validity, and pwdValid mirrors its result.
        if (ValidateUtil.isPasswordValid(passwordInput.getText().toString())) {
            pwdLayout.setBackgroundResource(R.mipmap.login_input_pre);
            pwdError.setVisibility(View.GONE);
            pwdValid = true;
        } else {
            pwdLayout.setBackgroundResource(R.mipmap.login_input_error);
            pwdError.setVisibility(View.VISIBLE);
            pwdValid = false;
        }
    }

    private void validatePhone() {
        // Here a valid phone changes only this field's styling, the clear icon and phoneValid;
        // this form has no code button to enable.
        if (ValidateUtil.isPhone(phoneInput.getText().toString())) {
            phoneLayout.setBackgroundResource(R.mipmap.login_input_pre);
            clearPhoneIcon.setImageResource(R.mipmap.btn_close_def);
            phoneError.setVisibility(View.GONE);
            phoneValid = true;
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
            loadingDialog = new LoadingDialog(getContext(), getString(R.string.loading));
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
        ToastUtils.show(getContext(), msg);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.IvCleanPhone:
                phoneInput.setText("");
                break;
            case R.id.IvCleanPwd:
                passwordInput.setText("");
                break;
            case R.id.IvEyes:
                // The flag, the icon and the input type change together;
                // TYPE_TEXT_VARIATION_PASSWORD masks the characters and TYPE_TEXT_VARIATION_NORMAL
                // shows them.
                if (pwdVisible) {
                    togglePwdIcon.setImageResource(R.mipmap.btn_eye_def);
                    passwordInput.setInputType(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_PASSWORD);
                    pwdVisible = false;
                } else {
                    togglePwdIcon.setImageResource(R.mipmap.btn_eye);
                    passwordInput.setInputType(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_NORMAL);
                    pwdVisible = true;
                }
                break;
            case R.id.TvLogin:
                // Only the encrypted password reaches the presenter, with the phone passed as
                // typed; taps get here only while both flags hold.
                presenter.login(phoneInput.getText().toString(), EncryptUtil.encrypt(passwordInput.getText().toString()));
                break;
            case R.id.TvForget:
                startActivity(new Intent(getContext(), ForgetPwdActivity.class));
                break;
            default:
                break;

        }
    }

    @Override
    public void onLoggedIn(JSONObject jsonObject) {
        // The phone is saved as typed under "account" and the result JSON under "userinfo";
        // LoginEvent is posted before the host activity is finished.
        SpUtils.putString(getContext(), "account", phoneInput.getText().toString());
        SpUtils.putJson(getContext(), "userinfo", jsonObject);
        EventBus.getDefault().post(new LoginEvent());
        getActivity().finish();
    }

    @Override
    public void onDestroy() {
        presenter.detach();
        super.onDestroy();
    }
}
