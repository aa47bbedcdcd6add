/*
 * Shows a web page in a WebView. initData loads the URL from the "activityUri" intent extra, and
 * the back image finishes the activity.
 */
package com.mivarex.activity.huodong;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.mivarex.R;
import com.mivarex.activity.BaseActivity;

/**
 * 活动web页面
 */
public class ActivityWebActivity extends BaseActivity {

    private ImageView iv_back;
    private WebView web_activity;
    private String activityUri;

    @Override
    protected void setView() {
        setContentView(R.layout.activity_activityweb);
    }

    @Override
    protected void initView() {
        web_activity = (WebView) findViewById(R.id.web_activity);
        iv_back = (ImageView) findViewById(R.id.iv_back);
    }

    @Override
    protected void initData() {
        // The extra is passed straight to loadUrl. No WebView settings or client are configured
        // here, and loadData has nothing to do.
        activityUri = getIntent().getStringExtra("activityUri");
        web_activity.loadUrl(activityUri);
    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void viewSetAdapter() {

    }

    @Override
    protected void widgetClick() {
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
