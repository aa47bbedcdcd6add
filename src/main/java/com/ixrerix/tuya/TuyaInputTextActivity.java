/*
 * Implements an Android screen for typing up to 50 characters of text and picking its font face,
 * size and colour, then returning those choices to the caller. initTuyaHouseView reads the
 * starting text, colour, size and font from the launching Intent's extras, wires the controls and
 * fills a GridView of colour swatches from a static table. Taps on the font and size labels switch
 * between two states, and the colour label hides the keyboard and shows the swatch grid after a
 * delay via mHandler. The send button packs the current state into an Intent and finishes with
 * result code 20.
 */
package com.ixrerix.tuya;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivarex.R;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class TuyaInputTextActivity extends Activity implements View.OnClickListener{
	private static final String TAG = "TuyaInputTextActivity";
	/**
	 * Index 0 and 1 match mFontTextId; these strings are both read from incoming extras and
	 * written back as the "font" extra, so callers compare against these exact values.
	 */
	private String mFonts[] = new String[] {"默认字体", "华文行楷"};
	private String mFontSizes[] = new String[] {"小字体", "大字体"};
    /**
     * Sizes passed to TextView.setTextSize(float), which treats them as scaled pixels; index
     * matches mFontSizeId and mFontSizes.
     */
    private float mFontSizesValue[] = new float[] {20.0f, 35.0f};
	private GridView mBrushColorHorListview;
	private TuyaBrushColorAdapter mTuyaBrushColorAdapter;
	private Typeface mHuaWenXingKai;
	private EditText mInputTextEt;
	private TextView mLeftSizeTv;
	/**
	 * Bound to the main thread's looper; message 0 comes from the colour-label click and reveals
	 * the swatch grid after the keyboard hide request.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				mBrushColorHorListview.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}
	};
	/**
	 * One swatch in the colour grid; isSelected decides which background getView draws, and color
	 * is applied to the text on click.
	 */
	private class TuyaOptionEntity {
		public int picId;
		public int width;
		public int picResource;
		public int color;
		public boolean isSelected;
	}
	/**
	 * 0 selects the default typeface, 1 the asset face; toggled by the font label.
	 */
	private int mFontTextId = 0;
	/**
	 * 0 and 1 index mFontSizesValue; toggled by the size label.
	 */
	private int mFontSizeId = 0;
	private int mFontColor = Color.rgb(0, 0, 0);
	/**
	 * Each row pairs a swatch drawable id (column 0) with the ARGB int (column 1) that becomes the
	 * text colour; row order is the grid order.
	 */
	private static int mBrushColorResources[][] = {
        {R.drawable.tuya_brush_color_50, -16777216},
        {R.drawable.tuya_brush_color_2, -262286},
        {R.drawable.tuya_brush_color_3, -1023488},
        {R.drawable.tuya_brush_color_4, -68350},
        {R.drawable.tuya_brush_color_5, -6490},
        {R.drawable.tuya_brush_color_6, -20122},
        {R.drawable.tuya_brush_color_7, -23808},
        {R.drawable.tuya_brush_color_8, -4266381},
        {R.drawable.tuya_brush_color_9, -5251806},
        {R.drawable.tuya_brush_color_10, -4784634},
        {R.drawable.tuya_brush_color_11, -12518081},
        {R.drawable.tuya_brush_color_12, -16599962},
        {R.drawable.tuya_brush_color_13, -16738239},
        {R.drawable.tuya_brush_color_14, -16744307},
        {R.drawable.tuya_brush_color_15, -39477},
        {R.drawable.tuya_brush_color_16, -65385},
        {R.drawable.tuya_brush_color_17, -19546},
        {R.drawable.tuya_brush_color_18, -820605},
        {R.drawable.tuya_brush_color_19, -1026476},
        {R.drawable.tuya_brush_color_20, -75547},
        {R.drawable.tuya_brush_color_21, -1769381},
        {R.drawable.tuya_brush_color_22, -131072},
        {R.drawable.tuya_brush_color_23, -914432},
        {R.drawable.tuya_brush_color_24, -3459241},
        {R.drawable.tuya_brush_color_25, -3923658},
        {R.drawable.tuya_brush_color_26, -6684618},
        {R.drawable.tuya_brush_color_27, -12320416},
        {R.drawable.tuya_brush_color_28, -11606785},
        {R.drawable.tuya_brush_color_29, -16539421},
        {R.drawable.tuya_brush_color_30, -16764673},
        {R.drawable.tuya_brush_color_31, -11838268},
        {R.drawable.tuya_brush_color_32, -10141441},
        {R.drawable.tuya_brush_color_33, -14934136},
        {R.drawable.tuya_brush_color_34, -8163071},
        {R.drawable.tuya_brush_color_35, -11781888},
        {R.drawable.tuya_brush_color_36, -12169984},
        {R.drawable.tuya_brush_color_37, -9008744},
        {R.drawable.tuya_brush_color_38, -1513489},
        {R.drawable.tuya_brush_color_39, -6180918},
        {R.drawable.tuya_brush_color_40, -2969218},
        {R.drawable.tuya_brush_color_41, -1710645},
        {R.drawable.tuya_brush_color_42, -3493749},
        {R.drawable.tuya_brush_color_43, -12124124},
        {R.drawable.tuya_brush_color_44, -6263737},
        {R.drawable.tuya_brush_color_45, -6990534},
        {R.drawable.tuya_brush_color_46, -3446235},
        {R.drawable.tuya_brush_color_47, -10475748},
        {R.drawable.tuya_brush_color_48, -11788544},
        {R.drawable.tuya_brush_color_49, -1},
        {R.drawable.tuya_brush_color_1, -53934},
    };
	private List<TuyaOptionEntity> mBrushColorsEntitys = new ArrayList<TuyaOptionEntity>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tuya_input_text);
		initTuyaHouseView();
	}

	/**
	 * 初始化
	 */
	private void initTuyaHouseView() {
		ImageView backIv = (ImageView)findViewById(R.id.back_iv);
		backIv.setOnClickListener(this);
		TextView sendInputTextTv = (TextView)findViewById(R.id.send_input_text_tv);
		sendInputTextTv.setOnClickListener(this);
		mLeftSizeTv = (TextView)findViewById(R.id.left_text_size_tv);
		// Sets the counter before setText below fires the watcher with the incoming text's length.
		mLeftSizeTv.setText("还剩50个字");
		mInputTextEt = (EditText)findViewById(R.id.tuya_input_text_edittext);
		mInputTextEt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Recomputed from the field's whole length on every change, e.g. 12 characters
				// shows 38 remaining.
				mLeftSizeTv.setText("还剩" + (50 - mInputTextEt.length()) + "个字");
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		mInputTextEt.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				// Tapping the field to type hides the colour grid again.
				mBrushColorHorListview.setVisibility(View.GONE);
			}
		});
		mInputTextEt.setText(getIntent().getStringExtra("inputText"));
		// Falls back to black when the caller passes no colour.
		mFontColor = getIntent().getIntExtra("inputFontColor", Color.rgb(0, 0, 0));
		mInputTextEt.setTextColor(mFontColor);


		findViewById(R.id.font_label_tv).setOnClickListener(this);
		findViewById(R.id.font_size_label_tv).setOnClickListener(this);
		findViewById(R.id.font_color_label_tv).setOnClickListener(this);

		// A null extra or any value other than mFontSizes[0] picks the large size (index 1).
		String fontSize = getIntent().getStringExtra("inputFontSize");
		if (fontSize != null) {
			if (fontSize.equals(mFontSizes[0])) {
				mInputTextEt.setTextSize(mFontSizesValue[0]);
				mFontSizeId = 0;
			} else {
				mInputTextEt.setTextSize(mFontSizesValue[1]);
				mFontSizeId = 1;
			}
		} else {
			mInputTextEt.setTextSize(mFontSizesValue[1]);
			mFontSizeId = 1;
		}

		// Loaded even when unused at start, since the font label may switch to it later.
		mHuaWenXingKai = Typeface.createFromAsset(getAssets(), "fonts/huawenxingkai.TTF");
		String fontType = getIntent().getStringExtra("inputFontType");
		if (fontType != null) {
			// Any non-null value other than mFonts[0] selects the asset face; null or mFonts[0]
			// leaves the default typeface.
			if (!fontType.equals(mFonts[0])) {
				mInputTextEt.setTypeface(mHuaWenXingKai);
				mFontTextId = 1;
			} else {
				mFontTextId = 0;
			}
		} else {
			mFontTextId = 0;
		}
		for (int i = 0; i < mBrushColorResources.length; i++) {
			final TuyaOptionEntity optionEntity = new TuyaOptionEntity();
			optionEntity.picId = i;
			optionEntity.picResource = mBrushColorResources[i][0];
			optionEntity.color = mBrushColorResources[i][1];
			// The first swatch starts highlighted whatever colour came in through the Intent.
			if (i == 0) {
				optionEntity.isSelected = true;
			} else {
				optionEntity.isSelected = false;
			}
			mBrushColorsEntitys.add(optionEntity);
		}
		mTuyaBrushColorAdapter = new TuyaBrushColorAdapter();
		mTuyaBrushColorAdapter.setSource(mBrushColorsEntitys);
		mBrushColorHorListview = (GridView)findViewById(R.id.tuya_input_text_color_gv);
		mBrushColorHorListview.setAdapter(mTuyaBrushColorAdapter);
		mBrushColorHorListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Log.i(TAG, "kbg, column, onItemClick, position:" + position + ", id:" + id);
				// Clears every other flag so exactly one swatch is highlighted after the adapter
				// refresh.
				for (int i = 0; i < mBrushColorsEntitys.size(); i++) {
					if (i == position) {
						mBrushColorsEntitys.get(i).isSelected = true;
					} else {
						mBrushColorsEntitys.get(i).isSelected = false;
					}
				}
				mTuyaBrushColorAdapter.notifyDataSetChanged();
				// position indexes both the grid and mBrushColorsEntitys because the list was
				// built in table order.
				mFontColor = mBrushColorsEntitys.get(position).color;
				mInputTextEt.setTextColor(mFontColor);
				mBrushColorHorListview.setVisibility(View.GONE);
				// Brings the keyboard back for the field after a colour choice.
				showSoftInputMethod(mInputTextEt);
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_iv:
			finish();
			break;
		case R.id.send_input_text_tv:
			Intent intent = new Intent();
			// Sends the label string, not the index, so the receiver gets "font" and "fontSize" in
			// the same form this screen reads from "inputFontType" and "inputFontSize".
			if (mFontTextId == 0) {
				intent.putExtra("font", mFonts[0]);
			} else {
				intent.putExtra("font", mFonts[1]);
			}
			if (mFontSizeId == 0) {
				intent.putExtra("fontSize", mFontSizes[0]);
			} else {
				intent.putExtra("fontSize", mFontSizes[1]);
			}
			intent.putExtra("fontColor", mFontColor);
			intent.putExtra("content", mInputTextEt.getText().toString());
			Log.e(TAG, "kbg, length:" + mInputTextEt.length());
			// Result code 20 with extras font, fontSize, fontColor and content; the back button
			// finishes without setting a result.
			setResult(20, intent);
			finish();
			break;
		case R.id.font_label_tv:
			if (mFontTextId == 0) {
				mFontTextId = 1;
				mInputTextEt.setTypeface(mHuaWenXingKai);
			} else {
				mFontTextId = 0;
				mInputTextEt.setTypeface(Typeface.DEFAULT);
			}
			break;
		case R.id.font_size_label_tv:
			if (mFontSizeId == 0) {
				mFontSizeId = 1;
				mInputTextEt.setTextSize(mFontSizesValue[1]);
			} else {
				mFontSizeId = 0;
				mInputTextEt.setTextSize(mFontSizesValue[0]);
			}
			break;
		case R.id.font_color_label_tv:
			// Hides the keyboard first, then posts message 0 so the grid becomes visible 500 ms
			// later.
			collapseSoftInputMethod();
			mHandler.sendEmptyMessageDelayed(0, 500);
			break;

		default:
			break;
		}
	}
	/**
	 * Decodes a resource at half width and height (inSampleSize 2, so a 100x100 image becomes
	 * 50x50) using RGB_565, two bytes per pixel, to cut memory per swatch.
	 */
	public static Bitmap readBitMap(Context context, int resId){
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565; 
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		opt.inSampleSize = 2;
		//获取资源图片
		InputStream is = context.getResources().openRawResource(resId);    
		return BitmapFactory.decodeStream(is,null,opt);
	}
	/*
	 * 圖片顏色適配器類
	 */
	private class TuyaBrushColorAdapter extends BaseAdapter {
		/**
		 * Holds the activity's own list rather than a copy, so flag changes made in the click
		 * listener show after notifyDataSetChanged.
		 */
		private List<TuyaOptionEntity> mSrc;

		public void setSource(List<TuyaOptionEntity> src) {
			mSrc = src;
		}
		@Override
		public int getCount() {
			return mSrc.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a fresh item and decodes its bitmap on every call, ignoring convertView.
			View retval = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.tuya_option_item, null);
			ImageView tuyaOptionItemIv = (ImageView) retval
					.findViewById(R.id.tuya_option_item_iv);
			tuyaOptionItemIv.setImageBitmap(readBitMap(TuyaInputTextActivity.this, mSrc.get(position).picResource));
			// Green background marks the selected swatch, blue the rest.
			if (mSrc.get(position).isSelected) {
				tuyaOptionItemIv.setBackgroundResource(R.drawable.tuya_option_item_green_bg);
			} else {
				tuyaOptionItemIv.setBackgroundResource(R.drawable.tuya_option_item_blue_bg);
			}
			return retval;
		}
	}
	/**
	 * 收起軟鍵盤
	 */
	private void collapseSoftInputMethod() {
		Log.e(TAG, "kbg, collapseSoftInputMethod");
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);   
		// Needs a focused view to get a window token; with nothing focused no hide request is
		// made.
		if (imm != null && getCurrentFocus() != null) {   
		   imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);   
		}
	}
	/**
	 * 加載軟鍵盤
	 */
	private void showSoftInputMethod(EditText et) {
		Log.e(TAG, "kbg, showSoftInputMethod");
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);   
		// Only asks for the keyboard when some view has focus; et is passed as the view to receive
		// input.
		if (imm != null && getCurrentFocus() != null) {   
		   imm.showSoftInput(et, 0);
		}
	}
}
