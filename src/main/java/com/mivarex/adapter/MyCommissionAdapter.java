/*
 * Shows a commission list in which row 0 is always a header and the rows after it are commission
 * entries. setData replaces the internal list and the total. getCount adds one row for the header,
 * and getItemViewType separates position 0 from the rest. getView then binds either the header
 * (total, wallet link, two share buttons, empty-list image) or an entry row, read at position-1.
 * Because BaseAdapter redraws only after notifyDataSetChanged, callers need to call it after
 * setData.
 */
package com.mivarex.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivarex.R;
import com.mivarex.activity.mine.WalletActivity;
import com.mivarex.entity.MyCommissionEntity;
import com.mivarex.utils.SharedPrefer;
import com.mivarex.utils.SystemUtils;
import com.mivarex.utils.UmengShare;

import java.util.ArrayList;
import java.util.List;

public class MyCommissionAdapter extends BaseAdapter{
	/**
	 * The adapter owns this list: setData clears it and copies the caller's entries in, so later
	 * changes to the caller's list are not seen here.
	 */
	private List<MyCommissionEntity> lists = new ArrayList<MyCommissionEntity>();
	private Context context;
	private Activity activity;

	/**
	 * There are two row layouts: the header (type 0) and an entry (type 1).
	 */
	private final int TYPE_COUNT = 2;
	private final int FIRST_TYPE = 0;
	private final int OTHERS_TYPE = 1;
	/**
	 * Set at the start of each getView and read only within that same call.
	 */
	private int currentType;
	private double total;
	public MyCommissionAdapter(Context context,Activity activity) {
		this.context = context;
		this.activity = activity;
	}
	/**
	 * Flag 0 inserts at index 0 of the list that was just cleared, and flag 1 appends, so both
	 * give the caller's order. Any other flag leaves the list empty, though total is still
	 * updated.
	 */
	public void setData(List<MyCommissionEntity> lists,int flag,double total){
		this.lists.clear();
		if (flag == 0) {
			this.lists.addAll(0, lists);
		}else if(flag == 1) {
			this.lists.addAll(lists);
		}
		this.total = total;
	}
	
