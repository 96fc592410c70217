package com.ralroza.android.dkdq.view;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ralroza.android.dkdq.R;
import com.ralroza.android.dkdq.base.BaseActivity;
import com.ralroza.android.dkdq.myview.Title;
import com.ralroza.android.dkdq.util.ToastUtils;

public class AboutActivity extends BaseActivity {
    private TextView versionText, copyrightText;
    private Title titleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        initViews();
    }

    private void initViews() {
        titleBar = (Title) findViewById(R.id.Title);
        titleBar.applyDefaultStyle();
        titleBar.setTitle("关于我们");
        versionText = (TextView) findViewById(R.id.TvVersion);
        copyrightText = (TextView) findViewById(R.id.TvCopy);
        // For example, a version string of 2.1 displays as "V2.1".
        versionText.setText("V" + getString(R.string.version));
        copyrightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // setText on this ClipboardManager puts plain text on the system clipboard,
                // replacing whatever was there.
                ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                cm.setText(getString(R.string.qq));
                ToastUtils.show(AboutActivity.this, "内容已复制");
            }
        });
    }
}
