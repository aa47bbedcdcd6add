package com.mivarex.activity;

import android.app.Activity;
import android.os.Bundle;

/**
 * Base of the screens: onCreate sets the layout, finds the views, reads the data it was given,
 * loads from the server, sets the adapters and the click listeners, in that order.
 */
public abstract class BaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set first, because initView finds its views in it and every later
        // step uses those views.
        setView();
        initView();
        initData();
        loadData();
        viewSetAdapter();
        // Listeners are set last, so a click cannot reach a view before its data and adapter are
        // in place.
        widgetClick();
    }

    protected abstract void setView();

    protected abstract void initView();

    protected abstract void initData();

    protected abstract void loadData();

    protected abstract void viewSetAdapter();

    protected abstract void widgetClick();
}
