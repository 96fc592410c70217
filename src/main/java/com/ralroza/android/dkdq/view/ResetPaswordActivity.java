/*
 * Lets the user enter a new password twice and submits it for a phone number. Each edit in either
 * field runs that field's TextWatcher, which shows or hides its clear button, re-validates the
 * field into pwdValid or pwdConfirmValid, and then recomputes the submit button from both flags.
 * When submit is clicked, the two texts must also be equal before the presenter receives the phone
 * and the encrypted password. The presenter talks back through the ResetPasswordView methods
 * implemented below.
 */
package com.ralroza.android.dkdq.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralroza.android.dkdq.R;
import com.ralroza.android.dkdq.base.BaseActivity;
import com.ralroza.android.dkdq.myview.LoadingDialog;
import com.ralroza.android.dkdq.presenter.ResetPasswordPresenter;
import com.ralroza.android.dkdq.util.EncryptUtil;
import com.ralroza.android.dkdq.util.ToastUtils;
import com.ralroza.android.dkdq.util.ValidateUtil;

/**
 * Screen for choosing a new password for the phone number passed in the "phone" extra. Submit is
 * enabled only when both fields pass ValidateUtil.isPasswordValid, and the two fields must also
 * match when it is clicked. onPasswordReset is the presenter callback and opens LoginActivity.
 */
public class ResetPaswordActivity extends BaseActivity implements View.OnClickListener, ResetPasswordView {

    private ImageView backButton;
    private EditText pwdInput;
    private EditText pwdConfirmInput;
    private ImageView cleanPwdButton;
    private ImageView cleanPwdConfirmButton;
    private ImageView eyeButton;
    private ImageView eyeConfirmButton;
    private TextView pwdError;
    private TextView pwdConfirmError;
    private TextView submitButton;
    private View pwdBackground;
    private View pwdConfirmBackground;

    /**
     * Created in initView with this activity as its view, and detached in onDestroy.
     */
    private ResetPasswordPresenter presenter;
    /**
     * Read once from the "phone" extra and passed unchanged to resetPassword.
     * Intent.getStringExtra gives null when the extra is absent.
     */
    private String phone;
    /**
     * Built by the first showLoading call; hideLoading does nothing while it is still null.
     */
    private LoadingDialog loadingDialog;


    //密码输入控件的状态
    private boolean pwdVisible = false;
    /**
     * Result of the last validatePwd run. It starts false so submit stays disabled until the first
     * field passes.
     */
    private boolean pwdValid = false;
    /**
     * Records whether the confirmation field currently shows plain text, so the next IvEyes1 click
     * reverses it.
     */
    private boolean pwdConfirmVisible = false;
    /**
     * Result of the last validatePwdConfirm run; updateSubmitState reads it together with
     * pwdValid.
     */
    private boolean pwdConfirmValid = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before initView, because every findViewById there searches
        // this layout.
        setContentView(R.layout.activity_reset_pasword);

