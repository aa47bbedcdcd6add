/*
 * Shows an about screen with a back image that finishes the activity, the installed version name
 * prefixed with "v", and a text view whose tap copies a fixed string to the system clipboard and
 * confirms with a short toast.
 */
package com.mivarex.main;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mivarex.R;

public class AboutActivity extends Activity {

	private ImageView image_back;
	private TextView text_version;
	private TextView text_qq;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		image_back = (ImageView) findViewById(R.id.image_back);
		image_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		text_version = (TextView) findViewById(R.id.text_version);
		text_version.setText("v"+getVersion());
		
		text_qq = (TextView) findViewById(R.id.text_qq);
		text_qq.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				// The same fixed value serves as both the clip label and the copied text.
				cm.setPrimaryClip(ClipData.newPlainText("10000001", "10000001"));
				Toast.makeText(AboutActivity.this, "已复制至剪切板", Toast.LENGTH_SHORT).show();
			}
		});
	}
	/**
	 * Looks up this app's own package with flags 0 and returns its versionName; if the lookup
	 * throws NameNotFoundException, the trace is printed and null is returned.
	 */
	private String getVersion() {
		String versionName = null;
		try {
			PackageManager manager =this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			versionName = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}
}
