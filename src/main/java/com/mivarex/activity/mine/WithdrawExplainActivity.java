/*
 * Shows a static withdrawal explanation layout whose back icon finishes the activity; it loads no
 * data, so the remaining lifecycle hooks are empty.
 */
package com.mivarex.activity.mine;

import android.view.View;
import android.widget.ImageView;

import com.mivarex.R;
import com.mivarex.activity.BaseActivity;

public class WithdrawExplainActivity extends BaseActivity
{
    private ImageView image_back;


    @Override
    protected void setView()
    {
        setContentView(R.layout.activity_withdraw_explain);
    }
    @Override
    protected void initView()
    {
        image_back=(ImageView) findViewById(R.id.image_back);
    }
    @Override
    protected void initData()
    {
    }
    @Override
    protected void loadData()
    {
    }
    @Override
    protected void viewSetAdapter()
    {
    }
    @Override
    protected void widgetClick()
    {
        // Relies on image_back already bound in initView; the click only finishes this screen and
        // returns no result.
        image_back.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
    }
}
