/*
 * Lists coupons in a dialog, showing each coupon's description, its amount with a yuan sign and
 * its validity range. Rows are recycled through a ViewHolder in the view tag. The type passed at
 * construction decides whether dates are read: only type 1 parses the entity's create and end
 * times.
 */
package com.mivarex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivarex.R;
import com.mivarex.entity.CouponListEntity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class DialogCouponAdapter extends BaseAdapter {
	private Context context;
	private List<CouponListEntity> lists;
	
	private int type;

	public DialogCouponAdapter(Context context, List<CouponListEntity> lists, int type) {
		this.context = context;
		this.lists = lists;
		this.type = type;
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
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.item_dlcoupon, null);
			viewHolder = new ViewHolder();
			viewHolder.tv_coupon_money = (TextView) convertView.findViewById(R.id.tv_coupon_money);
			viewHolder.tv_coupon_comment = (TextView) convertView.findViewById(R.id.tv_coupon_comment);
			viewHolder.tv_coupon_deadline = (TextView) convertView.findViewById(R.id.tv_coupon_deadline);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.tv_coupon_comment.setText(lists.get(position).getComment());
		viewHolder.tv_coupon_money.setText("￥"+lists.get(position).getNum());
		// Input dates are parsed with the dashed pattern and shown with the dotted one, so only
		// the separators change in the displayed text.
		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy.MM.dd");
		SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
		
		// These hold milliseconds, the unit Date.getTime returns. They stay 0 unless type is 1 and
		// the strings parse; if only the end date fails to parse, the start value already set is
		// kept.
		long createTimeSeconds = 0;
		long endTimeSeconds = 0;
		
		if(type==1){
			try {
				createTimeSeconds = sdf2.parse(lists.get(position).getCreateTime()).getTime();
				endTimeSeconds = sdf2.parse(lists.get(position).getEndTime()).getTime();
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		// A value of 0 formats as the epoch date in the device time zone.
		Date newcreateTime = new Date(createTimeSeconds);
		Date newendTime = new Date(endTimeSeconds);
		viewHolder.tv_coupon_deadline.setText("有效期："+sdf1.format(newcreateTime)+"-"+sdf1.format(newendTime));
		
		return convertView;
	}

	class ViewHolder{
		ImageView iv_coupon_img;
		TextView tv_coupon_money;
		TextView tv_coupon_comment;
		TextView tv_coupon_deadline;
	}
}
