/*
 * Android screen that, on creation, inflates its layout and then runs a view setup step.
 */
package com.mivarex.main;

import android.app.Activity;
import android.os.Bundle;

import com.mivarex.R;

public class SearchDetialActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before initView so that views exist when setup runs.
        setContentView(R.layout.activity_listen_detial);

        initView();

    }

    private void initView() {

    }
}
