/*
 * Lets the user edit their nickname. The title bar's right action sends a non-empty name to
 * ChangeNamePresenter, which calls back through the ChangeNameView methods: showLoading and
 * hideLoading around the request, showToast for messages, and onNickNameChanged on success. On
 * success the name is written into the cached "userinfo" JSON and announced with LoginEvent and
 * ProfileEvent before the screen closes.
 */
package com.ralroza.android.dkdq.view;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.ralroza.android.dkdq.R;
import com.ralroza.android.dkdq.base.BaseActivity;
import com.ralroza.android.dkdq.event.ProfileEvent;
import com.ralroza.android.dkdq.event.LoginEvent;
import com.ralroza.android.dkdq.myview.LoadingDialog;
import com.ralroza.android.dkdq.myview.Title;
import com.ralroza.android.dkdq.presenter.ChangeNamePresenter;
import com.ralroza.android.dkdq.util.SpUtils;
import com.ralroza.android.dkdq.util.ToastUtils;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class ChangeNameActivity extends BaseActivity implements ChangeNameView {

    private Title titleBar;
    private EditText nameEdit;
    private ImageView clearButton;
    private ChangeNamePresenter presenter;

    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_name);
        initViews();
    }

    private void initViews() {
        titleBar = (Title) findViewById(R.id.Title);
        titleBar.applyDefaultStyle();
        titleBar.setTitle("修改昵称");
        // Created before the right-text listener is set, so the click handler always finds a
        // presenter. nameEdit is looked up further down this method, but still before any click
        // can arrive.
        presenter = new ChangeNamePresenter(this);
        titleBar.setRightText("确定",new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty field shows a prompt instead of sending a request, so the presenter
                // never gets an empty name. Text made only of spaces still passes this check.
                if (!TextUtils.isEmpty(nameEdit.getText())) {
                    presenter.updateNickName(nameEdit.getText().toString());
                } else {
                    showToast("请输入昵称");
                }
            }
        });
        nameEdit = (EditText) findViewById(R.id.EtContent);
        clearButton = (ImageView) findViewById(R.id.IvClose);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                nameEdit.setText("");
            }
        });
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Swaps the clear icon based on content: any text shows btn_close_error, and an
                // empty field shows btn_close_def. Clicking the icon empties the field, which
                // restores the default icon through this callback.
                if (nameEdit.getText().length()>0){
                    clearButton.setImageResource(R.mipmap.btn_close_error);
                }else{
                    clearButton.setImageResource(R.mipmap.btn_close_def);
                }
            }
        });
    }



    @Override
    public void onNickNameChanged() {
        // Reads the name from the field again at callback time, so the saved value is whatever the
        // field holds when the request succeeds.
        JSONObject  userinfo=SpUtils.getJson(ChangeNameActivity.this,"userinfo");
        try {
            userinfo.put("nick_name",nameEdit.getText().toString());
            SpUtils.putJson(ChangeNameActivity.this, "userinfo", userinfo);
            EventBus.getDefault().post(new LoginEvent());
            ProfileEvent event = new ProfileEvent();
            event.setField(0);
            event.setName(nameEdit.getText().toString());
            EventBus.getDefault().post(event);
            // finish runs only when the JSON update succeeds. On JSONException the error is
            // printed and the screen stays open, with neither event posted.
            finish();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showLoading() {
        // The dialog is created on the first call and shown on later calls, so a single instance
        // is reused for every request.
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
    public void onDestroy() {
        // Detaches the presenter from this view as the screen is destroyed, before the base class
        // teardown runs.
        presenter.detach();
        super.onDestroy();
    }
}
