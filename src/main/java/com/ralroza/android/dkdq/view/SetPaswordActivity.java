/*
 * Lets a user set a single password for a phone number and, on success, records the login. Edits
 * in the one field run a TextWatcher that toggles the clear button, validates the text into
 * pwdValid, and enables the register button only when the text passes. There is no confirmation
 * field and no equality check. Clicking register hands the phone and the encrypted password to the
 * presenter, which reports back through SetPasswordView. onRegistered then saves the account and
 * user info, posts LoginEvent on EventBus and opens MainActivity.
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
import com.ralroza.android.dkdq.event.LoginEvent;
import com.ralroza.android.dkdq.myview.LoadingDialog;
import com.ralroza.android.dkdq.presenter.SetPasswordPresenter;
import com.ralroza.android.dkdq.util.EncryptUtil;
import com.ralroza.android.dkdq.util.SpUtils;
import com.ralroza.android.dkdq.util.ToastUtils;
import com.ralroza.android.dkdq.util.ValidateUtil;

import org.json.JSONObject;

/**
 * Screen for setting a password for the phone number from the "phone" extra. It has a single field
 * and no confirmation field. On success, onRegistered stores the account and user info, then opens
 * MainActivity.
 */
public class SetPaswordActivity extends BaseActivity implements View.OnClickListener, SetPasswordView {
    private ImageView backButton;

    private EditText pwdInput;

    private ImageView cleanPwdButton;
    private ImageView eyeButton;
    private TextView pwdError;

    private TextView registButton;

    private View pwdBackground;

    /**
     * Created in initView with this activity as its view, and detached in onDestroy.
     */
    private SetPasswordPresenter presenter;
    /**
     * Taken from the "phone" extra, so it is null when the extra is missing. It is both sent to
     * setPassword and stored as "account" on success.
     */
    private String phone;

    /**
     * Built by the first showLoading call; hideLoading ignores it while it is null.
     */
    private LoadingDialog loadingDialog;


    //输入控件状态
    private boolean pwdVisible = false;
    /**
     * Result of the latest validatePwd run. It starts false so the register button starts
     * disabled.
     */
    private boolean pwdValid = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_pasword);

        initView();

    }




    /**
     * 初始化UI
     */
    private void initView() {
        // Presenter and phone are set first, because the register click below uses both.
        presenter=new SetPasswordPresenter(this);
        phone=getIntent().getStringExtra("phone");

        pwdInput = (EditText) findViewById(R.id.EtPwd);
        backButton = (ImageView) findViewById(R.id.IvBack);
        cleanPwdButton = (ImageView) findViewById(R.id.IvCleanPwd);
        eyeButton = (ImageView) findViewById(R.id.IvEyes);
        pwdError = (TextView) findViewById(R.id.TvPwd);
        registButton = (TextView) findViewById(R.id.TvRegist);
        pwdBackground = findViewById(R.id.VPwd);

        eyeButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        cleanPwdButton.setOnClickListener(this);
        registButton.setOnClickListener(this);
        // This follows setOnClickListener, which would otherwise leave the button clickable before
        // any valid input.
        registButton.setClickable(false);

        //监听密码变化
        pwdInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Runs after each edit, including the setText("") from the clear button. Validation
            // runs first so that updateRegistButton sees the new pwdValid.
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

                //通过验证则激活注册按钮
                updateRegistButton();
            }
        });
    }

    //页面提交按钮状态
    private void updateRegistButton() {

        // The single validity flag decides both the background and clickability. A failing input,
        // for example, shows login_btn_def and blocks clicks.
        if (pwdValid) {
            registButton.setBackgroundResource(R.mipmap.login_btn_s);
            registButton.setClickable(true);
        } else {
            registButton.setBackgroundResource(R.mipmap.login_btn_def);
            registButton.setClickable(false);
        }
    }


    //验证密码合法性
    private void validatePwd() {
        // Only format is checked, through ValidateUtil.isPasswordValid. The background, clear icon
        // and error label switch together with the flag.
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
        // Dispatches on the clicked view's ID; any other ID reaches default and does nothing.
        switch (view.getId()) {
            //返回按钮
            case R.id.IvBack:
                finish();
                break;
            //清除密码按钮
            case R.id.IvCleanPwd:
                // Triggers the TextWatcher, which hides this button and re-evaluates validity.
                pwdInput.setText("");
                break;
            //显示密码按钮
            case R.id.IvEyes:
                // Alternates the field between masked password input and plain text, keeping
                // pwdVisible and the eye icon in step.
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
            //提交密码
            case R.id.TvRegist:

                // The button is made clickable only while pwdValid is true. The presenter receives
                // the EncryptUtil.encrypt output rather than the typed text.
                presenter.setPassword(phone, EncryptUtil.encrypt(pwdInput.getText().toString()));
                break;
            default:
                break;

        }

    }

    @Override
    public void onRegistered(JSONObject response) {
        // The phone goes under "account" and the whole response JSON under "userinfo". Both are
        // written before LoginEvent is posted and MainActivity starts.
        SpUtils.putString(this, "account", phone);
        SpUtils.putJson(this, "userinfo", response);

        org.greenrobot.eventbus.EventBus.getDefault().post(new LoginEvent());
        startActivity(new Intent(this, MainActivity.class));

    }

    @Override
    protected void onDestroy() {
        // Ends the presenter pairing made in initView before the activity goes away.
        presenter.detach();
        super.onDestroy();
    }
}
