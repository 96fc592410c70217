/*
 * Collects a four-character verification code for the phone number passed in the intent. The
 * "type" extra equal to "ForgetPwdActivity" selects "2" for both sendCode and verifyCode, and any
 * other value, including none, selects "1". When the presenter reports success through
 * onCodeVerified, the reset-password or set-password screen opens with the same phone. A 60-second
 * CodeCountDown starts on open and keeps the resend text locked until it finishes. onCodeResent
 * restarts the countdown.
 */
package com.ralroza.android.dkdq.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.jkb.vcedittext.VerificationCodeEditText;
import com.ralroza.android.dkdq.R;
import com.ralroza.android.dkdq.base.BaseActivity;
import com.ralroza.android.dkdq.myview.LoadingDialog;
import com.ralroza.android.dkdq.myview.Title;
import com.ralroza.android.dkdq.presenter.VerifyCodePresenter;
import com.ralroza.android.dkdq.util.ToastUtils;

public class InputCodeActivity extends BaseActivity implements View.OnClickListener, VerifyCodeView {

    private Title titleBar;
    private VerificationCodeEditText codeEditText;
    private ImageView nextButton;
    private VerifyCodePresenter presenter;
    private LoadingDialog loadingDialog;
    private String phone, type;
    private TextView timerText, hintText;
    private CodeCountDown countDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_code);
        initView();
    }

    private void initView() {
        phone = getIntent().getStringExtra("phone");
        type = getIntent().getStringExtra("type");
        titleBar = (Title) findViewById(R.id.TitleView);
        titleBar.setLeftText("填写验证码");
        codeEditText = (VerificationCodeEditText) findViewById(R.id.EtCode);
        nextButton = (ImageView) findViewById(R.id.IvNext);
        timerText = (TextView) findViewById(R.id.TvTime);
        hintText = (TextView) findViewById(R.id.TvHint);
        // phone must be non-null and at least 7 characters long, or substring throws. For an
        // 11-character number, this shows its last four characters.
        hintText.setText("已发送到您尾号为 " + phone.substring(7) + " 的手机");
        timerText.setOnClickListener(this);
        presenter = new VerifyCodePresenter(this);
        codeEditText.setFocusable(true);
        codeEditText.setFocusableInTouchMode(true);
        codeEditText.requestFocus();
        // Keeps the soft keyboard up so the code can be typed at once.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        codeEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Re-checked after every edit, so the button follows deletions as well as
                // additions.
                updateNextButton();
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type != null && type.equals("ForgetPwdActivity")) {
                    presenter.verifyCode(phone, codeEditText.getText().toString(), "2");
                }else{
                    presenter.verifyCode(phone, codeEditText.getText().toString(), "1");
                }

            }
        });
        // The next button stays locked until four characters are entered. The resend text stays
        // locked until the countdown finishes.
        nextButton.setClickable(false);
        // 60000 ms in total, ticking every 1000 ms.
        countDownTimer = new CodeCountDown(60000, 1000);
        timerText.setClickable(false);
        countDownTimer.start();
    }

    private void updateNextButton() {
        // Only exactly 4 characters enable the button. With 3 or 5, it is disabled again.
        if (codeEditText.getText().length() == 4) {
            nextButton.setImageResource(R.mipmap.btn_next_s);
            nextButton.setClickable(true);
        } else {
            nextButton.setImageResource(R.mipmap.btn_next_def);
            nextButton.setClickable(false);
        }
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

    @Override
    public void showToast(String msg) {
        ToastUtils.show(this, msg);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.TvTime:
                if (type != null && type.equals("ForgetPwdActivity")) {
                    presenter.sendCode(phone,"2");
                }else{
                    presenter.sendCode(phone,"1");
                }

                break;
            case R.id.TvPwdLogin:
                finish();
                break;
        }
    }

    @Override
    public void onCodeVerified() {
        if (type != null && type.equals("ForgetPwdActivity")) {
            // The phone is forwarded so the password screen knows which account it applies to.
            Intent intent = new Intent(InputCodeActivity.this, ResetPaswordActivity.class);
            intent.putExtra("phone", phone);
            startActivity(intent);
        }else {
            Intent intent = new Intent(InputCodeActivity.this, SetPaswordActivity.class);
            intent.putExtra("phone", phone);
            startActivity(intent);
        }
    }

    @Override
    protected void onDestroy() {
        if (countDownTimer != null) {
            // Cancelling stops onTick and onFinish from touching views after the activity is gone.
            countDownTimer.cancel();
        }
        presenter.detach();
        super.onDestroy();
    }

    @Override
    public void onCodeResent() {
        // A resent code restarts the full 60-second countdown.
        countDownTimer.start();
    }

    /**
     * Inner, not static, so the callbacks can reach timerText and getResources of the activity.
     */
    class CodeCountDown extends CountDownTimer {
        public CodeCountDown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            timerText.setText("重新获取");
            timerText.setClickable(true);
            timerText.setTextColor(getResources().getColor(R.color.colorblue));
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Each tick re-locks and greys the text, so a restart after onFinish takes it back out
            // of the clickable state.
            timerText.setClickable(false);
            timerText.setTextColor(getResources().getColor(R.color.color93));
            // Integer division rounds down. For example, 59400 ms remaining shows "59s".
            timerText.setText((millisUntilFinished / 1000) + "s" + " 后重新获取");
        }
    }

}