	@Override
	public int getCount() {
		// One extra row holds the header. With 3 entries the view shows 4 rows; with none it still
		// shows the header alone.
		return lists.size()+1;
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
	public int getViewTypeCount() {
		return TYPE_COUNT;
	}

	@Override
	public int getItemViewType(int position) {
		if (position == 0) {
			return FIRST_TYPE;
		}else {
			return OTHERS_TYPE;
		}
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		currentType = getItemViewType(position);
		
		FirstItemViewHolder firstItemViewHolder;
		OtherItemViewHolder otherItemViewHolder;
		if (currentType == FIRST_TYPE) {
			if (convertView == null) {
				
				convertView = LayoutInflater.from(context).inflate(R.layout.item_commission_head, null);
				firstItemViewHolder = new FirstItemViewHolder();
				firstItemViewHolder.relative_bj = (RelativeLayout)convertView.findViewById(R.id.relative_bj);
				firstItemViewHolder.text_total = (TextView) convertView.findViewById(R.id.text_total);//总计（元）
				firstItemViewHolder.image_myWallet = (ImageView) convertView.findViewById(R.id.image_myWallet);//我的钱包
				firstItemViewHolder.relative_explain = (RelativeLayout)convertView.findViewById(R.id.relative_explain);
				firstItemViewHolder.image_teacher = (ImageView) convertView.findViewById(R.id.image_teacher);//邀导师
				firstItemViewHolder.image_share = (ImageView) convertView.findViewById(R.id.image_share);//邀好友
				firstItemViewHolder.image_default = (ImageView) convertView.findViewById(R.id.image_default);//默认图片
				firstItemViewHolder.text_recommend = (TextView) convertView.findViewById(R.id.text_recommend);//推荐好友赚钱
				convertView.setTag(firstItemViewHolder);
			}else {
				firstItemViewHolder = (FirstItemViewHolder) convertView.getTag();
			}
			
			
			// The header sizes are reapplied on every bind through the SystemUtils helpers.
			SystemUtils.getAdaptationHeight(500, firstItemViewHolder.relative_bj, activity);
			SystemUtils.getAdaptationWH(242, firstItemViewHolder.text_total, activity);
			SystemUtils.getAdaptationHeight(164, firstItemViewHolder.relative_explain, activity);
			
			// The total is added to the text as a double, so 25 shows as "25.0" under the label.
			firstItemViewHolder.text_total.setText("总计(元)\n"+ total);
			firstItemViewHolder.image_myWallet.setOnClickListener(new View.OnClickListener() {		//我的钱包		
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, WalletActivity.class);
					activity.startActivity(intent);
				}
			});

			firstItemViewHolder.image_share.setOnClickListener(new View.OnClickListener() {	//邀朋友圈分享		
				@Override
				public void onClick(View v) {
					// Builds a relative share path such as appShare/mszd?userId=<id>, with the id
					// read from SharedPrefer when the button is clicked.
					String shareUri = "appShare/"+"mszd"+"?userId="+SharedPrefer.getUserId();

					UmengShare.getInstance().shareTeach(activity,"名校名师都在这，来测评你的艺术水平吧！","《评艺果》艺术生1对1导师点评辅导学区！",  shareUri);
				}
			});
			firstItemViewHolder.image_teacher.setOnClickListener(new View.OnClickListener() {	//邀导师分享			
				@Override
				public void onClick(View v) {
					// Built the same way as the friend share, but with oneToOne and an extra
					// type=1 parameter.
					String shareUri = "appShare/"+"oneToOne"+"?userId="+SharedPrefer.getUserId()+"&type="+1;
					UmengShare.getInstance().shareTeach(activity,"名校名师才艺辅导：随时约，随时学！","《评艺果》让名师指点，变简单！", shareUri);
				}
			});
			
			// The placeholder image in the header is visible only while there are no entries.
			if (lists.size() == 0) {
				firstItemViewHolder.image_default.setVisibility(View.VISIBLE);
			}else {
				firstItemViewHolder.image_default.setVisibility(View.GONE);
			}
		}else {
			if (convertView == null) {
				
				convertView = LayoutInflater.from(context).inflate(R.layout.item_commission, null);
				otherItemViewHolder = new OtherItemViewHolder();
				otherItemViewHolder.text_friend = (TextView)convertView.findViewById(R.id.text_friend);//昵称和手机号
				otherItemViewHolder.text_out = (TextView)convertView.findViewById(R.id.text_out);//活动报名费500元
				otherItemViewHolder.text_time = (TextView)convertView.findViewById(R.id.text_time);//10-31 16：59
				otherItemViewHolder.text_award = (TextView)convertView.findViewById(R.id.text_award);//+25
				otherItemViewHolder.linear = (LinearLayout) convertView.findViewById(R.id.linear);
				
				convertView.setTag(otherItemViewHolder);
			}else {
				otherItemViewHolder = (OtherItemViewHolder) convertView.getTag();
			}
			
			if (lists.size() == 0) {
				otherItemViewHolder.linear.setVisibility(View.GONE);
			}else {
				otherItemViewHolder.linear.setVisibility(View.VISIBLE);
				
				// createTime must contain a space. The date part and the time part are split at it
				// and shown on two lines; without a space, time[1] is out of range.
				String[] time = lists.get(position-1).getCreateTime().split(" ");
				otherItemViewHolder.text_time.setText(time[0]+"\n"+time[1]);//时间
				
				// position-1 skips the header, so row 1 shows lists.get(0).
				otherItemViewHolder.text_friend.setText(lists.get(position-1).getNickName()+"\n"+lists.get(position-1).getPhoneNum());//付款人
				otherItemViewHolder.text_out.setText(lists.get(position-1).getOrderValue());//订单金额（元）
				// The commission amount gets a "+" prefix, so num 25 shows as "+25".
				otherItemViewHolder.text_award.setText("+"+lists.get(position-1).getNum());//获得佣金
			}
			
		}
		return convertView;
	}
	
	
	class FirstItemViewHolder{
		private RelativeLayout relative_bj;
		private TextView text_total;
		private ImageView image_myWallet;
		private RelativeLayout relative_explain;
		private ImageView image_teacher;
		private ImageView image_share;
		private ImageView image_default;
		private TextView text_recommend;
	}
	
	class OtherItemViewHolder{
		TextView text_friend;
		TextView text_out;
		TextView text_time;
		TextView text_award;
		LinearLayout linear;
	}
	
}