        initView();
    }


    private void initView() {
        presenter = new ResetPasswordPresenter(this);
        // The presenter and phone are set before any listener is attached, so a submit click
        // always has both fields ready.
        phone = getIntent().getStringExtra("phone");

        backButton = (ImageView) findViewById(R.id.IvBack);
        pwdInput = (EditText) findViewById(R.id.EtPwd);
        cleanPwdButton = (ImageView) findViewById(R.id.IvCleanPwd);
        eyeButton = (ImageView) findViewById(R.id.IvEyes);
        pwdError = (TextView) findViewById(R.id.TvPwd);
        pwdBackground = findViewById(R.id.VPwd);

        pwdConfirmInput = (EditText) findViewById(R.id.EtPwd1);
        cleanPwdConfirmButton = (ImageView) findViewById(R.id.IvCleanPwd1);
        eyeConfirmButton = (ImageView) findViewById(R.id.IvEyes1);
        pwdConfirmError = (TextView) findViewById(R.id.TvPwd1);
        pwdConfirmBackground = findViewById(R.id.VPwd1);

        submitButton = (TextView) findViewById(R.id.TvSubmit);

        eyeButton.setOnClickListener(this);
        cleanPwdButton.setOnClickListener(this);
        eyeConfirmButton.setOnClickListener(this);
        cleanPwdConfirmButton.setOnClickListener(this);

        backButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        // This must come after setOnClickListener, because that call marks the view clickable.
        // Without it the button could be pressed before any password is typed.
        submitButton.setClickable(false);

        //监听密码变化
        pwdInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Runs after every edit, including the setText("") from the clear buttons. Clearing
            // therefore also hides the clear button, re-checks validity and can disable submit.
            // Validation must run before updateSubmitState so the state reads the fresh flag.
            @Override
            public void afterTextChanged(Editable s) {
                //设置右侧关闭按钮显隐
                if (pwdInput.getText().length() > 0) {
                    cleanPwdButton.setVisibility(View.VISIBLE);
                } else {
                    cleanPwdButton.setVisibility(View.GONE);
                }
                //验证密码格式
                validatePwd();
                //通过验证则激活提交按钮
                updateSubmitState();
            }
        });

        //监听密码确认变化
        pwdConfirmInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Same steps as the first field's watcher, but updating only the confirmation field's
            // views and pwdConfirmValid.
            @Override
            public void afterTextChanged(Editable s) {
                //设置右侧关闭按钮显隐
                if (pwdConfirmInput.getText().length() > 0) {
                    cleanPwdConfirmButton.setVisibility(View.VISIBLE);
                } else {
                    cleanPwdConfirmButton.setVisibility(View.GONE);
                }
                //验证密码格式
                validatePwdConfirm();
                //通过验证则激活提交按钮
                updateSubmitState();
            }
        });

    }

    //页面提交按钮状态
    private void updateSubmitState() {
        // Both flags must be true. For example, a valid first password with a confirmation that
        // fails validation leaves submit greyed and unclickable. Equality is not checked here,
        // only when submit is clicked.
        if (pwdConfirmValid && pwdValid) {
            submitButton.setBackgroundResource(R.mipmap.login_btn_s);
            submitButton.setClickable(true);
        } else {
            submitButton.setBackgroundResource(R.mipmap.login_btn_def);
            submitButton.setClickable(false);
        }
    }

    //验证密码合法性
    private void validatePwd() {
        // Checks format only. Besides the flag, it switches the field background, the clear-button
        // icon and the error text between their valid and error looks.
        if (ValidateUtil.isPasswordValid(pwdInput.getText().toString())) {
            pwdBackground.setBackgroundResource(R.mipmap.login_input_pre);
            pwdError.setVisibility(View.GONE);
            cleanPwdButton.setImageResource(R.mipmap.btn_close_def);
            pwdValid = true;
        } else {
            pwdBackground.setBackgroundResource(R.mipmap.login_input_error);
            cleanPwdButton.setImageResource(R.mipmap.btn_close_error);
            pwdError.setVisibility(View.VISIBLE);
            pwdValid = false;
        }
    }

    //验证密码合法性
    private void validatePwdConfirm() {
        // Mirror of validatePwd for the confirmation field and its own views.
        if (ValidateUtil.isPasswordValid(pwdConfirmInput.getText().toString())) {
            pwdConfirmBackground.setBackgroundResource(R.mipmap.login_input_pre);
            pwdConfirmError.setVisibility(View.GONE);
            cleanPwdConfirmButton.setImageResource(R.mipmap.btn_close_def);
            pwdConfirmValid = true;
        } else {
            pwdConfirmBackground.setBackgroundResource(R.mipmap.login_input_error);
            cleanPwdConfirmButton.setImageResource(R.mipmap.btn_close_error);
            pwdConfirmError.setVisibility(View.VISIBLE);
            pwdConfirmValid = false;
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
    public void onClick(View view) {
        // Dispatches on the clicked view's ID; an ID not listed falls to default and does nothing.
        switch (view.getId()) {
            //显示密码按钮
            case R.id.IvEyes:
                // Switches between the masked TEXT plus TEXT_VARIATION_PASSWORD input type and
                // plain TYPE_CLASS_TEXT, swapping the eye icon to match.
                if (pwdVisible) {
                    eyeButton.setImageResource(R.mipmap.btn_eye_def);
                    pwdInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    pwdVisible = false;
                } else {
                    eyeButton.setImageResource(R.mipmap.btn_eye);
                    pwdInput.setInputType(InputType.TYPE_CLASS_TEXT);
                    pwdVisible = true;
                }
                break;
            //清除密码按钮
            case R.id.IvCleanPwd:
                // Fires the TextWatcher, which then hides the clear button and re-runs validation
                // and the submit state.
                pwdInput.setText("");
                break;
            //显示密码按钮
            case R.id.IvEyes1:
                if (pwdConfirmVisible) {
                    eyeConfirmButton.setImageResource(R.mipmap.btn_eye_def);
                    pwdConfirmInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    pwdConfirmVisible = false;
                } else {
                    eyeConfirmButton.setImageResource(R.mipmap.btn_eye);
                    pwdConfirmInput.setInputType(InputType.TYPE_CLASS_TEXT);
                    pwdConfirmVisible = true;
                }
                break;
            //清除密码按钮
            case R.id.IvCleanPwd1:
                pwdConfirmInput.setText("");
                break;
            //返回按钮
            case R.id.IvBack:
                finish();
                break;
            //提交新密码
            case R.id.TvSubmit:

                // Submit becomes clickable only when both fields pass the format check, so
                // equality is the remaining check here. For example, two valid but different
                // strings reach the else branch, show a toast, and send nothing.
                if(pwdInput.getText().toString().equals(pwdConfirmInput.getText().toString())){
                    // The texts are equal at this point, so encrypting the first field covers
                    // both. The presenter gets only the EncryptUtil.encrypt result, not the raw
                    // text.
                    presenter.resetPassword(phone, EncryptUtil.encrypt(pwdInput.getText().toString()));
                }else{
                    ToastUtils.show(this,"两次输入的密码不一致");
                }

                break;
            default:
                break;
        }
    }

    @Override
    public void onPasswordReset() {
         // Called through ResetPasswordView after a successful reset, and moves on to the login
         // screen.
         startActivity(new Intent(this, LoginActivity.class));
    }

    @Override
    protected void onDestroy() {
        // Ends the presenter pairing made in initView before the activity is torn down.
        presenter.detach();
        super.onDestroy();
    }
}
