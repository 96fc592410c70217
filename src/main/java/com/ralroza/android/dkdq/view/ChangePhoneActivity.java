/*
 * Lets the user replace their phone number: the title bar's confirm action sends the field's text
 * to ChangePhonePresenter, and this activity implements the ChangePhoneView callbacks that the
 * presenter was given. The clear icon empties the field, and a text watcher swaps that icon
 * between its error and default images. On success, the new number is posted as a ProfileEvent on
 * the default EventBus and the screen closes. The presenter is detached in onDestroy.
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
import com.ralroza.android.dkdq.myview.LoadingDialog;
import com.ralroza.android.dkdq.myview.Title;
import com.ralroza.android.dkdq.presenter.ChangePhonePresenter;
import com.ralroza.android.dkdq.util.ToastUtils;

import org.greenrobot.eventbus.EventBus;

public class ChangePhoneActivity extends BaseActivity implements ChangePhoneView {
    private Title title;
    private EditText etContent;
    private ImageView ivClose;
    private ChangePhonePresenter presenter;
    private LoadingDialog loadingDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_phone);
        initView();
    }

    private void initView() {
        title = (Title) findViewById(R.id.Title);
        title.applyDefaultStyle();
        title.setTitle("修改手机号");
        presenter = new ChangePhonePresenter(this);
        // The handler reads etContent only when tapped, which is after initView has assigned it
        // below. Empty text shows a prompt instead of reaching the presenter.
        title.setRightText("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(etContent.getText())) {
                    presenter.updatePhone(etContent.getText().toString());
                } else {
                    showToast("请输入手机号");
                }
            }
        });
        etContent = (EditText) findViewById(R.id.EtContent);
        ivClose = (ImageView) findViewById(R.id.IvClose);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires the watcher below, which puts the default icon back.
                etContent.setText("");
            }
        });
        etContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The icon shows its error image whenever the field holds text and its default
                // image when it is empty.
                if (etContent.getText().length()>0){
                    ivClose.setImageResource(R.mipmap.btn_close_error);
                }else {
                    ivClose.setImageResource(R.mipmap.btn_close_def);
                }
            }
        });
    }
    @Override
    public void showLoading() {
        // The first call only constructs the dialog; show() is called only when a dialog already
        // exists.
        if (loadingDialog==null){
            loadingDialog =new LoadingDialog(this,getString(R.string.loading));
        }
        else{
            loadingDialog.show();
        }

    }

    @Override
    public void hideLoading() {
        // Does nothing if showLoading was never called.
        if (loadingDialog!=null){
            loadingDialog.dismiss();
        }
    }

    @Override
    public void showToast(String msg) {
        ToastUtils.show(this,msg);
    }

    @Override
    public void onPhoneChanged() {
        // The posted phone is the field's current text, so anything typed while the request
        // was running is what gets sent.
        ProfileEvent event =new ProfileEvent();
        event.setField(1);
        event.setPhone(etContent.getText().toString());
        // The event is posted before finish(), so any registered subscriber gets the new number
        // while this screen is closing.
        EventBus.getDefault().post(event);
        finish();
    }

    @Override
    public void onDestroy() {
        // The presenter is detached before the activity is torn down.
        presenter.detach();
        super.onDestroy();
    }
}
