/*
 * Shows an about screen. It fills a label with the app's version and wires the back icon, the
 * version label and the contact label to one click handler. That handler closes the screen or
 * copies a fixed contact number to the clipboard.
 */
package com.ixrerix.setting;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mivarex.R;

/**
 * 关于界面
 * 
 */
public class AboutActivity extends Activity implements View.OnClickListener {
	private static final String TAG = "AboutActivity";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_baby_about);
		initAboutView();
	}

	private void initAboutView() {
		ImageView backIv = (ImageView) findViewById(R.id.back_iv);
		backIv.setOnClickListener(this);
		TextView versionTv = (TextView) findViewById(R.id.version_tv);
		versionTv.setText("v" + getVersion());
		versionTv.setOnClickListener(this);
		TextView qqGroupTv = (TextView) findViewById(R.id.qq_group_tv);
		qqGroupTv.setText("商务合作及咨询QQ：123456789");
		qqGroupTv.setOnClickListener(this);
	}

	/**
	 * Reads this app's own package info with no flags. Any exception is printed and null is
	 * returned, which the label then shows as the text null after the v prefix.
	 */
	public String getVersion() {
		String versionName = null;
		try {
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			 versionName = info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionName;
	}

	@Override
	public void onClick(View v) {
		// The version label also reaches this handler but falls to default, so tapping it does
		// nothing.
		switch (v.getId()) {
		case R.id.back_iv:
			finish();
			break;
		case R.id.qq_group_tv:
			ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
			// The clip label and text are the same number the contact label shows.
			ClipData myClip = ClipData.newPlainText("123456789", "123456789");
			cm.setPrimaryClip(myClip);
			Toast.makeText(this, "已复制至剪贴板", Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
	}
}
