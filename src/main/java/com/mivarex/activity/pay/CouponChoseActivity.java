/*
 * Shows a list of coupons read from a JSON string in the launching Intent and returns the user's
 * pick to the caller as an activity result. setView reads the extras and parse fills the shared
 * list, which the adapter built in initView wraps directly. The adapter marks the row whose
 * position equals pp, a selection index kept on the application object between openings. A tap
 * either switches the selection or clears it, stores the new index on the application, sets
 * RESULT_OK with the coupon data and finishes.
 */
package com.mivarex.activity.pay;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.mivarex.PingYiGuoApplication;
import com.mivarex.R;
import com.mivarex.activity.BaseActivity;
import com.mivarex.entity.UseCouponEntity;
import com.mivarex.utils.SystemUtils;

import java.util.ArrayList;
import java.util.List;

public class CouponChoseActivity extends BaseActivity {
    private ImageView iv_back;
    private TextView tv_readme;
    private ListView lv_coupon;
    private CouponChoseAdapter adapter;
    /**
     * The adapter holds this same list object rather than a copy, so the entries that parse adds
     * here are the rows the ListView shows.
     */
    private List<UseCouponEntity> list=new ArrayList<>();
    private String json;
    /**
     * Read once when the activity is created. After a deselect the application holds -1, which
     * matches no row, so nothing starts out marked.
     */
    private int pp= PingYiGuoApplication.getInstance().getCouponPosition();//这个参数是为了确定列表点击之后选中的位置
    /**
     * Remembers the icon view of the row last drawn or tapped as selected, so a later tap can
     * reset it without redrawing the list.
     */
    private ImageView previewSelectedIv;//选中图标
    //老师的id
    private int teacherId;
    @Override
    protected void setView() {
        setContentView(R.layout.activity_couponchoose);
        teacherId= getIntent().getIntExtra("teacherId",0);
        json=getIntent().getStringExtra("json");
        parse(json);
    }
    @Override
    protected void initView() {
        iv_back= (ImageView) findViewById(R.id.iv_back);
        tv_readme=(TextView)findViewById(R.id.tv_readme);
        lv_coupon=(ListView)findViewById(R.id.lv_coupon);
        adapter=new CouponChoseAdapter(this,list);

        tv_readme.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(CouponChoseActivity.this, ReadmeActivity.class));
            }
        });
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        lv_coupon.setAdapter(adapter);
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

    /**
     * Expects an object with a "list" array; if that key is absent the list stays empty. Missing
     * int fields come back as 0 through getIntValue.
     */
    private void parse(String json) {
        Log.e("111111","json----"+json);
        JSONObject jsonObject= JSON.parseObject(json);
        Log.e("222222","jsonObject-----"+jsonObject);

        JSONArray arr=jsonObject.getJSONArray("list");
        Log.e("333333","arr----"+arr);
        if(arr!=null){
            for(int i=0;i<arr.size();i++){
                JSONObject obj=arr.getJSONObject(i);
                UseCouponEntity entity=new UseCouponEntity();
                entity.setComment(obj.getString("comment"));
                entity.setCreateTime(obj.getString("createTime"));
                entity.setEndTime(obj.getString("endTime"));
                entity.setNum(obj.getIntValue("num"));
                entity.setId(obj.getIntValue("id"));
                list.add(entity);

            }
        }

    }

    class CouponChoseAdapter extends BaseAdapter {

        private List<UseCouponEntity> lists = new ArrayList<>();
        private Context context;

        public CouponChoseAdapter(Context context, List<UseCouponEntity> lists) {
            this.context = context;
            this.lists = lists;
        }

        @Override
        public int getCount() {
            return lists.size();
        }

        @Override
        public Object getItem(int position) {
            return lists.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Item ids are just positions, so they change if the list is reordered.
            return position;
        }

        @Override
        public View getView(final int position, View convertViews, final ViewGroup parent) {
            final ViewHolder viewHolder;
            // Rows are recycled: a new row is inflated and its child views are cached in a
            // ViewHolder tag, while a reused row takes the holder back from its tag.
            if (convertViews == null) {
                convertViews = LayoutInflater.from(context).inflate(R.layout.item_usecoupon, null);
                viewHolder = new ViewHolder();
                viewHolder.iv_select = (ImageView) convertViews.findViewById(R.id.iv_select);
                viewHolder.tv_coupon_money = (TextView) convertViews.findViewById(R.id.tv_coupon_money);
                viewHolder.tv_coupon_comment = (TextView) convertViews.findViewById(R.id.tv_coupon_comment);
                viewHolder.tv_coupon_deadline = (TextView) convertViews.findViewById(R.id.tv_coupon_deadline);
                viewHolder.rl_coupon_bj = (RelativeLayout) convertViews.findViewById(R.id.rl_coupon_bj);
                convertViews.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertViews.getTag();
            }
           // The sizes are set again on every bind, so recycled rows get them as well.
           SystemUtils.getAdaptationWidth(670,viewHolder.rl_coupon_bj,CouponChoseActivity.this);
           SystemUtils.getAdaptationWidth(168,viewHolder.tv_coupon_money,CouponChoseActivity.this);
           SystemUtils.getAdaptationHeight(150,viewHolder.rl_coupon_bj,CouponChoseActivity.this);
            // For example, with pp at 2, row 2 gets the selected icon and its view is stored as
            // previewSelectedIv. Every other row is reset to unselected, which clears any icon
            // left on a recycled view.
            if (position==pp){//默认显示上一次选择的
                    viewHolder.iv_select.setImageResource(R.mipmap.order_select);
                    previewSelectedIv = viewHolder.iv_select;
            } else {
                    viewHolder.iv_select.setImageResource(R.mipmap.order_unselect);
            }
            // Joining with an empty string turns the int into text. Passing the bare int would
            // call setText(int) and treat it as a resource id.
            viewHolder.tv_coupon_money.setText(""+lists.get(position).getNum());
            viewHolder.tv_coupon_comment.setText(lists.get(position).getComment());
            viewHolder.tv_coupon_deadline.setText("有效期："+lists.get(position).getCreateTime()+" - "+lists.get(position).getEndTime());
            // The listener is set again on every bind and each one replaces the last. All of them
            // read the same outer fields, so whichever was set last behaves the same.
            lv_coupon.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent();
                    final ImageView currentIv =(ImageView)view.findViewById(R.id.iv_select);
                    // Example: with pp at 0, tapping row 3 clears row 0's icon and marks row 3.
                    // The result carries row 3's num as "money", its id, and the list size as
                    // "num", and 3 is saved as the stored position.
                    if(pp!=position){// 点击了与上次不同的优惠券，切换选中图标
                        if(previewSelectedIv!=null){
                            previewSelectedIv.setImageResource(R.mipmap.order_unselect);
                        }
                        currentIv.setImageResource(R.mipmap.order_select);
                        intent.putExtra("money",lists.get(position).getNum());
                        intent.putExtra("id",lists.get(position).getId());
                        intent.putExtra("num",lists.size());
                        pp = position;
                        PingYiGuoApplication.getInstance().setCouponPosition(pp);
                        previewSelectedIv =currentIv;
                    } else if(pp==position){// 再次点击已选中的优惠券则取消选择
                        currentIv.setImageResource(R.mipmap.order_unselect);
                        intent.putExtra("num",lists.get(position).getNum());
                        intent.putExtra("money",0);
                        PingYiGuoApplication.getInstance().setCouponPosition(-1);
                    }

                    // Both branches return RESULT_OK, so the caller tells a pick from a cancel by
                    // the extras, not by the result code.
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
            return convertViews;

        }

        class ViewHolder {
            ImageView iv_select;
            TextView tv_coupon_money;
            TextView tv_coupon_comment;
            TextView tv_coupon_deadline;
            RelativeLayout rl_coupon_bj;
        }


    }


}
