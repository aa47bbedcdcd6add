/*
 * Shows a static usage-instructions layout whose only interaction is a back icon that closes the
 * screen; the data and adapter hooks stay empty.
 */
package com.mivarex.activity.pay;

import android.view.View;
import android.widget.ImageView;

import com.mivarex.R;
import com.mivarex.activity.BaseActivity;

/**
 * 使用说明
 * 
 */
public class ReadmeActivity extends BaseActivity {
	private ImageView iv_back;

	@Override
	protected void setView() {
		setContentView(R.layout.activity_readme);
	}

	@Override
	protected void initView() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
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
		// Needs initView to have assigned iv_back first, or this call would hit a null reference.
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

}
