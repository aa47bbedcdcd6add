/*
 * Shows picked bitmaps in a list and lets the user choose one of them. Tapping a row records its
 * position as selected, stores it as the tag of the release button and redraws the list. On redraw
 * the selected row shows its image_bj overlay and copies its bitmap into the outer preview image
 * passed to the constructor. expandPosition is the only selection state, and -1 means nothing is
 * selected.
 */
package com.mivarex.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.mivarex.R;
import com.mivarex.view.MyImageView;

import java.util.List;

public class FabuImageAdapter extends BaseAdapter {
	private Context context;
	private List<Bitmap> list;
	/**
	 * These views belong to the hosting screen: a tap stores the position in btn_release's tag and
	 * takes focus from edit_title, and image_photo shows the selected bitmap.
	 */
	private Button btn_release;
	private EditText edit_title;
	private ImageView image_photo;

	private int expandPosition = -1;

	public FabuImageAdapter(Context context, List<Bitmap> list, Button btn_release, EditText edit_title, ImageView image_photo) {
		this.context = context;
		this.list = list;
		this.btn_release = btn_release;
		this.edit_title=edit_title;
		this.image_photo=image_photo;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if(convertView==null)
		{
			convertView=LayoutInflater.from(context).inflate(R.layout.item_photo, null);
			viewHolder=new ViewHolder();
			viewHolder.image_bj = (ImageView) convertView.findViewById(R.id.image_bj);
			viewHolder.image_photo = (MyImageView) convertView.findViewById(R.id.image_photo);
			convertView.setTag(viewHolder);
		}
		else
		{
			viewHolder=(ViewHolder) convertView.getTag();
		}
		// This runs before the null check, so a null entry clears the image of a recycled row.
		viewHolder.image_photo.setImageBitmap(list.get(position));

		final Bitmap bitmap=list.get(position);
		// Null entries get no new click listener and skip the selection check.
		if (bitmap!=null) {

			viewHolder.image_photo.setOnClickListener(new OnLvItemClickListener(position,viewHolder.image_photo));

			// The outer preview is updated while binding rather than in the click handler, so it
			// follows whichever row matches expandPosition when that row is drawn.
			if (expandPosition==position) {
				viewHolder.image_bj.setVisibility(View.VISIBLE);
				image_photo.setImageBitmap(list.get(position));
			}else {
				viewHolder.image_bj.setVisibility(View.GONE);
			}

		}

		return convertView;
	}


	class ViewHolder
	{
		ImageView image_bj;
		MyImageView image_photo;
	}

	/**
	 * Holds the row position fixed at bind time; each bind sets a fresh listener, so recycled rows
	 * keep the right position.
	 */
	class OnLvItemClickListener implements View.OnClickListener {
		private int position;
		private ImageView image_photo;

		public OnLvItemClickListener(int position, ImageView image_photo) {
			this.position = position;
			this.image_photo = image_photo;
		}

		@Override
		public void onClick(View v) {
			image_photo.setFocusable(true);
			edit_title.clearFocus();
			btn_release.setTag(position);
			if (expandPosition != position) {
				expandPosition = position;
			}
			// Rebinds the visible rows so the old selection hides its overlay and the new one
			// shows it.
			notifyDataSetChanged();
		}
	}

}
