/*
 * Shows coupons as list rows, with the constructor's type flag choosing between the current-coupon
 * view and the used-or-expired view. Each row caches its child views in a holder tag, sizes the
 * card and amount label through SystemUtils, and fills in the description, a ￥-prefixed amount and
 * a validity range reformatted from yyyy-MM-dd to yyyy.MM.dd. For current coupons only, it parses
 * the creation and end dates to milliseconds and shows a corner icon when the coupon was created
 * within the past day, using the NEW image, or ends in less than a day.
 */
package com.mivarex.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivarex.R;
import com.mivarex.entity.CouponListEntity;
import com.mivarex.utils.SystemUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

public class CouponListAdapter extends BaseAdapter {
	private List<CouponListEntity> list;
	private Context context;
	private Activity activity;
	/**
	 * Only the value 1 is tested below, so any other value gets the used-or-expired look, not just
	 * 0.
	 */
	private int type;//0，过期、已使用。1，没过期，未适用。
	
	public CouponListAdapter(List<CouponListEntity> list, Context context,Activity activity, int type) {
		this.list = list;
		this.context = context;
		this.activity = activity;
		this.type = type;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("SimpleDateFormat") @Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_coupon, null);
			viewHolder = new ViewHolder();
			viewHolder.iv_coupon_img = (ImageView) convertView.findViewById(R.id.iv_coupon_img);
			viewHolder.tv_coupon_money = (TextView) convertView.findViewById(R.id.tv_coupon_money);
			viewHolder.tv_coupon_comment = (TextView) convertView.findViewById(R.id.tv_coupon_comment);
			viewHolder.tv_coupon_deadline = (TextView) convertView.findViewById(R.id.tv_coupon_deadline);
			viewHolder.rl_coupon_bj = (RelativeLayout) convertView.findViewById(R.id.rl_coupon_bj);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		SystemUtils.getAdaptationHeight(150, viewHolder.rl_coupon_bj, activity);
		SystemUtils.getAdaptationWidth(670, viewHolder.rl_coupon_bj, activity);
		SystemUtils.getAdaptationWidth(168, viewHolder.tv_coupon_money, activity);
		
		//判断是否是被使用的状态，如果是就显示已使用的图片
		if(type != 1){
			viewHolder.rl_coupon_bj.setBackgroundResource(R.mipmap.coupon_used);
		}
		//优惠卷描述
		viewHolder.tv_coupon_comment.setText(list.get(position).getComment());
		//优惠券数额
		viewHolder.tv_coupon_money.setText("￥"+list.get(position).getNum());
		
		//判断图标显示与隐藏->时间（如果优惠创建时间在一天之类，则显示NEW，如果优惠的有效时间差一天，则显示图标）
		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy.MM.dd");
		// sdf2 parses the stored dates; sdf1 is used only to format the displayed range.
		SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
		// If parsing fails both stay 0, so c becomes the current time, far past a day, and e
		// becomes negative, which shows the icon without the NEW image.
		long l1 = 0,l2=0;
		if(type == 1){
			try {
				l1 = sdf2.parse(list.get(position).getCreateTime()).getTime();
				l2 = sdf2.parse(list.get(position).getEndTime()).getTime();
			} catch (ParseException e) {
				e.printStackTrace();
			}
			//得到创建时间和当前时间的时间差
			long c = System.currentTimeMillis() - l1;
			//得到结束时间和当前时间的时间差
			long e = l2 - System.currentTimeMillis();
			// Hidden first so that only the checks below decide whether a recycled row shows the
			// icon.
			viewHolder.iv_coupon_img.setVisibility(View.GONE);
			//获取系统当前的时间，减去，然后得到在一天之内的时间，就显示NEW
			if(c <= 86400000 && c >0){
				viewHolder.iv_coupon_img.setVisibility(View.VISIBLE);
				viewHolder.iv_coupon_img.setImageResource(R.mipmap.coupon_new);
			}
			//距离结束时间不足一天，就显示图标
			if(e < 86400000) {
				viewHolder.iv_coupon_img.setVisibility(View.VISIBLE);
			}
		}
		//显示优惠券有限期限
		try {
			// The date is parsed from yyyy-MM-dd and formatted as yyyy.MM.dd; if either date fails
			// to parse, the deadline text is not set for this bind.
			String afterStartTime = sdf1.format(sdf2.parse(list.get(position).getCreateTime().toString()));
			String afterEndTime = sdf1.format(sdf2.parse(list.get(position).getEndTime().toString()));
			viewHolder.tv_coupon_deadline.setText("有效期："+afterStartTime+" - "+afterEndTime);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		
		return convertView;
	}

	class ViewHolder {
		TextView tv_coupon_money,tv_coupon_comment,tv_coupon_deadline;
		ImageView iv_coupon_img;
		RelativeLayout rl_coupon_bj;
	}
}
