/*
 * Drives an SMS-code login form: every edit or loss of focus revalidates a field and stores the
 * outcome in phoneValid or codeValid, and updateLoginButton enables login only while both hold. A
 * valid phone also enables the get-code button, whose click asks the presenter to send a code. The
 * presenter's onCodeSent callback then starts a countdown that locks and relabels that button each
 * second until it finishes. Login hands the phone and code to the presenter as typed, and
 * onDestroyView detaches the presenter and cancels the countdown.
 */
package com.ralroza.android.dkdq.view;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralroza.android.dkdq.R;
import com.ralroza.android.dkdq.base.BaseFragment;
import com.ralroza.android.dkdq.event.LoginEvent;
import com.ralroza.android.dkdq.myview.LoadingDialog;
import com.ralroza.android.dkdq.presenter.LoginPresenter;
import com.ralroza.android.dkdq.util.SpUtils;
import com.ralroza.android.dkdq.util.ToastUtils;
import com.ralroza.android.dkdq.util.ValidateUtil;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * Phone login with a four-character SMS code. The presenter reports back through CodeLoginView. A
 * successful result stores the account, posts LoginEvent and closes the host activity.
 */
public class PhoneLoginFragment extends BaseFragment implements View.OnClickListener, CodeLoginView {
    private TextView loginButton;
    private TextView getCodeButton;
    private EditText phoneInput;
    private EditText codeInput;
    private View phoneLayout;
    private View codeLayout;
    private ImageView clearPhoneIcon;
    private ImageView clearCodeIcon;
    private TextView phoneError;
    private TextView codeError;
    private LoginPresenter presenter;

    /**
     * Created on the first showLoading call and reused on later ones; hideLoading skips the
     * dismiss while it is still null.
     */
    private ProgressDialog progressDialog;
    /**
     * Built in bindListeners, so it is null until onCreateView runs; onCodeSent and onLoggedIn
     * call it without a null check and rely on the view having been created.
     */
    private CodeCountDownTimer countDownTimer;

