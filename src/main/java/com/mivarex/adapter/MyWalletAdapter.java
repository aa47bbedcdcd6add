/*
 * Lists wallet transactions from an internal list that setData refills. getView binds each row,
 * through a recycled ViewHolder, with the type name, a shortened timestamp, an amount whose sign
 * and colour follow the pay type, and the content text.
 */
package com.mivarex.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mivarex.R;
import com.mivarex.entity.MyWalletEntity;

import java.util.ArrayList;
import java.util.List;

public class MyWalletAdapter extends BaseAdapter{
	private List<MyWalletEntity> list = new ArrayList<MyWalletEntity>();
	private Context context;
	private Activity activity;

	public MyWalletAdapter(Context context,Activity activity) {
		this.context = context;
		this.activity = activity;
	}
	/**
	 * Flag 0 and flag 1 both leave the caller's order after the clear, and any other flag leaves
	 * the list empty.
	 */
	public void setData(List<MyWalletEntity> lists,int flag){
		this.list.clear();
		if (flag == 0) {
			this.list.addAll(0, lists);
		}else if(flag == 1) {
			this.list.addAll(lists);
		}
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_mywallet, null);
			viewHolder = new ViewHolder();
			viewHolder.text_content = (TextView) convertView.findViewById(R.id.text_content);
			viewHolder.text_typeName = (TextView) convertView.findViewById(R.id.text_typeName);
			viewHolder.text_time = (TextView) convertView.findViewById(R.id.text_time);
			viewHolder.text_num = (TextView) convertView.findViewById(R.id.text_num);
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		viewHolder.text_typeName.setText(list.get(position).getUseTypeName());
		
		// createtime needs the shape "a-b-c d:e:f", and the row shows "b-c d:e": the second and
		// third date fields and the first two time fields. Fewer fields make an index go out of
		// range.
		String[] time = list.get(position).getCreatetime().split(" ");
		viewHolder.text_time.setText(time[0].split("-")[1]+"-"+time[0].split("-")[2]+" "+time[1].split(":")[0]+":"+time[1].split(":")[1]);
		
		// Pay type 1 shows "+" in red, 2 shows "-" in green and 3 shows no sign in grey. Any other
		// value leaves the text and colour untouched.
		int type = list.get(position).getPayType();
		if (type == 1) {
			viewHolder.text_num.setText("+"+list.get(position).getNum());
			 viewHolder.text_num.setTextColor(Color.rgb(253, 91, 76));//收入颜色
		}else if (type == 2) {
			viewHolder.text_num.setText("-"+list.get(position).getNum());
			viewHolder.text_num.setTextColor(Color.rgb(27, 192, 0));//支出颜色
		}else if (type == 3) {
			viewHolder.text_num.setText(""+list.get(position).getNum());
			viewHolder.text_num.setTextColor(Color.rgb(205, 205, 205));//余额颜色
		}
		
		viewHolder.text_content.setText(list.get(position).getContent());
		
		return convertView;
	}

	class ViewHolder{
		TextView text_content;
		TextView text_typeName;
		TextView text_time;
		TextView text_num;
	}
	
}
