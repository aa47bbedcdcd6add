/*
 * Shows two grids on a search screen, one of hot search words and one of hot teachers, both parsed
 * by Utils from text that SDCardUtil reads out of "log.txt" when the lazy view is created. Each
 * grid's adapter holds the fragment's own list object, so shuffling that list in place and calling
 * notifyDataSetChanged is enough to redraw the grid. Tapping a word hands it to the host activity
 * through HotWordsCallBack, which onAttach takes from that activity. Tapping a teacher opens
 * FamousTeacherHomepage with that teacher's id.
 */
package com.mivarex.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivarex.PingYiGuoApplication;
import com.mivarex.R;
import com.mivarex.activity.FamousTeacherHomepage;
import com.mivarex.entity.HotTeachersEntity;
import com.mivarex.utils.ImageLoaderUtils;
import com.mivarex.utils.SDCardUtil;
import com.mivarex.utils.Utils;
import com.mivarex.view.CircleImageView;
import com.mivarex.view.NoScrollGridView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SearchFragment extends LazyFragment {
	private static final String TAG = "SearchFragment";
	private NoScrollGridView grid_hot;
	private NoScrollGridView grid_hot_teacher;
	private HotWordAdapter hotWordAdapter;
	private HotTeacherAdapter hotTeacherAdapter;
	private TextView hot_search_choose;
	private TextView hot_teacher_choose;
	private String jsonString;

	/**
	 * Raw list of the five category icon resource ids added in onCreateViewLazy; HotTeacherAdapter
	 * picks one by a teacher's artType minus one, so the order they are added in matters.
	 */
	private List artlist = new ArrayList();
	private ImageLoader mImageLoader;
	private DisplayImageOptions mOptionsUserHeadImage;
	/**
	 * Address prefix taken from the application object; each teacher's image path is appended to
	 * it in HotTeacherAdapter.getView.
	 */
	private String preUri;
	private List<String> hotWordsList = new ArrayList<>();
	private List<HotTeachersEntity> hotTeachersList = new ArrayList<>();
	private HotWordsCallBack hotWordsCallBack;
	private String searchString;

	@Override
	protected void onCreateViewLazy(Bundle savedInstanceState) {
		super.onCreateViewLazy(savedInstanceState);
		setContentView(R.layout.fragment_search);
		// The adding order is the lookup order: artType 1 maps to index 0, which is this icon, and
		// artType 5 maps to index 4, the last one.
		artlist.add(R.mipmap.search_wudao);
		artlist.add(R.mipmap.search_qiyue);
		artlist.add(R.mipmap.search_xiju);
		artlist.add(R.mipmap.search_shengyue);
		artlist.add(R.mipmap.search_meishu);
		mImageLoader = ImageLoader.getInstance();
		mOptionsUserHeadImage = ImageLoaderUtils.asyncImageCircle();
		preUri = PingYiGuoApplication.getInstance().getPreUri();
		// When this returns null the parsing below is skipped and both lists stay empty, so each
		// grid's getCount returns 0 and nothing is drawn.
		jsonString = SDCardUtil.ReadStoragePublic("log.txt");
		// The same fragment is added again after a search that finds nothing: fill afresh.
		hotWordsList.clear();
		hotTeachersList.clear();
		if (jsonString != null) {
			Utils.getHotWordsList(jsonString, hotWordsList);
			Utils.getHotTeachers(jsonString, hotTeachersList);
		}
		
		initView();

	}

	private void initView() {

		hot_search_choose = (TextView) findViewById(R.id.hot_search_choose);
		hot_teacher_choose = (TextView) findViewById(R.id.hot_teacher_choose);
		grid_hot = (NoScrollGridView) findViewById(R.id.grid_hot);
		grid_hot_teacher = (NoScrollGridView) findViewById(R.id.grid_hot_teacher);
		hotWordAdapter = new HotWordAdapter(getActivity(), hotWordsList);

		hotTeacherAdapter = new HotTeacherAdapter(getActivity(),hotTeachersList);
		grid_hot.setAdapter(hotWordAdapter);
		grid_hot_teacher.setAdapter(hotTeacherAdapter);
		hot_search_choose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The whole list is shuffled, not just the part on screen, so words past the first
				// eight can come into view: with 12 words, any 8 of them may show after a tap.
				Collections.shuffle(hotWordsList);
				hotWordAdapter.notifyDataSetChanged();

			}
		});
		hot_teacher_choose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Collections.shuffle(hotTeachersList);
				hotTeacherAdapter.notifyDataSetChanged();
			}
		});

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement HotWordsCallBack, or this cast throws
		// ClassCastException on attach; word taps in HotWordAdapter call through this field.
		hotWordsCallBack = (HotWordsCallBack)getActivity();
	}

	class HotWordAdapter extends BaseAdapter {
		private Context ctx;
		private List list = new ArrayList();

		public HotWordAdapter(Context ctx, List list) {
			this.ctx = ctx;
			// Keeps the caller's list by reference in place of the empty one above, which is why
			// the fragment's shuffle shows up here.
			this.list = list;
		}

		@Override
		public int getCount() {
			// Caps the grid at eight cells: 12 words give 8, 5 words give 5, and an empty list
			// gives 0.
			return (list.size() >= 8) ? 8 : list.size();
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder viewHolder;

			if (convertView == null) {
				convertView = View.inflate(ctx, R.layout.search_hotwords, null);
				viewHolder = new ViewHolder();
				viewHolder.iv_class = (ImageView) convertView
						.findViewById(R.id.iv_class);
				viewHolder.tv_class = (TextView) convertView
						.findViewById(R.id.tv_class);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// The listener is set again on every bind because a recycled view still carries the
			// listener made for its earlier position.
			convertView.setClickable(true);
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The list is read at tap time, so this is whatever word sits at this position
					// after any shuffle.
					searchString = list.get(position).toString();
					Log.e(TAG,"searchString:"+searchString);
					hotWordsCallBack.sendMessage(searchString);
				}
			});
			viewHolder.tv_class.setText(list.get(position).toString());
			return convertView;
		}

		class ViewHolder {
			private ImageView iv_class;
			private TextView tv_class;
		}
	}

	class HotTeacherAdapter extends BaseAdapter {
		private Context ctx;
		private List<HotTeachersEntity> list = new ArrayList<>();

		public HotTeacherAdapter(Context ctx, List<HotTeachersEntity> list) {
			this.ctx = ctx;
			this.list = list;
		}

		@Override
		public int getCount() {
			return (list.size() >= 4) ? 4 : list.size();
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = View.inflate(ctx, R.layout.search_hotteachers,
						null);
				viewHolder.hotteacher_head = (CircleImageView) convertView
						.findViewById(R.id.hotteacher_head);
				viewHolder.hotteacher_name = (TextView) convertView
						.findViewById(R.id.hotteacher_name);
				viewHolder.hotteacher_tag = (ImageView) convertView
						.findViewById(R.id.hotteacher_tag);
				viewHolder.text_tag = (TextView) convertView.findViewById(R.id.text_tag);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			convertView.setClickable(true);
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Looked up at tap time from the shared list, then passed as the int extra
					// "teacherId".
					int teacherId = list.get(position).getTeacherId();
					Intent intent = new Intent(getActivity(),FamousTeacherHomepage.class);
					intent.putExtra("teacherId",teacherId);
					startActivity(intent);
				}
			});
			viewHolder.hotteacher_name.setText(list.get(position).getNickName());
			// artType is read as 1-based, so artType 2 gives index 1, the second icon; the index
			// must fall in 0 to 4, and the cast is needed because artlist is a raw List.
			viewHolder.hotteacher_tag.setImageResource((Integer) artlist.get((list.get(position).getArtType() - 1)));
			viewHolder.text_tag.setText(list.get(position).getLevelName());
			// Builds prefix + image path + "@90h_90w_0e"; for prefix "P" and path "a.jpg" the
			// result is "Pa.jpg@90h_90w_0e".
			String userPhotoUri = preUri + list.get(position).getImgUri()
					+ "@" + 90 + "h_" + 90 + "w_" + "0e";
			mImageLoader.displayImage(userPhotoUri,
					viewHolder.hotteacher_head, mOptionsUserHeadImage);
			return convertView;
		}

		class ViewHolder {
			private CircleImageView hotteacher_head;
			private TextView hotteacher_name;
			private ImageView hotteacher_tag;
			private TextView text_tag;
		}
	}
	/**
	 * Implemented by the hosting activity; sendMessage receives the tapped hot word exactly as the
	 * grid shows it.
	 */
	public interface HotWordsCallBack{
		public void sendMessage(String str);
	}

}
