/*
 * Shows the agreement layout as static content. The back arrow, its only control, finishes the
 * screen and returns to whatever opened it, and the other BaseActivity steps do nothing.
 */
package com.mivarex.activity.login;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import com.mivarex.R;
import com.mivarex.activity.BaseActivity;

/** The user agreement that sign-up asks the user to accept; back is its only action. */
public class PrivacyActivity extends BaseActivity {

    private ImageView backIv;

    @Override
    protected void setView() {
        setContentView(R.layout.activity_privacy);
    }

    @Override
    protected void initView() {
        backIv = (ImageView) findViewById(R.id.back_iv);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void loadData() {
    }

    @Override
    protected void viewSetAdapter() {
    }

    @Override
    protected void widgetClick() {
        // initView runs before widgetClick in BaseActivity.onCreate, so backIv is already found
        // here.
        backIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
