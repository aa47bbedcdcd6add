/*
 * Shows the coupons passed in the launching intent's "json" extra as a selectable list and returns
 * the user's pick to the caller. onCreate parses the JSON "list" array into the shared list field
 * before initView builds the views and attaches the adapter. The selected row index pp is read
 * from SharedPrefer and written back on every click, so the highlight survives reopening. A row
 * click toggles the selection, puts the coupon values in a result intent, sets the result and
 * finishes.
 */
package com.mivarex.zhifu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.mivarex.R;
import com.mivarex.entity.UseCouponEntity;
import com.mivarex.main.ReadmeActivity;
import com.mivarex.utils.SharedPrefer;

import java.util.ArrayList;
import java.util.List;

public class CouponChoseActivity extends Activity {

	private String json;
	private int teacherId;
	/**
	 * Index of the highlighted row, loaded when the activity object is created; -1 is stored on
	 * deselect, so no row matches it.
	 */
	private int pp = SharedPrefer.getCouponSelect();

	private TextView tv_zhifucoupon_readme;
	private ImageView iv_zhifucoupon_back;
	private ListView lv_zhifucoupon;
	private CouponChoseAdapter adapter;
	/**
	 * The same list instance is handed to the adapter, so rows added by parse are what the adapter
	 * counts and draws.
	 */
	private List<UseCouponEntity> list = new ArrayList<UseCouponEntity>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_couponchose);
		teacherId = getIntent().getIntExtra("teacherId", 0);
		json = getIntent().getStringExtra("json");
		// parse runs before initView, so the list is already filled when the adapter is attached
		// to the ListView.
		parse(json);
		initView();
	}

	// 初始化view
	private void initView() {
		iv_zhifucoupon_back = (ImageView) findViewById(R.id.iv_zhifucoupon_back);
		tv_zhifucoupon_readme = (TextView) findViewById(R.id.tv_zhifucoupon_readme);
		lv_zhifucoupon = (ListView) findViewById(R.id.lv_zhifucoupon);

		adapter = new CouponChoseAdapter(this, list);

		tv_zhifucoupon_readme.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(CouponChoseActivity.this,ReadmeActivity.class));
			}
		});

		iv_zhifucoupon_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		lv_zhifucoupon.setAdapter(adapter);
	}

	/**
	 * If the object has no "list" array, nothing is added and the list stays empty, giving an
	 * empty ListView.
	 */
	private void parse(String json) {
		Log.e("111111", "json----" + json);
		JSONObject jsonObject = JSON.parseObject(json);
		Log.e("222222", "jsonObject-----" + jsonObject);
		JSONArray arr = jsonObject.getJSONArray("list");
		Log.e("333333", "arr----" + arr);
		if (arr != null) {
			for (int i = 0; i < arr.size(); i++) {
				JSONObject obj = arr.getJSONObject(i);
				UseCouponEntity entity = new UseCouponEntity();
				entity.setComment(obj.getString("comment"));
				entity.setCreateTime(obj.getString("createTime"));
				entity.setEndTime(obj.getString("endTime"));
				// getIntValue yields 0 for a missing key, so an entry without "num" or "id" still
				// produces an entity.
				entity.setNum(obj.getIntValue("num"));
				entity.setId(obj.getIntValue("id"));
				list.add(entity);
			}
		}
	}

	class CouponChoseAdapter extends BaseAdapter {

		private List<UseCouponEntity> lists = new ArrayList<UseCouponEntity>();
		private Context context;
		/**
		 * ImageView of the row last drawn or clicked as selected; a later click resets its icon to
		 * unselect before marking the new row.
		 */
		private ImageView previewSelectedIv;

		public CouponChoseAdapter(Context context,
				List<UseCouponEntity> lists) {
			super();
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
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.item_zhifucoupon, null);
				viewHolder = new ViewHolder();
				viewHolder.iv_zhifucoupon_select = (ImageView) convertView.findViewById(R.id.iv_zhifucoupon_select);
				viewHolder.tv_zhifucoupon_money = (TextView) convertView.findViewById(R.id.tv_zhifucoupon_money);
				viewHolder.tv_zhifucoupon_comment = (TextView) convertView.findViewById(R.id.tv_zhifucoupon_comment);
				viewHolder.tv_zhifucoupon_deadline = (TextView) convertView.findViewById(R.id.tv_zhifucoupon_deadline);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// Only the row whose position equals pp gets the selected icon, and that row's image
			// is remembered in previewSelectedIv.
			if (position == pp) {
				viewHolder.iv_zhifucoupon_select.setImageResource(R.mipmap.selected);
				previewSelectedIv = viewHolder.iv_zhifucoupon_select;
			} else {
				viewHolder.iv_zhifucoupon_select.setImageResource(R.mipmap.unselect);
			}

			viewHolder.tv_zhifucoupon_money.setText(lists.get(position).getNum() + "");
			viewHolder.tv_zhifucoupon_comment.setText(lists.get(position).getComment());
			viewHolder.tv_zhifucoupon_deadline.setText("有效期："
					+ lists.get(position).getCreateTime() + "-"
					+ lists.get(position).getEndTime());

			// The listener is installed again on every getView call; each one replaces the last,
			// and all read the same pp and lists.
			lv_zhifucoupon.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Intent intent = new Intent();
					ImageView currentIv = (ImageView) view.findViewById(R.id.iv_zhifucoupon_select);

					// Clicking a different row selects it: money and id come from that coupon and
					// num is the list size. Clicking the selected row deselects it: money is 0 and
					// num is that coupon's num.
					if (pp != position) {
						if (previewSelectedIv != null) {
							previewSelectedIv.setImageResource(R.mipmap.unselect);
						}
						currentIv.setImageResource(R.mipmap.selected);
						intent.putExtra("money", lists.get(position).getNum());
						intent.putExtra("id", lists.get(position).getId());
						intent.putExtra("num", lists.size());
						pp = position;
						SharedPrefer.saveCouponSelect(pp);
						previewSelectedIv = currentIv;
					} else if (pp == position) {
						currentIv.setImageResource(R.mipmap.unselect);
						intent.putExtra("num", lists.get(position).getNum());
						intent.putExtra("money",0);
						SharedPrefer.saveCouponSelect(-1);
					}
					// -1 is the value of Activity.RESULT_OK; both branches end here, so any click
					// closes the screen.
					CouponChoseActivity.this.setResult(-1, intent);
					finish();
				}
			});
			return convertView;
		}

		class ViewHolder {
			ImageView iv_zhifucoupon_select;
			TextView tv_zhifucoupon_money;
			TextView tv_zhifucoupon_comment;
			TextView tv_zhifucoupon_deadline;
		}
	}
}
