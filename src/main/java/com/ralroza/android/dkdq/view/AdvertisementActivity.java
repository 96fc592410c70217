/*
 * Splash screen that shows a cached advertisement over a three-second circular countdown, then
 * opens the main screen. loadAd reads the ad from the "advertisement" JSON in SpUtils, or falls
 * back to a bundled image with no link. Three things lead to jumpToMain: the countdown reaching
 * zero, a tap on the progress bar, or a return after a pause. onPause sets paused and removes the
 * countdown listener so nothing navigates while the screen is hidden; onResume then navigates at
 * once. Tapping an ad that has a URL opens it and reports the click.
 */
package com.ralroza.android.dkdq.view;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.ralroza.android.dkdq.R;
import com.ralroza.android.dkdq.base.BaseActivity;
import com.ralroza.android.dkdq.base.BasePresenter;
import com.ralroza.android.dkdq.myview.CircleTextProgressbar;
import com.ralroza.android.dkdq.util.DensityUtil;
import com.ralroza.android.dkdq.util.ImageLoader;
import com.ralroza.android.dkdq.util.SpUtils;

import org.json.JSONException;

public class AdvertisementActivity extends BaseActivity implements View.OnClickListener {

    private ImageView adImageView;
    private CircleTextProgressbar countdownProgressBar;
    private int adId;

    private String adUrl;
    /**
     * Set only in onPause. After that, onResume navigates straight away and the countdown listener
     * ignores zero.
     */
    private Boolean paused = false;

    private BasePresenter adReporter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advertisement);
        adImageView = (ImageView) findViewById(R.id.IvAd);
        loadAd();
        adReporter = new BasePresenter<>();
        countdownProgressBar = (CircleTextProgressbar) findViewById(R.id.Cprogressbar);
        countdownProgressBar.setProgressColor(Color.RED);
        countdownProgressBar.setProgressLineWidth(DensityUtil.dpToPx(this, 2.0F));
        // A 3000 ms countdown, so the screen moves on after three seconds unless it is tapped or
        // paused first.
        countdownProgressBar.setTimeMillis(3000L);
        countdownProgressBar.setOutLineColor(getResources().getColor(R.color.colorgo));
        countdownProgressBar.setInCircleColor(getResources().getColor(R.color.colorgo));
        countdownProgressBar.start();
        countdownProgressBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                jumpToMain();
            }
        });
        countdownProgressBar.setCountdownListener(0, new CircleTextProgressbar.CountdownListener() {
            @Override
            public void onProgressChanged(int what, int mills) {
                if (mills == 0 && !paused) {
                    jumpToMain();
                }
            }
        });
    }

    private void loadAd() {
        // The stored JSON counts as an ad only when it has an id. If img, url or id is then
        // missing, the JSONException is caught and fields set before it remain. An unset adUrl
        // stays null, which onClick treats as no link.
        if (SpUtils.getJson(this, "advertisement").has("id")) {
            try {
                ImageLoader.load(this, adImageView, SpUtils.getJson(this, "advertisement").getString("img"));
                adUrl = SpUtils.getJson(this, "advertisement").getString("url");
                adId = SpUtils.getJson(this, "advertisement").getInt("id");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            adImageView.setImageResource(R.mipmap.daotu);
            adUrl = "";
            adId = 0;
        }
        adImageView.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void jumpToMain() {
        // A "check" value of "2" routes to MainWebActivity. Any other value, including the default
        // "0" when nothing is stored, routes to MainActivity.
        if (SpUtils.getStringOrDefault(this, "check", "0").equals("2")) {
            startActivity(new Intent(this, MainWebActivity.class));
        } else {
            startActivity(new Intent(this, MainActivity.class));
        }
        // Removing the listener keeps the countdown from calling jumpToMain a second time after a
        // tap has already navigated.
        countdownProgressBar.setCountdownListener(0, null);
    }

    @Override
    public void onClick(View view) {
        // no ad kept, or one without a link: the image opens nothing
        if (TextUtils.isEmpty(adUrl)) {
            return;
        }
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(adUrl)));
        // The click is reported with the ad id that loadAd stored.
        adReporter.reportClick(5, adId);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back is consumed, so the splash cannot be left with the back key; other keys get the
            // default handling.
            case KeyEvent.KEYCODE_BACK:
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only a return from a pause navigates here. The first onResume after onCreate sees paused
        // as false and lets the countdown run.
        if (paused) {
            jumpToMain();
        }
    }

    @Override
    public void onPause() {
        paused = true;
        countdownProgressBar.setCountdownListener(0, null);
        super.onPause();
    }
}
