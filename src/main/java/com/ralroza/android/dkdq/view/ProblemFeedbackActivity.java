/*
 * Collects a contact and a feedback text and passes both to the presenter as typed, but only once
 * neither is empty. The contact is checked first, so with both fields blank only the contact
 * prompt appears. The presenter is made in initViews and detached in onDestroy, and its success
 * callback shows a confirmation toast and closes the screen.
 */
package com.ralroza.android.dkdq.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralroza.android.dkdq.R;
import com.ralroza.android.dkdq.base.BaseActivity;
import com.ralroza.android.dkdq.myview.LoadingDialog;
import com.ralroza.android.dkdq.myview.Title;
import com.ralroza.android.dkdq.presenter.FeedbackPresenter;
import com.ralroza.android.dkdq.util.ToastUtils;

/**
 * Feedback form with a contact field and a content field. The presenter signals success through
 * FeedbackView.onFeedbackSubmitted.
 */
public class ProblemFeedbackActivity extends BaseActivity implements FeedbackView {

    private Title titleBar;
    private EditText contactInput;
    private EditText contentInput;
    private TextView submitButton;
    private FeedbackPresenter presenter;
    /**
     * Created on the first showLoading call and reused on later ones; hideLoading does nothing
     * while it is null.
     */
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_problem_feedback);
        initViews();

    }

    private void initViews() {
        titleBar = (Title) findViewById(R.id.Title);
        titleBar.applyDefaultStyle();
        titleBar.setTitle("问题反馈");
        contactInput = (EditText) findViewById(R.id.EtNumber);
        contentInput = (EditText) findViewById(R.id.EtContent);
        submitButton = (TextView) findViewById(R.id.TvSubmit);
        presenter = new FeedbackPresenter(this);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitFeedback();
            }
        });
    }

    private void submitFeedback() {
        // TextUtils.isEmpty tests only the length, so a contact of a single space passes; the
        // content is checked only after the contact passes.
        if (!TextUtils.isEmpty(contactInput.getText().toString())) {
            if (!TextUtils.isEmpty(contentInput.getText().toString())) {
                presenter.submitFeedback(contactInput.getText().toString(), contentInput.getText().toString());
            } else {
                ToastUtils.show(this, "请填写反馈内容");
            }
        } else {
            ToastUtils.show(this, "请填写联系方式");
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

    }

    @Override
    public void onFeedbackSubmitted() {
        ToastUtils.show(this, "反馈信息已提交");
        // The toast is queued before finish, and it stays on screen after the activity closes.
        finish();
    }

    @Override
    protected void onDestroy() {
        presenter.detach();
        super.onDestroy();
    }
}
