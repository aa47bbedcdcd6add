/*
 * Shows a static coupon explanation layout whose only behaviour is closing itself when the back
 * image is tapped, so every lifecycle hook except setView and initView is left empty.
 */
package com.mivarex.activity.mine;

import android.view.View;
import android.widget.ImageView;

import com.mivarex.R;
import com.mivarex.activity.BaseActivity;

/**
 * @Class定义初始化文件, 继承BaseActivity, 并完成各个方法
 */
public class CouponExplainActivity extends BaseActivity {

	@Override
	protected void setView() {
		setContentView(R.layout.activity_couponexplain);
	}

	@Override
	protected void initView() {
		// The back listener is wired here rather than in widgetClick, so the image_back view must
		// exist in activity_couponexplain.
		ImageView iv_coupon_back = (ImageView) findViewById(R.id.image_back);
		iv_coupon_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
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

	}

}