    /**
     * Written only by validatePhone and validateCode and read by updateLoginButton; both start
     * false, so unboxing in the && test never meets null and login starts disabled.
     */
    private Boolean phoneValid = false;
    private Boolean codeValid = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_phone_login, container, false);
        phoneInput = view.findViewById(R.id.EtPhone);
        codeInput = view.findViewById(R.id.EtCode);
        clearPhoneIcon = view.findViewById(R.id.IvCleanPhone);
        clearCodeIcon = view.findViewById(R.id.IvCleanCode);
        getCodeButton = view.findViewById(R.id.TvGetMsgCode);
        phoneLayout = view.findViewById(R.id.VPhone);
        codeLayout = view.findViewById(R.id.VCode);
        phoneError = view.findViewById(R.id.TvPhone);
        codeError = view.findViewById(R.id.TvCode);
        loginButton = view.findViewById(R.id.TvLogin);
        bindListeners();
        return view;
    }

    private void bindListeners() {
        // A new presenter is made each time the view is inflated, and it receives this fragment as
        // its CodeLoginView.
        presenter = new LoginPresenter(this);
        clearPhoneIcon.setOnClickListener(this);
        clearCodeIcon.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        // Order matters: setOnClickListener makes a view clickable, so disabling must come after
        // it or login would accept taps before any input.
        loginButton.setClickable(false);
        getCodeButton.setOnClickListener(this);
        // Same ordering for the get-code button; only validatePhone and the countdown's onFinish
        // enable it later.
        getCodeButton.setClickable(false);
        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon shows for any non-empty text, valid or not; clearing through the
                // icon re-enters this watcher with empty text and hides it again.
                if (phoneInput.getText().length() > 0) {
                    clearPhoneIcon.setVisibility(View.VISIBLE);
                } else {
                    clearPhoneIcon.setVisibility(View.GONE);
                }
                // Validation runs before the button update because updateLoginButton only reads
                // the flags that validatePhone writes.
                validatePhone();
                updateLoginButton();
            }
        });
        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                validateCode();
                updateLoginButton();
            }
        });

        phoneInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Only losing focus revalidates, so leaving an untouched field still marks it as
                // an error.
                if (!hasFocus) {
                    validatePhone();
                }
            }
        });
        codeInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    validateCode();
                }
            }
        });

        // The countdown runs 60000 ms with 1000 ms ticks. The label shows whole seconds by integer
        // division, so 59999 ms displays as 59. It is created once per view and started only from
        // onCodeSent.
        countDownTimer = new CodeCountDownTimer(60000, 1000);
    }

    private void updateLoginButton() {
        // Both flags must be true; for example a valid phone with a three-character code keeps the
        // default background and an unclickable button.
        if (codeValid && phoneValid) {
            loginButton.setBackgroundResource(R.mipmap.login_btn_s);
            loginButton.setClickable(true);
        } else {
            loginButton.setBackgroundResource(R.mipmap.login_btn_def);
            loginButton.setClickable(false);
        }
    }

    private void validateCode() {
        // Only the length is checked: exactly four characters of any kind pass, so "12a4" is valid
        // while "123" and "12345" are not. Because the watcher calls this on every edit, the error
        // shows from the first character until the fourth.
        if (codeInput.getText().length() == 4) {
            codeLayout.setBackgroundResource(R.mipmap.login_input_pre);
            codeError.setVisibility(View.GONE);
            codeValid = true;
        } else {
            codeLayout.setBackgroundResource(R.mipmap.login_input_error);
            codeError.setVisibility(View.VISIBLE);
            codeValid = false;
        }
    }

    private void validatePhone() {
        // On success this enables the get-code button even during a countdown; onTick locks it
        // again on its next tick.
        if (ValidateUtil.isPhone(phoneInput.getText().toString())) {
            phoneLayout.setBackgroundResource(R.mipmap.login_input_pre);
            clearPhoneIcon.setImageResource(R.mipmap.btn_close_def);
            phoneError.setVisibility(View.GONE);
            getCodeButton.setTextColor(getResources().getColor(R.color.colorblue));
            getCodeButton.setClickable(true);
            phoneValid = true;
        } else {
            phoneLayout.setBackgroundResource(R.mipmap.login_input_error);
            clearPhoneIcon.setImageResource(R.mipmap.btn_close_error);
            phoneError.setVisibility(View.VISIBLE);
            getCodeButton.setTextColor(getResources().getColor(R.color.colorc8));
            getCodeButton.setClickable(false);
            phoneValid = false;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.IvCleanPhone:
                phoneInput.setText("");
                break;
            case R.id.IvCleanCode:
                codeInput.setText("");
                break;
            case R.id.TvLogin:
                // Sent exactly as typed; taps only reach this branch once both flags are true,
                // since the button is unclickable otherwise.
                presenter.login(phoneInput.getText().toString(), codeInput.getText().toString());
                break;
            case R.id.TvGetMsgCode:
                // If the phone field held focus, moving focus here fires its focus listener and
                // revalidates the phone before the send request.
                codeInput.requestFocus();
                presenter.sendLoginCode(phoneInput.getText().toString());
                break;
            default:
                break;
        }
    }

    @Override
    public void showLoading() {
        if (progressDialog == null) {
            progressDialog = new LoadingDialog(getContext(), getString(R.string.loading));
        } else {
            progressDialog.show();
        }
    }

    @Override
    public void hideLoading() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void showToast(String msg) {
        ToastUtils.show(getContext(), msg);
    }

    @Override
    public void onLoggedIn(JSONObject jsonObject) {
        // Stopping the countdown first keeps its callbacks from touching the button while the host
        // activity finishes.
        countDownTimer.cancel();
        // The phone is saved as typed under "account" and the result JSON under "userinfo";
        // LoginEvent is posted before the host activity is finished.
        SpUtils.putString(getContext(), "account", phoneInput.getText().toString());
        SpUtils.putJson(getContext(), "userinfo", jsonObject);
        EventBus.getDefault().post(new LoginEvent());
        getActivity().finish();
    }

    /**
     * An inner, non-static class so its callbacks can reach the enclosing fragment's getCodeButton
     * and getResources.
     */
    class CodeCountDownTimer extends CountDownTimer {
        public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // On finish the button is unlocked and turned blue, whatever the phone field holds at
            // that moment.
            getCodeButton.setText("重新获取");
            getCodeButton.setClickable(true);
            getCodeButton.setTextColor(getResources().getColor(R.color.colorblue));
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Clickability and colour are reset on every tick because validatePhone may re-enable
            // the button when the phone text changes during the countdown.
            getCodeButton.setClickable(false);
            getCodeButton.setTextColor(getResources().getColor(R.color.color93));
            getCodeButton.setText(millisUntilFinished / 1000 + "s 后重新获取");
        }
    }

    @Override
    public void onDestroyView() {
        presenter.detach();
        // Guarded because the timer exists only after onCreateView; cancelling stops ticks from
        // writing to the button of a view that is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroyView();
    }

    @Override
    public void onCodeSent() {
        // The first tick comes right after start, so the button locks at once rather than one
        // second later.
        countDownTimer.start();
    }
}
