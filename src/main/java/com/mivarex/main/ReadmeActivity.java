/*
 * Shows the static readme screen from its layout, and the back icon finishes the activity.
 */
package com.mivarex.main;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.mivarex.R;

/**
 * 自述
 */
public class ReadmeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_readme);

        // Only this back icon gets a listener; tapping it closes the screen and returns to the
        // previous one on the stack.
        ImageView iv_coupon_back = (ImageView) findViewById(R.id.iv_coupon_back);
        iv_coupon_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
    }

}
