/*
 * Runs a drawing screen: the user draws on a TuyaView with brushes, colours, stickers, typed text,
 * a cropped photo or a picked house background, may record a short voice clip, and then publishes
 * the result. Option grids are backed by TuyaOptionEntity lists built once in initOptionResources;
 * grid clicks flip isSelected flags, redraw the adapter and, for brushes, colours and stickers,
 * push the choice into TuyaView. Recording uses an AudioRecord writer thread guarded by
 * mIsRecording and a one-second countdown on mMyHandler, and encodes the capture to MP3 on
 * release; a confirmed clip becomes mVoicePathToSendServer. Publishing is a fixed chain: save the
 * canvas, fetch an upload token, upload the image, upload the voice if one was confirmed, then
 * post both keys with the task and date IDs, and finish with RESULT_OK on result 100.
 */
package com.ixrerix.tuya;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextPaint;
import android.text.format.Time;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralbelia.mp3codec.MP3Encoder;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SynthesizerListener;
import com.mivarex.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.meg7.widget.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.qiniu.auth.Authorizer;
import com.qiniu.io.IO;
import com.qiniu.rs.CallBack;
import com.qiniu.rs.CallRet;
import com.qiniu.rs.PutExtra;
import com.qiniu.rs.UploadCallRet;
import com.soundcloud.android.crop.Crop;
import com.ixrerix.YuErApplication;
import com.ixrerix.utils.Constants;
import com.ixrerix.utils.SharedPrefer;
import com.ixrerix.utils.SystemUtils;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 签到之涂鸦界面
 * 
 */
public class DrawTuyaActivity extends Activity implements View.OnClickListener {
	private static final String TAG = "DrawTuyaActivity";
	/**
	 * These five values configure the MP3 encoder in initMP3Encoder. SAMPLE_RATE is also the rate
	 * initRecorder captures at, so one change moves recording and encoding together.
	 */
	public static final int NUM_CHANNELS = 1;// 单声道
	public static final int SAMPLE_RATE = 16000;// 16KHZ
	public static final int BITRATE = 8;// 单声道 16KHZ -> 8kbps
	public static final int MODE = 1;
	public static final int QUALITY = 2;// 质量
	/**
	 * Message code the writer thread uses when it posts a volume reading to mMyHandler;
	 * handleMessage reads msg.obj as an Integer only for this code.
	 */
	private static final int update_volume_img = 0x00000005;// 更新音量图标
	/**
	 * Records which option button was pressed last; onClick writes it, and it starts at Brush.
	 */
	private OptionClassify mCurrentOption = OptionClassify.Brush;
	private GridView mBrushHorListview, mBrushColorHorListview, mDrawPicHorListview, mTieTuClassifyHorListview, mBrushClassifyHorListview;
	private TextView mSelectBrush, mSelectColor, mSelectBg, mSelectTuyaHouse, mSelectTietu;
	private TuyaBrushAdapter mTuyaBrushAdapter;
	private TuyaBrushColorAdapter mTuyaBrushColorAdapter;
	private TuyaDrawPicAdapter mTuyaDrawPicAdapter;
	private TuyaView mTuyaView;
	private Paint mPaint;// 画笔
	private TextPaint mTextPaint;
	/**
	 * Each row pairs a brush icon with the stroke width passed to TuyaView.setBrushWidth. Row 0
	 * gives the starting width, 8, and the brush marked selected at start.
	 * mBrushDescriptionResources is read by the same position, so both arrays must keep the same
	 * length and order.
	 */
	private static int mBrushResources[][] = { { R.drawable.tuya_brush_1, 8 },
			{ R.drawable.tuya_brush_2, 24 }, { R.drawable.tuya_brush_3, 40 },
			{ R.drawable.tuya_brush_4, 60 } };
	private static String mBrushDescriptionResources[] = { "1号笔", "2号笔",
			"3号笔", "4号笔" };
	/**
	 * Labels of the two tabs in the brush panel: position 0 shows the shape grid and position 1
	 * the colour grid, as the brush-classify click listener handles them.
	 */
	private static String mBrushClassifyObject[] = { "选笔形", "选颜色" };
	private ImageLoader mImageLoader;

	private static int mBackgroundResources[] = {
			R.drawable.tuya_draw_pic_local, // 从本地相册获取
			R.drawable.tuya_draw_input_text // 手动输入文字
	};// 选择背景

	/**
	 * Each of the 50 rows pairs a swatch drawable with a packed ARGB colour that is handed to
	 * TuyaView.setBrushColor when the swatch is tapped. Row 0 also sets the starting colour of
	 * both mPaint and mTextPaint and is the entry marked selected at start.
	 */
	private static int mBrushColorResources[][] = {
			{ R.drawable.tuya_brush_color_50, -16777216 },// 黑
			{ R.drawable.tuya_brush_color_2, -262286 },
			{ R.drawable.tuya_brush_color_3, -1023488 },
			{ R.drawable.tuya_brush_color_4, -68350 },
			{ R.drawable.tuya_brush_color_5, -6490 },
			{ R.drawable.tuya_brush_color_6, -20122 },
			{ R.drawable.tuya_brush_color_7, -23808 },
			{ R.drawable.tuya_brush_color_8, -4266381 },
			{ R.drawable.tuya_brush_color_9, -5251806 },
			{ R.drawable.tuya_brush_color_10, -4784634 },
			{ R.drawable.tuya_brush_color_11, -12518081 },
			{ R.drawable.tuya_brush_color_12, -16599962 },
			{ R.drawable.tuya_brush_color_13, -16738239 },
			{ R.drawable.tuya_brush_color_14, -16744307 },
			{ R.drawable.tuya_brush_color_15, -39477 },
			{ R.drawable.tuya_brush_color_16, -65385 },
			{ R.drawable.tuya_brush_color_17, -19546 },
			{ R.drawable.tuya_brush_color_18, -820605 },
			{ R.drawable.tuya_brush_color_19, -1026476 },
			{ R.drawable.tuya_brush_color_20, -75547 },
			{ R.drawable.tuya_brush_color_21, -1769381 },
			{ R.drawable.tuya_brush_color_22, -131072 },
			{ R.drawable.tuya_brush_color_23, -914432 },
			{ R.drawable.tuya_brush_color_24, -3459241 },
			{ R.drawable.tuya_brush_color_25, -3923658 },
			{ R.drawable.tuya_brush_color_26, -6684618 },
			{ R.drawable.tuya_brush_color_27, -12320416 },
			{ R.drawable.tuya_brush_color_28, -11606785 },
			{ R.drawable.tuya_brush_color_29, -16539421 },
			{ R.drawable.tuya_brush_color_30, -16764673 },
			{ R.drawable.tuya_brush_color_31, -11838268 },
			{ R.drawable.tuya_brush_color_32, -10141441 },
			{ R.drawable.tuya_brush_color_33, -14934136 },
			{ R.drawable.tuya_brush_color_34, -8163071 },
			{ R.drawable.tuya_brush_color_35, -11781888 },
			{ R.drawable.tuya_brush_color_36, -12169984 },
			{ R.drawable.tuya_brush_color_37, -9008744 },
			{ R.drawable.tuya_brush_color_38, -1513489 },
			{ R.drawable.tuya_brush_color_39, -6180918 },
			{ R.drawable.tuya_brush_color_40, -2969218 },
			{ R.drawable.tuya_brush_color_41, -1710645 },
			{ R.drawable.tuya_brush_color_42, -3493749 },
			{ R.drawable.tuya_brush_color_43, -12124124 },
			{ R.drawable.tuya_brush_color_44, -6263737 },
			{ R.drawable.tuya_brush_color_45, -6990534 },
			{ R.drawable.tuya_brush_color_46, -3446235 },
			{ R.drawable.tuya_brush_color_47, -10475748 },
			{ R.drawable.tuya_brush_color_48, -11788544 },
			{ R.drawable.tuya_brush_color_49, -1 },
			{ R.drawable.tuya_brush_color_1, -53934 }, 

	};

	/**
	 * Each of the four sticker arrays holds 40 drawables; initOptionResources wraps each array in
	 * its own entity list, and the sticker grid shows one of those lists at a time.
	 */
	private static int mDrawPicBiaoQingResources[] = {
			R.drawable.tuya_biaoqing_1, R.drawable.tuya_biaoqing_2,
			R.drawable.tuya_biaoqing_3, R.drawable.tuya_biaoqing_4,
			R.drawable.tuya_biaoqing_5, R.drawable.tuya_biaoqing_6,
			R.drawable.tuya_biaoqing_7, R.drawable.tuya_biaoqing_8,
			R.drawable.tuya_biaoqing_9, R.drawable.tuya_biaoqing_10,
			R.drawable.tuya_biaoqing_11, R.drawable.tuya_biaoqing_12,
			R.drawable.tuya_biaoqing_13, R.drawable.tuya_biaoqing_14,
			R.drawable.tuya_biaoqing_15, R.drawable.tuya_biaoqing_16,
			R.drawable.tuya_biaoqing_17, R.drawable.tuya_biaoqing_18,
			R.drawable.tuya_biaoqing_19, R.drawable.tuya_biaoqing_20,
			R.drawable.tuya_biaoqing_21, R.drawable.tuya_biaoqing_22,
			R.drawable.tuya_biaoqing_23, R.drawable.tuya_biaoqing_24,
			R.drawable.tuya_biaoqing_25, R.drawable.tuya_biaoqing_26,
			R.drawable.tuya_biaoqing_27, R.drawable.tuya_biaoqing_28,
			R.drawable.tuya_biaoqing_29, R.drawable.tuya_biaoqing_30,
			R.drawable.tuya_biaoqing_31, R.drawable.tuya_biaoqing_32,
			R.drawable.tuya_biaoqing_33, R.drawable.tuya_biaoqing_34,
			R.drawable.tuya_biaoqing_35, R.drawable.tuya_biaoqing_36,
			R.drawable.tuya_biaoqing_37, R.drawable.tuya_biaoqing_38,
			R.drawable.tuya_biaoqing_39, R.drawable.tuya_biaoqing_40 };// 表情

	private static int mDrawPicWanJuResources[] = {
			R.drawable.tuya_wanju_1, R.drawable.tuya_wanju_2,
			R.drawable.tuya_wanju_3, R.drawable.tuya_wanju_4,
			R.drawable.tuya_wanju_5, R.drawable.tuya_wanju_6,
			R.drawable.tuya_wanju_7, R.drawable.tuya_wanju_8,
			R.drawable.tuya_wanju_9, R.drawable.tuya_wanju_10,
			R.drawable.tuya_wanju_11, R.drawable.tuya_wanju_12,
			R.drawable.tuya_wanju_13, R.drawable.tuya_wanju_14,
			R.drawable.tuya_wanju_15, R.drawable.tuya_wanju_16,
			R.drawable.tuya_wanju_17, R.drawable.tuya_wanju_18,
			R.drawable.tuya_wanju_19, R.drawable.tuya_wanju_20,
			R.drawable.tuya_wanju_21, R.drawable.tuya_wanju_22,
			R.drawable.tuya_wanju_23, R.drawable.tuya_wanju_24,
			R.drawable.tuya_wanju_25, R.drawable.tuya_wanju_26,
			R.drawable.tuya_wanju_27, R.drawable.tuya_wanju_28,
			R.drawable.tuya_wanju_29, R.drawable.tuya_wanju_30,
			R.drawable.tuya_wanju_31, R.drawable.tuya_wanju_32,
			R.drawable.tuya_wanju_33, R.drawable.tuya_wanju_34,
			R.drawable.tuya_wanju_35, R.drawable.tuya_wanju_36,
			R.drawable.tuya_wanju_37, R.drawable.tuya_wanju_38,
			R.drawable.tuya_wanju_39, R.drawable.tuya_wanju_40 };// 玩具

	private static int mDrawPicDongWuResources[] = {
			R.drawable.tuya_dongwu_1, R.drawable.tuya_dongwu_2,
			R.drawable.tuya_dongwu_3, R.drawable.tuya_dongwu_4,
			R.drawable.tuya_dongwu_5, R.drawable.tuya_dongwu_6,
			R.drawable.tuya_dongwu_7, R.drawable.tuya_dongwu_8,
			R.drawable.tuya_dongwu_9, R.drawable.tuya_dongwu_10,
			R.drawable.tuya_dongwu_11, R.drawable.tuya_dongwu_12,
			R.drawable.tuya_dongwu_13, R.drawable.tuya_dongwu_14,
			R.drawable.tuya_dongwu_15, R.drawable.tuya_dongwu_16,
			R.drawable.tuya_dongwu_17, R.drawable.tuya_dongwu_18,
			R.drawable.tuya_dongwu_19, R.drawable.tuya_dongwu_20,
			R.drawable.tuya_dongwu_21, R.drawable.tuya_dongwu_22,
			R.drawable.tuya_dongwu_23, R.drawable.tuya_dongwu_24,
			R.drawable.tuya_dongwu_25, R.drawable.tuya_dongwu_26,
			R.drawable.tuya_dongwu_27, R.drawable.tuya_dongwu_28,
			R.drawable.tuya_dongwu_29, R.drawable.tuya_dongwu_30,
			R.drawable.tuya_dongwu_31, R.drawable.tuya_dongwu_32,
			R.drawable.tuya_dongwu_33, R.drawable.tuya_dongwu_34,
			R.drawable.tuya_dongwu_35, R.drawable.tuya_dongwu_36,
			R.drawable.tuya_dongwu_37, R.drawable.tuya_dongwu_38,
			R.drawable.tuya_dongwu_39, R.drawable.tuya_dongwu_40 };// 动物

	private static int mDrawPicKaTongResources[] = {
			R.drawable.tuya_katong_1, R.drawable.tuya_katong_2,
			R.drawable.tuya_katong_3, R.drawable.tuya_katong_4,
			R.drawable.tuya_katong_5, R.drawable.tuya_katong_6,
			R.drawable.tuya_katong_7, R.drawable.tuya_katong_8,
			R.drawable.tuya_katong_9, R.drawable.tuya_katong_10,
			R.drawable.tuya_katong_11, R.drawable.tuya_katong_12,
			R.drawable.tuya_katong_13, R.drawable.tuya_katong_14,
			R.drawable.tuya_katong_15, R.drawable.tuya_katong_16,
			R.drawable.tuya_katong_17, R.drawable.tuya_katong_18,
			R.drawable.tuya_katong_19, R.drawable.tuya_katong_20,
			R.drawable.tuya_katong_21, R.drawable.tuya_katong_22,
			R.drawable.tuya_katong_23, R.drawable.tuya_katong_24,
			R.drawable.tuya_katong_25, R.drawable.tuya_katong_26,
			R.drawable.tuya_katong_27, R.drawable.tuya_katong_28,
			R.drawable.tuya_katong_29, R.drawable.tuya_katong_30,
			R.drawable.tuya_katong_31, R.drawable.tuya_katong_32,
			R.drawable.tuya_katong_33, R.drawable.tuya_katong_34,
			R.drawable.tuya_katong_35, R.drawable.tuya_katong_36,
			R.drawable.tuya_katong_37, R.drawable.tuya_katong_38,
			R.drawable.tuya_katong_39, R.drawable.tuya_katong_40 };// 卡通

	/**
	 * Background colours, 38 entries; initTuyaView picks one at random when the screen opens. Two
	 * values appear twice, so those come up twice as often as the rest.
	 */
	private static int mRandomColorBg[] = { -6697780, -3342388, -3355393,
			-154, -10053121, -6697933, -13159, -26266,
			-13108, -10040167, -26164, -39322, -3355444,
			-10066177, -26368, -6697729, -103, -3342592,
			-3608336, -36, -2328336, -2297716, -52,
			-1028016, -3342337, -26215, -6697780, -10040116,
			-6697933, -13382503, -10066330, -6736999, -3355495,
			-6697831, -6229856, -44976, -6240001, -4955096 };

	/**
	 * Sticker category labels. Their order fixes the meaning of positions 0 to 3 in the category
	 * click listener's switch, which maps them to the 表情, 卡通, 动物 and 玩具 lists in that same order.
	 */
	private static String mTieTuObject[] = { "表情", "卡通", "动物", "玩具" };// 贴图

	public enum OptionClassify {
		Brush, // 笔形分类
		BrushColor, // 笔颜色分类
		Background, // 背景分类
		TuyaHouse, // 涂鸦屋
		TieTu,// 贴图分类
	}

	/**
	 * Entity lists built once by initOptionResources. mDrawPicOptionEntitys is the list the
	 * sticker adapter displays; it holds references to the entities of one category list at a
	 * time, so selection flags set through it land on that category's own entities and are kept
	 * when the user switches categories.
	 */
	private List<TuyaOptionEntity> mBrushOptionEntitys = new ArrayList<TuyaOptionEntity>();
	private List<TuyaOptionEntity> mBrushColorsEntitys = new ArrayList<TuyaOptionEntity>();
	private List<TuyaOptionEntity> mBackgroundOptionEntitys = new ArrayList<TuyaOptionEntity>();
	private List<TuyaOptionEntity> mDrawPicOptionEntitys = new ArrayList<TuyaOptionEntity>();
	private List<TuyaOptionEntity> mDrawPicOptionDongWuEntitys = new ArrayList<TuyaOptionEntity>();
	private List<TuyaOptionEntity> mDrawPicOptionBiaoQingEntitys = new ArrayList<TuyaOptionEntity>();
	private List<TuyaOptionEntity> mDrawPicOptionWanJuEntitys = new ArrayList<TuyaOptionEntity>();
	private List<TuyaOptionEntity> mDrawPicOptionKaTongEntitys = new ArrayList<TuyaOptionEntity>();

	/**
	 * One selectable option cell. picId is the index in its source array, picResource the drawable
	 * shown, and isSelected picks the green or blue cell background; width is filled only for
	 * brushes and color only for colour swatches.
	 */
	private class TuyaOptionEntity {
		public int picId;
		public int picResource;
		public boolean isSelected;
		public int width;
		public int color;
	}

	// 贴图分类表
	private class TieTuClassifyEntity {
		public String content; // 内容
		public boolean isSelected; // 是否选中
	}

	/**
	 * 笔形adapter
	 */
	private class TuyaBrushAdapter extends BaseAdapter {
		/**
		 * Set by setSource before the adapter is attached; getCount reads its size, so an adapter
		 * without a source cannot be shown.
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
			// getItem and getItemId carry no data here: the click listeners index the entity lists
			// directly by position.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Every call inflates a fresh cell and sets icon, background and label from the entity
			// at position, so the cell view keeps no state of its own between redraws.
			View retval = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.tuya_option_brush_item, null);
			ImageView tuyaOptionItemIv = (ImageView) retval
					.findViewById(R.id.tuya_option_item_iv);
			tuyaOptionItemIv.setImageResource(mSrc.get(position).picResource);
			ImageView tuyaBrushOptionBgIv = (ImageView) retval
					.findViewById(R.id.tuya_option_item_bg_iv);
			// The selected brush gets the green background and all others the blue one; only the
			// isSelected flags decide this.
			if (mSrc.get(position).isSelected) {
				tuyaBrushOptionBgIv
						.setBackgroundResource(R.drawable.tuya_option_item_green_bg);
			} else {
				tuyaBrushOptionBgIv
						.setBackgroundResource(R.drawable.tuya_option_item_blue_bg);
			}
			TextView tuyaBrushDescriptionTv = (TextView) retval
					.findViewById(R.id.tuya_option_item_tv);
			// The label comes from mBrushDescriptionResources by position rather than from the
			// entity, so it relies on the brush list keeping that array's order.
			tuyaBrushDescriptionTv.setText(mBrushDescriptionResources[position]);
			return retval;
		}
	}

	/**
	 * 笔颜色adapter
	 */
	private class TuyaBrushColorAdapter extends BaseAdapter {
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
			View retval = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.tuya_option_item, null);
			ImageView tuyaOptionItemIv = (ImageView) retval
					.findViewById(R.id.tuya_option_item_iv);
			// Swatch bitmaps go through readBitMap each time a cell is built, decoded at half size
			// in RGB_565.
			tuyaOptionItemIv.setImageBitmap(readBitMap(DrawTuyaActivity.this, mSrc.get(position).picResource));
			// Here the green or blue background goes on the icon view itself, not on a separate
			// background view as in the brush cell.
			if (mSrc.get(position).isSelected) {
				tuyaOptionItemIv
						.setBackgroundResource(R.drawable.tuya_option_item_green_bg);
			} else {
				tuyaOptionItemIv
						.setBackgroundResource(R.drawable.tuya_option_item_blue_bg);
			}
			return retval;
		}
	}
	/**
	 * 贴图adapter
	 */
	private class TuyaDrawPicAdapter extends BaseAdapter {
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
			View retval = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.tuya_option_item, null);
			ImageView tuyaOptionItemIv = (ImageView) retval
					.findViewById(R.id.tuya_option_item_iv);
			// Sticker thumbnails are decoded through readBitMap as well, so every built cell
			// decodes its drawable again.
			tuyaOptionItemIv.setImageBitmap(readBitMap(DrawTuyaActivity.this, mSrc.get(position).picResource));
			if (mSrc.get(position).isSelected) {
				tuyaOptionItemIv
						.setBackgroundResource(R.drawable.tuya_option_item_green_bg);
			} else {
				tuyaOptionItemIv
						.setBackgroundResource(R.drawable.tuya_option_item_blue_bg);
			}
			return retval;
		}
	}
	/**
	 * Decodes a drawable's raw resource with inSampleSize 2, which halves both width and height: a
	 * 200 by 200 image comes back as 100 by 100, a quarter of the pixels. RGB_565 stores 2 bytes
	 * per pixel instead of 4 but has no alpha channel.
	 */
	public static Bitmap readBitMap(Context context, int resId) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		opt.inSampleSize = 2;
		InputStream is = context.getResources().openRawResource(resId);
		return BitmapFactory.decodeStream(is, null, opt);
	}

	/**
	 * Fills every option list from the static arrays, marking the first entry of each selected;
	 * this matches the defaults used elsewhere, such as row 0 width and colour in initTuyaView and
	 * category 0 of the stickers. It must run before initTuyaView, whose adapters and listeners
	 * read these lists. Nothing clears the lists first, so a second run would append duplicate
	 * entries.
	 */
	private void initOptionResources() {

		// Category and tab entries use TieTuClassifyEntity, which carries only a label and a
		// selected flag.
		for (int i = 0; i < mTieTuObject.length; i++) {
			TieTuClassifyEntity column = new TieTuClassifyEntity();
			column.content = mTieTuObject[i];
			if (i == 0) {
				column.isSelected = true;
			} else {
				column.isSelected = false;
			}
			mTieTuClassifyEntitys.add(column);
		}
		
		for (int i = 0; i < mBrushClassifyObject.length; i++) {
			TieTuClassifyEntity column = new TieTuClassifyEntity();
			column.content = mBrushClassifyObject[i];
			if (i == 0) {
				column.isSelected = true;
			} else {
				column.isSelected = false;
			}
			mBrushClassifyEntitys.add(column);
		}
		for (int i = 0; i < mBrushResources.length; i++) {
			TuyaOptionEntity optionEntity = new TuyaOptionEntity();
			optionEntity.picId = i;
			optionEntity.picResource = mBrushResources[i][0];
			optionEntity.width = mBrushResources[i][1];
			if (i == 0) {
				optionEntity.isSelected = true;
			} else {
				optionEntity.isSelected = false;
			}
			mBrushOptionEntitys.add(optionEntity);
		}

		for (int i = 0; i < mBrushColorResources.length; i++) {
			TuyaOptionEntity optionEntity = new TuyaOptionEntity();
			optionEntity.picId = i;
			optionEntity.picResource = mBrushColorResources[i][0];
			optionEntity.color = mBrushColorResources[i][1];
			if (i == 0) {
				optionEntity.isSelected = true;
			} else {
				optionEntity.isSelected = false;
			}
			mBrushColorsEntitys.add(optionEntity);
		}

		// Background entries set no isSelected, so every one keeps the default false.
		for (int i = 0; i < mBackgroundResources.length; i++) {
			TuyaOptionEntity optionEntity = new TuyaOptionEntity();
			optionEntity.picId = i;
			optionEntity.picResource = mBackgroundResources[i];
			mBackgroundOptionEntitys.add(optionEntity);
		}

		for (int i = 0; i < mDrawPicDongWuResources.length; i++) {
			TuyaOptionEntity optionEntity = new TuyaOptionEntity();
			optionEntity.picId = i;
			optionEntity.picResource = mDrawPicDongWuResources[i];
			if (i == 0) {
				optionEntity.isSelected = true;
			} else {
				optionEntity.isSelected = false;
			}
			mDrawPicOptionDongWuEntitys.add(optionEntity);
		}

		for (int i = 0; i < mDrawPicBiaoQingResources.length; i++) {
			TuyaOptionEntity optionEntity = new TuyaOptionEntity();
			optionEntity.picId = i;
			optionEntity.picResource = mDrawPicBiaoQingResources[i];
			if (i == 0) {
				optionEntity.isSelected = true;
			} else {
				optionEntity.isSelected = false;
			}
			mDrawPicOptionBiaoQingEntitys.add(optionEntity);
		}

		for (int i = 0; i < mDrawPicWanJuResources.length; i++) {
			TuyaOptionEntity optionEntity = new TuyaOptionEntity();
			optionEntity.picId = i;
			optionEntity.picResource = mDrawPicWanJuResources[i];
			if (i == 0) {
				optionEntity.isSelected = true;
			} else {
				optionEntity.isSelected = false;
			}
			mDrawPicOptionWanJuEntitys.add(optionEntity);
		}

		for (int i = 0; i < mDrawPicKaTongResources.length; i++) {
			TuyaOptionEntity optionEntity = new TuyaOptionEntity();
			optionEntity.picId = i;
			optionEntity.picResource = mDrawPicKaTongResources[i];
			if (i == 0) {
				optionEntity.isSelected = true;
			} else {
				optionEntity.isSelected = false;
			}
			mDrawPicOptionKaTongEntitys.add(optionEntity);
		}

		// The displayed sticker list starts as the 表情 category, matching category 0 being marked
		// selected above; addAll copies the references, not the entities.
		mDrawPicOptionEntitys.addAll(mDrawPicOptionBiaoQingEntitys);
	}

	/**
	 * Upload token from the server; it is handed to the shared mQiniuAuth before the uploads
	 * start.
	 */
	private String mQiniuToken = "";
	/**
	 * Set while an IO.putFile call is in flight; each upload method does nothing while it is true,
	 * and both upload callbacks clear it. volatile makes a write on one thread visible to reads on
	 * another.
	 */
	volatile boolean uploading = false;
	/**
	 * Path the play buttons use: set to each newly encoded recording, and set back to the last
	 * confirmed one when a recording is cancelled.
	 */
	private String mCurrentVoicePath;// 当前录音文件
	/**
	 * Path of the recording the user confirmed; while it is null or empty, publishing skips the
	 * voice upload.
	 */
	private String mVoicePathToSendServer;// 当前发送服务器录音文件
	private Uri mDrawPicUri, mCropUri;// 涂鸦头像
	/**
	 * mSaveFile is the image saved when publishing, mEncodedFile the latest MP3, mRawFile the PCM
	 * capture it was encoded from, and mCropTouXiangFile the photo returned by setDrawPicLocalUri;
	 * publishing will not start while mCropTouXiangFile is null.
	 */
	private File mSaveFile, mEncodedFile, mRawFile, mCropTouXiangFile;// 保存成功的文件，录音编码后的文件

	/**
	 * Keys returned by the two uploads, sent to the server as photoUri and uri.
	 */
	private String mTuyaKey; // 涂鸦标志
	private String mVoiceKey; // 语音标志

	/**
	 * Shown when publishing is confirmed and dismissed by each failure path and by the final
	 * server reply.
	 */
	private ProgressDialog mProgressDialog;
	// 七牛auth
	public static Authorizer mQiniuAuth = new Authorizer();

	/**
	 * Creates the app directory and then the draft directory when each is absent. mkdir creates
	 * only the last path element, so a directory's parent has to exist already; the app directory
	 * is handled first for that reason when the draft path sits inside it.
	 */
	private void createTuyaDir() {
		File file = new File(Constants.SaveAppFilePath);
		if (file.exists() || file.isDirectory()) {
			Log.i(TAG, "kbg, dir has exist!");
		} else {
			Log.i(TAG, "kbg, dir is not exist!");
			file.mkdir();
		}
		File file2 = new File(Constants.TuyaDraftPicPath);
		if (file2.exists() || file2.isDirectory()) {
			Log.i(TAG, "kbg, draft dir has exist!");
		} else {
			Log.i(TAG, "kbg, draft dir is not exist!");
			file2.mkdir();
		}
	}

	/**
	 * Current text settings, passed back into the text input screen so it reopens with what was
	 * last entered; the task and date IDs come from the launching intent and are posted to the
	 * server when publishing.
	 */
	private String mInputFontText, mInputFontSize, mInputFontType,
			mInputTaskId, mInputDateId;

	/**
	 * Loaded once from assets in initTuyaView and set on mTextPaint whenever the chosen font is
	 * anything but the default one.
	 */
	private Typeface mHuaWenXingKaiTF;

	private TextView mGuide1TagTv;

	/**
	 * Plays the coin sound after a successful publish; created and loaded in onCreate.
	 */
	private SoundPool mJinBiSoundPool;
	/**
	 * Binds the buttons, builds the two paints handed to TuyaView, wires the five option grids to
	 * their entity lists, shows the first guide on first use, and finally sets up the voice views
	 * and recorder. It needs initOptionResources and initTts to have run first, because the
	 * adapters read the lists and the guide's button stops speech.
	 */
	private void initTuyaView() {

		mHuaWenXingKaiTF = Typeface.createFromAsset(getAssets(),
				"fonts/huawenxingkai.TTF");
		ImageView backIv = (ImageView) findViewById(R.id.back_iv);
		backIv.setOnClickListener(this);
		TextView sendTuyaIv = (TextView) findViewById(R.id.send_tuya_tv);
		sendTuyaIv.setOnClickListener(this);
		ImageView voiceIconIv = (ImageView) findViewById(R.id.tuya_voice_iv);
		voiceIconIv.setOnClickListener(this);
		// One listener instance serves the record button; it consumes every touch so that the
		// release event reaches it.
		TouchListener touchListener = new TouchListener();
		mQianDaoVoiceIv = (ImageView) findViewById(R.id.qiandao_voice_iv);
		mQianDaoVoiceIv.setOnTouchListener(touchListener);
		ImageView cancelLastIv = (ImageView) findViewById(R.id.tuya_clear_last_iv);
		cancelLastIv.setOnClickListener(this);
		ImageView rubberIv = (ImageView) findViewById(R.id.tuya_rubber_iv);
		rubberIv.setOnClickListener(this);
		ImageView resetIv = (ImageView) findViewById(R.id.tuya_reset_iv);
		resetIv.setOnClickListener(this);

		// 设置画笔
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setDither(true);
		// Row 0 of both tables gives the starting colour and width, matching the entries
		// initOptionResources marks as selected.
		mPaint.setColor(mBrushColorResources[0][1]);
		// STROKE draws outlines only, and round joins and caps give strokes rounded corners and
		// ends.
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setStrokeWidth(mBrushResources[0][1]);

		// Separate paint for text, filled rather than stroked; onActivityResult later sets its
		// typeface, its size (50 or 70) and its colour from the text input screen.
		mTextPaint = new TextPaint();
		mTextPaint.setAntiAlias(true);
		mTextPaint.setDither(true);
		mTextPaint.setColor(mBrushColorResources[0][1]);
		mTextPaint.setStyle(Paint.Style.FILL);
		mTextPaint.setTextSize(50);

		mTuyaView = (TuyaView) findViewById(R.id.drawTuyaView);
		mTuyaView.setPaint(mPaint, mTextPaint);
		// Any touch on the canvas closes the option panels. Returning false lets the view's own
		// touch handling still run, so drawing goes on as normal.
		mTuyaView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mTuyaView.disableFirstPic();
				resetAllView();
				return false;
			}
		});

		Random r = new Random();
		// nextInt(38) returns 0 to 37, always a valid index into mRandomColorBg.
		int rnum = r.nextInt(mRandomColorBg.length);
		Log.e(TAG, "kbg, rnum:" + rnum);
		mTuyaView.setRandomBackgroundByColor(mRandomColorBg[rnum]);
		mSelectBrush = (TextView) findViewById(R.id.select_brush_tv);
		mSelectBrush.setOnClickListener(this);
		mSelectColor = (TextView) findViewById(R.id.select_color_tv);
		mSelectColor.setOnClickListener(this);
		mSelectBg = (TextView) findViewById(R.id.select_bg_tv);
		mSelectBg.setOnClickListener(this);
		mSelectTuyaHouse = (TextView) findViewById(R.id.select_tuya_house_tv);
		mSelectTuyaHouse.setOnClickListener(this);
		mSelectTietu = (TextView) findViewById(R.id.select_tietu_tv);
		mSelectTietu.setOnClickListener(this);

		// The brush grid starts with the brush adapter; the select_color_tv case later swaps in
		// the colour adapter and the select_brush_tv case puts this one back.
		mTuyaBrushAdapter = new TuyaBrushAdapter();
		mTuyaBrushAdapter.setSource(mBrushOptionEntitys);
		mBrushHorListview = (GridView) findViewById(R.id.draw_tuya_brush_option_hlv);
		mBrushHorListview.setAdapter(mTuyaBrushAdapter);
		mBrushHorListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Log.i(TAG, "kbg, column, onItemClick, position:" + position + ", id:" + id);
				// Single selection: only the tapped position is flagged, then the grid redraws
				// from the flags.
				for (int i = 0; i < mBrushOptionEntitys.size(); i++) {
					if (i == position) {
						mBrushOptionEntitys.get(i).isSelected = true;
					} else {
						mBrushOptionEntitys.get(i).isSelected = false;
					}
				}
				mTuyaBrushAdapter.notifyDataSetChanged();
				// The width comes from the tapped entity; position 2, for example, gives 40 from
				// mBrushResources.
				mTuyaView.setBrushWidth(mBrushOptionEntitys.get(position).width);// 设置画笔宽度
				mTuyaView.disableFirstPic();
				resetAllView();
			}
		});
		mTuyaBrushColorAdapter = new TuyaBrushColorAdapter();
		mTuyaBrushColorAdapter.setSource(mBrushColorsEntitys);
		mBrushColorHorListview = (GridView) findViewById(R.id.draw_tuya_brush_color_option_hlv);
		mBrushColorHorListview.setAdapter(mTuyaBrushColorAdapter);
		mBrushColorHorListview
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Log.i(TAG, "kbg, column, onItemClick, position:" + position + ", id:" + id);
						
						// Clearing the Xfermode means strokes after a colour choice paint with no
						// transfer mode, whatever mode was set on the paint before.
						mPaint.setXfermode(null);
						for (int i = 0; i < mBrushColorsEntitys.size(); i++) {
							if (i == position) {
								mBrushColorsEntitys.get(i).isSelected = true;
							} else {
								mBrushColorsEntitys.get(i).isSelected = false;
							}
						}
						mTuyaBrushColorAdapter.notifyDataSetChanged();
						// The colour is the packed int from mBrushColorResources; position 0, for
						// example, passes -16777216.
						mTuyaView.setBrushColor(mBrushColorsEntitys
								.get(position).color);
						mTuyaView.disableFirstPic();
						resetAllView();
					}
				});

		mTuyaDrawPicAdapter = new TuyaDrawPicAdapter();
		// The sticker grid is bound to mDrawPicOptionEntitys itself, so the category listener can
		// refill that list and call notifyDataSetChanged without setting a new source.
		mTuyaDrawPicAdapter.setSource(mDrawPicOptionEntitys);

		mDrawPicHorListview = (GridView) findViewById(R.id.draw_tuya_draw_pic_option_hlv);
		mDrawPicHorListview.setAdapter(mTuyaDrawPicAdapter);
		mDrawPicHorListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Log.i(TAG, "kbg, draw pic, onItemClick, position:" + position + ", id:" + id);
				for (int i = 0; i < mDrawPicOptionEntitys.size(); i++) {
					if (i == position) {
						mDrawPicOptionEntitys.get(i).isSelected = true;
					} else {
						mDrawPicOptionEntitys.get(i).isSelected = false;
					}
				}
				mTuyaDrawPicAdapter.notifyDataSetChanged();
				mTuyaView.setDrawPicResId(mDrawPicOptionEntitys.get(position).picResource);
				mTuyaView.disableFirstPic();
				resetAllView();
			}
		});
		
		
		mTieTuClassifyHorListview = (GridView) findViewById(R.id.tietu_classify_hlv);
		mTieTuClassifyHorListview.setAdapter(mTieTuClassifyAdapter);
		mTieTuClassifyHorListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Log.i(TAG, "kbg, draw pic classify, onItemClick, position:" + position + ", id:" + id);
				
				// All category flags are cleared and then the tapped one set, the same
				// single-selection pattern as the other grids.
				for (int i = 0; i < mTieTuClassifyEntitys.size(); i++) {
					mTieTuClassifyEntitys.get(i).isSelected = false;
				}
				mTieTuClassifyEntitys.get(position).isSelected = true;
				mTieTuClassifyAdapter.notifyDataSetChanged();
				
				// The displayed list is emptied and refilled from the chosen category; since the
				// lists share entity objects, each category keeps its own selected sticker.
				mDrawPicOptionEntitys.clear();
				switch (position) {
				case 0:
					mDrawPicOptionEntitys.addAll(mDrawPicOptionBiaoQingEntitys);
					break;
				case 1:
					mDrawPicOptionEntitys.addAll(mDrawPicOptionKaTongEntitys);
					break;
				case 2:
					mDrawPicOptionEntitys.addAll(mDrawPicOptionDongWuEntitys);
					break;
				case 3:
					mDrawPicOptionEntitys.addAll(mDrawPicOptionWanJuEntitys);
					break;
				}
				mTuyaDrawPicAdapter.notifyDataSetChanged();
				
				// Message 0 makes mHandler scroll the sticker grid back to its first item after
				// the refill.
				mHandler.sendEmptyMessage(0);
			}
		});
		
		mBrushClassifyHorListview = (GridView) findViewById(R.id.brush_classify_hlv);
		mBrushClassifyHorListview.setAdapter(mBrushClassifyAdapter);
		mBrushClassifyHorListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Log.i(TAG, "kbg, draw pic brush classify, onItemClick, position:" + position + ", id:" + id);
				
				for (int i = 0; i < mBrushClassifyEntitys.size(); i++) {
					mBrushClassifyEntitys.get(i).isSelected = false;
				}
				mBrushClassifyEntitys.get(position).isSelected = true;
				mBrushClassifyAdapter.notifyDataSetChanged();
				
				// Tab 0 shows the shape grid and hides the colour grid; tab 1 shows the colour
				// grid and makes the shape grid INVISIBLE rather than GONE, so the shape grid
				// still takes up its space in the layout.
				switch (position) {
				case 0:
					mBrushColorHorListview.setVisibility(View.GONE);
					mBrushHorListview.setVisibility(View.VISIBLE);
					break;
				case 1:
					mBrushColorHorListview.setVisibility(View.VISIBLE);
					mBrushHorListview.setVisibility(View.INVISIBLE);
					break;
				}
			}
		});
		
		// 初始化引导1
		mGuide1TagTv = (TextView) findViewById(R.id.guide_1_tag_tv);
		// Guide 1 appears only when getQianDaoTuyaGuide returns 0, and saveQianDaoTuyaGuide is
		// called at once, before the overlay is shown.
		int guide_1 = SharedPrefer.getQianDaoTuyaGuide("1");
		if (guide_1 == 0) {
			SharedPrefer.saveQianDaoTuyaGuide("1");
			final RelativeLayout mGuide_1_Rl = (RelativeLayout) findViewById(R.id.guide_1_rl);
			mGuide_1_Rl.setVisibility(View.VISIBLE);
			// Setting even a null listener makes the overlay clickable, so taps on it are consumed
			// instead of reaching the views below.
			mGuide_1_Rl.setOnClickListener(null);
			ImageView guide_1_i_know_iv = (ImageView) findViewById(R.id.guide_1_i_know_iv);
			guide_1_i_know_iv.setOnClickListener(new View.OnClickListener() {		
				@Override
				public void onClick(View v) {
					mGuide_1_Rl.setVisibility(View.GONE);
					// Closing guide 1 goes straight to the photo chooser and then stops any guide
					// speech.
					handleUploadAvatarBtn();
					stopTTS();
				}
			});
			playStringByTTS("小HIGH带你玩转语音签到小功能，点击选择照片，选一张能代表你签到足迹的照片");
		}

		// Voice views, encoder and recorder are set up last, once the views above are bound.
		initVoiceView();
	}

	/**
	 * Reads the task and date IDs from the intent, then initialises data, speech and views in the
	 * order initTuyaView needs. The SoundPool allows 10 streams; the coin sound loaded here is
	 * later played by ID 1, which relies on it being the first sample loaded into this pool.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_draw_tuya);

		mInputTaskId = getIntent().getStringExtra("taskId");
		mInputDateId = getIntent().getStringExtra("dateId");
		initOptionResources(); // 初始化数据源
		initTts(); // 初始化语音合成Tts
		initTuyaView();

		mImageLoader = ImageLoader.getInstance();

		// createTuyaDir runs after initTuyaView, but initVoiceView inside it has already made the
		// app directory through createVoiceDir.
		createTuyaDir();
		mJinBiSoundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
		mJinBiSoundPool.load(YuErApplication.getContext(), R.raw.jinbi, 1);
	}

	private ImageView mQianDaoVoiceIv;

	/**
	 * Hides all five option grids and unselects the brush and sticker buttons; the canvas touch
	 * listener and the brush, colour and sticker clicks call it, so choosing an option closes its
	 * panel.
	 */
	private void resetAllView() {
		mSelectBrush.setSelected(false);
		mSelectTietu.setSelected(false);
		mBrushHorListview.setVisibility(View.GONE);
		mBrushColorHorListview.setVisibility(View.GONE);
		mDrawPicHorListview.setVisibility(View.GONE);
		mTieTuClassifyHorListview.setVisibility(View.GONE);
		mBrushClassifyHorListview.setVisibility(View.GONE);
	}

	/**
	 * Returns true when nothing has been drawn yet: TuyaView reports no saved drawing steps and no
	 * house background. A null mTuyaView makes it return false.
	 */
	private boolean isHaveDrawTuya() {
		if (mTuyaView != null && mTuyaView.getSaveDrawSizes() <= 0
				&& !mTuyaView.isSetBgFromHouse()) { // 未涂鸦，也未设置涂鸦屋背景
			return true;
		}
		return false;
	}

	/**
	 * Dispatches the toolbar buttons; the panel cases set the visibility of the option grids
	 * themselves and record the choice in mCurrentOption.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回上一个界面
		case R.id.back_iv: {
			returnToLastActivity();
			break;
		}
		// 发送涂鸦
		case R.id.send_tuya_tv: {
			Log.e(TAG, "kbg, send tuya");
			// An empty canvas and then a missing photo each stop publishing with a toast, checked
			// in that order.
			if (isHaveDrawTuya()) {
				Toast.makeText(this, "随便涂两笔写下心情吧", Toast.LENGTH_SHORT)
						.show();
				return;
			}
			if (mCropTouXiangFile == null) {
				Toast.makeText(this, "选个照片贴贴吧", Toast.LENGTH_SHORT).show();
				return;
			}
			AlertDialog sendTuyaAlertDialog = new AlertDialog.Builder(this)
					.setMessage("是否发布图片？")
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0,
										int arg1) {
								}
							})
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0,
										int arg1) {
									// Publishing saves the canvas to mSaveFile and then requests
									// the token. The HTTP callbacks come back on this thread after
									// this handler returns, by which time mProgressDialog below
									// has been assigned, so their dismiss calls find a dialog.
									mSaveFile = mTuyaView.saveImage();
									getQiniuTokenFromServer();
									mProgressDialog = ProgressDialog.show(
											DrawTuyaActivity.this, null,
											"正在发布图片中...");
								}
							}).create();
			sendTuyaAlertDialog.show();
			break;
		}
		case R.id.tuya_voice_iv: {
			// Toggles the record button; stopRecorder and guide 2 also change its visibility.
			if (mQianDaoVoiceIv.getVisibility() == View.VISIBLE) {
				mQianDaoVoiceIv.setVisibility(View.GONE);
			} else {
				mQianDaoVoiceIv.setVisibility(View.VISIBLE);
			}
			break;
		}
		// 清除上一步操作
		case R.id.tuya_clear_last_iv: {
			Log.e(TAG, "kbg, clear last");
			mTuyaView.undo();
			break;
		}
		case R.id.tuya_rubber_iv: {// 橡皮擦
			Log.e(TAG, "kbg, rubber");
			mTuyaView.setRubberClear();
			break;
		}
		// 所有操作重置
		case R.id.tuya_reset_iv: {
			Log.e(TAG, "kbg, reset");
			// Reset asks for confirmation only when TuyaView reports saved drawing steps; with
			// none it returns at once.
			if (mTuyaView != null && mTuyaView.getSaveDrawSizes() <= 0) {
				return;
			}
			AlertDialog clearAllAlertDialog = new AlertDialog.Builder(this)
					.setMessage("是否清除所有操作？")
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0,
										int arg1) {
								}
							})
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0,
										int arg1) {
									mTuyaView.clearAllImage();
								}
							}).create();
			clearAllAlertDialog.show();
			break;
		}
		// The sticker panel shows both the sticker grid and the category row, then scrolls the
		// stickers back to the start.
		case R.id.select_tietu_tv: {
			mSelectBrush.setSelected(false);
			mSelectTietu.setSelected(true);
			mBrushHorListview.setVisibility(View.GONE);
			mBrushColorHorListview.setVisibility(View.GONE);
			mDrawPicHorListview.setVisibility(View.VISIBLE);
			mTieTuClassifyHorListview.setVisibility(View.VISIBLE);  
			mBrushClassifyHorListview.setVisibility(View.GONE);
			mCurrentOption = OptionClassify.TieTu;
			mDrawPicHorListview.setSelection(0);
			break;
		}
		case R.id.select_bg_tv: {
			mSelectBrush.setSelected(false);
			mSelectTietu.setSelected(false);
			mBrushHorListview.setVisibility(View.GONE);
			mBrushColorHorListview.setVisibility(View.GONE);
			mDrawPicHorListview.setVisibility(View.GONE);
			mTieTuClassifyHorListview.setVisibility(View.GONE);
			mBrushClassifyHorListview.setVisibility(View.GONE);
			mCurrentOption = OptionClassify.Background;
			// Choosing a background opens the album or camera chooser; the picked photo is cropped
			// and then placed by handleCrop.
			handleUploadAvatarBtn();
			break;
		}
		case R.id.select_color_tv: {// 输入文字
			// The brush grid is pointed at the colour adapter while the panels stay hidden; the
			// text input screen then opens with the current text, font, size and colour, and its
			// result comes back under FLAG_TUYA_INPUT_TEXT.
			mBrushHorListview.setAdapter(mTuyaBrushColorAdapter);
			
			mSelectBrush.setSelected(false);
			mSelectTietu.setSelected(false);
			mBrushHorListview.setVisibility(View.GONE);
			mDrawPicHorListview.setVisibility(View.GONE);
			mTieTuClassifyHorListview.setVisibility(View.GONE);
			mBrushClassifyHorListview.setVisibility(View.GONE);
			mCurrentOption = OptionClassify.BrushColor;
			mBrushColorHorListview.setSelection(0);
			
			Intent intent1 = new Intent();
			intent1.setClass(DrawTuyaActivity.this, TuyaInputTextActivity.class);
			intent1.putExtra("inputText", mInputFontText);
			intent1.putExtra("inputFontType", mInputFontType);
			intent1.putExtra("inputFontSize", mInputFontSize);
			intent1.putExtra("inputFontColor", mInputFontColor);
			startActivityForResult(intent1, FLAG_TUYA_INPUT_TEXT);
			break;
		}
		case R.id.select_tuya_house_tv: {// 选择涂鸦屋
			mSelectBrush.setSelected(false);
			mSelectTietu.setSelected(false);
			mBrushHorListview.setVisibility(View.GONE);
			mBrushColorHorListview.setVisibility(View.GONE);
			mDrawPicHorListview.setVisibility(View.GONE);
			mTieTuClassifyHorListview.setVisibility(View.GONE);  
			mBrushClassifyHorListview.setVisibility(View.GONE);
			// The house picker's result comes back under FLAG_TUYA_HOUSE as an image URL in the
			// tuyaPicUrl extra.
			mCurrentOption = OptionClassify.TuyaHouse;
			Intent intent1 = new Intent();
			intent1.setClass(DrawTuyaActivity.this, TuyaHouseActivity.class);
			startActivityForResult(intent1, FLAG_TUYA_HOUSE);

			break;
		}
		case R.id.select_brush_tv: {// 选择笔形
			
			// Opening the brush panel always resets the tab row to its first tab, so the shape
			// grid is the one shown.
			for (int i = 0; i < mBrushClassifyObject.length; i++) {
				if (i == 0) {
					mBrushClassifyEntitys.get(i).isSelected = true;
				} else {
					mBrushClassifyEntitys.get(i).isSelected = false;
				}
			}
			mBrushClassifyAdapter.notifyDataSetChanged();
			
			// The colour case may have left the colour adapter on this grid, so the brush adapter
			// is put back before the grid is shown.
			mBrushHorListview.setAdapter(mTuyaBrushAdapter);
			
			mSelectBrush.setSelected(true);
			mSelectTietu.setSelected(false);
			mBrushHorListview.setVisibility(View.VISIBLE);
			mBrushColorHorListview.setVisibility(View.GONE);
			mDrawPicHorListview.setVisibility(View.GONE);
			mTieTuClassifyHorListview.setVisibility(View.GONE);  
			mBrushClassifyHorListview.setVisibility(View.VISIBLE);
			mCurrentOption = OptionClassify.Brush;
			mBrushHorListview.setSelection(0);
			
			break;
		}
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The blink runnable is first posted on mMyHandler but reposts itself on mHandler, so it
		// is removed from both.
		mMyHandler.removeCallbacks(mChangeMarkVoiceRunnable);
		mHandler.removeCallbacks(mChangeMarkVoiceRunnable);
		// A recording still running ends here: its countdown would stop the released recorder,
		// and its writer thread would read from it without end.
		stopVoiceTime();
		mIsRecording = false;
		// Both were created in initVoiceView, which initTuyaView always calls, so they exist here,
		// unlike mMediaPlayer, which exists only while a recording is loaded for playback.
		mRecorder.release();
		mMp3Encoder.destroyEncoder();
		if (mMediaPlayer != null) {
			mMediaPlayer.stop();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		// Speech is stopped before the synthesizer is destroyed.
		mTts.stopSpeaking();
		mTts.destroy();
		System.gc();
	}

	private void badNet() {
	}

	/**
	 * The back key takes the same path as the on-screen back button.
	 */
	@Override
	public void onBackPressed() {
		Log.e(TAG, "kbg, onBackPressed");
		returnToLastActivity();
	}

	/**
	 * An empty canvas closes at once; anything drawn, or a house background set, asks for
	 * confirmation before discarding it.
	 */
	private void returnToLastActivity() {
		if (isHaveDrawTuya()) {
			finish();
		} else {
			AlertDialog backAlertDialog = new AlertDialog.Builder(this)
					.setMessage("放弃当前发送图片？")
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0,
										int arg1) {
								}
							})
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0,
										int arg1) {
									finish();
								}
							}).create();
			backAlertDialog.show();
		}
	}

	/**
	 * First step of publishing: posts requestData with type 1 to appInit/uploadToken with a 10
	 * second timeout. Result 100 stores the uploadToken in the shared Authorizer and starts the
	 * image upload; a failure or any other result dismisses the progress dialog and ends the
	 * chain.
	 */
	private void getQiniuTokenFromServer() {

		Log.i(TAG, "kbg, getQiniuTokenFromServer");
		try {
			// 添加Post 参数
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("type", 1);
			// 添加参数对
			RequestParams params = new RequestParams();
			params.put("requestData", jsonObject.toString());
			AsyncHttpClient client = new AsyncHttpClient();
			client.setTimeout(10 * 1000);
			String url = Constants.URL + "appInit/uploadToken";
			client.post(url, params, new JsonHttpResponseHandler() {
				// Both onFailure overloads do the same thing; which one runs depends on whether
				// the error body parsed as JSON.
				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, JSONObject errorResponse) {
					super.onFailure(statusCode, headers, throwable,
							errorResponse);
					Log.i(TAG, "kbg, onFailure");
					mProgressDialog.dismiss();
					badNet();
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {
					super.onFailure(statusCode, headers, responseString,
							throwable);
					Log.i(TAG, "kbg, onFailure");
					mProgressDialog.dismiss();
					badNet();
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					// Only result 100 continues to the upload. Any other result dismisses the
					// progress dialog.
					if (response.optInt("result") == 100) {
						mQiniuToken = response.optString("uploadToken");
						mQiniuAuth.setUploadToken(mQiniuToken);
						uploadTuyaFileToQiniu();
					} else {
						mProgressDialog.dismiss();
					}
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Uploads mSaveFile with its file name as the key. On success it keeps the returned key and
	 * goes on to the voice upload when a recording was confirmed, otherwise straight to
	 * sendDataToServer. uploading is cleared before that call because uploadVoiceFileToQiniu does
	 * nothing while the flag is set.
	 */
	private void uploadTuyaFileToQiniu() {
		if (!uploading) {
			uploading = true;
			PutExtra extra = new PutExtra();
			IO.putFile(mQiniuAuth, // 认证
					mSaveFile.getName(), // 上传后的key（文件名）
					mSaveFile, // 要上传的文件
					extra, // 一些可选参数
					new CallBack() {
						@Override
						public void onProcess(long current, long total) {
						}

						@Override
						public void onSuccess(UploadCallRet ret) {
							uploading = false;
							String key = ret.getKey();
							mTuyaKey = key;
							// A confirmed recording is recognised by a non-empty path; cancelling
							// before any confirm leaves it null.
							if (mVoicePathToSendServer != null && mVoicePathToSendServer.length() > 0) {
								uploadVoiceFileToQiniu();
							} else {
								sendDataToServer();
							}
						}

						@Override
						public void onFailure(CallRet ret) {
							uploading = false;
							mProgressDialog.dismiss();
							badNet();
						}
					});
		}
	}

	/**
	 * Second upload, of the confirmed MP3 under its file name; its key becomes mVoiceKey and the
	 * chain ends in sendDataToServer. On failure the dialog is dismissed and no server request is
	 * made.
	 */
	private void uploadVoiceFileToQiniu() {
		if (!uploading) {
			uploading = true;
			PutExtra extra = new PutExtra();
			// The confirmed recording is uploaded, not a later one still waiting to be confirmed.
			File touxiangFile = new File(mVoicePathToSendServer);
			IO.putFile(mQiniuAuth, // 认证
					touxiangFile.getName(), // 上传后的key（文件名）
					touxiangFile, // 要上传的文件
					extra, // 一些可选参数
					new CallBack() {
						@Override
						public void onProcess(long current, long total) {
						}

						@Override
						public void onSuccess(UploadCallRet ret) {
							uploading = false;
							String key = ret.getKey();
							mVoiceKey = key;
							sendDataToServer();
						}

						@Override
						public void onFailure(CallRet ret) {
							uploading = false;
							mProgressDialog.dismiss();
							badNet();
						}
					});
		}
	}

	/**
	 * Posts the user ID, task and date IDs and both upload keys to appBaby/taskInfo. A null
	 * mVoiceKey is not sent: org.json's put removes a key whose value is null, so the request then
	 * has no uri field.
	 */
	private void sendDataToServer() {
		Log.i(TAG, "kbg, sendDataToServer");
		try {
			// 添加Post 参数
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("userId", SharedPrefer.getUserId());
			jsonObject.put("taskId", mInputTaskId);
			jsonObject.put("dateId", mInputDateId);
			jsonObject.put("photoUri", mTuyaKey);
			jsonObject.put("uri", mVoiceKey);
			// 添加参数对
			RequestParams params = new RequestParams();
			params.put("requestData", jsonObject.toString());
			AsyncHttpClient client = new AsyncHttpClient();
			client.setTimeout(10 * 1000);
			String url = Constants.URL + "appBaby/taskInfo";
			client.post(url, params, new JsonHttpResponseHandler() {
				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, JSONObject errorResponse) {
					super.onFailure(statusCode, headers, throwable,
							errorResponse);
					Log.i(TAG, "kbg, onFailure");
					mProgressDialog.dismiss();
					badNet();
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {
					super.onFailure(statusCode, headers, responseString,
							throwable);
					Log.i(TAG, "kbg, onFailure");
					mProgressDialog.dismiss();
					badNet();
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					// The dialog is dismissed before the result code is inspected, so it closes
					// whatever the result.
					mProgressDialog.dismiss();
					// Result 100 hands RESULT_OK with result 100 back to the caller and finishes;
					// finish only schedules the close, so the lines after it still run.
					if (response.optInt("result") == 100) {
						Intent intent = new Intent();
						intent.putExtra("result", 100);
						DrawTuyaActivity.this.setResult(RESULT_OK, intent);
						DrawTuyaActivity.this.finish();

						// 清除涂鸦内存
						mTuyaView.clearMemory();
						
						// isCoin 1 brings a coin toast and sound: 20 and 30 each have their own
						// toast, and any other amount, say 15, goes to popGetJinbiToast(15).
						int isCoin = response.optInt("isCoin");
						if (isCoin == 1) {  // 1: 给金币
							int coinNum = response.optInt("coinNum");
							if (coinNum == 20) {
								SystemUtils.popGet20JinbiToast();
							} else if (coinNum == 30) {
								SystemUtils.popGet30JinbiToast();
							} else {
								SystemUtils.popGetJinbiToast(response.optInt("coinNum"));
							}
							// Sound ID 1 at full volume on both channels, priority 0, no loop and
							// normal rate.
							mJinBiSoundPool.play(
									1, 1.0f, 1.0f, 0, 0, 1.0f);// 金币音效
						}
					} else if (response.optInt("result") == 103) {
						// Result 103 shows the server's errorMessage; any other result only closes
						// the dialog.
						String errMsg = response.optString("errorMessage");
						Toast.makeText(DrawTuyaActivity.this, errMsg,
								Toast.LENGTH_SHORT).show();
					}
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 判断sdcard是否被挂载
	 */
	private boolean ExistSDCard() {
		// Only the MEDIA_MOUNTED state counts; storage mounted read-only reports a different state
		// and gives false.
		if (Environment.MEDIA_MOUNTED.equals(
				Environment.getExternalStorageState())) {
			return true;
		} else
			return false;
	}

	/**
	 * A field rather than a local so the button listeners can dismiss the dialog after starting
	 * their activity.
	 */
	private AlertDialog alertDialog = null;

	/**
	 * Shows a chooser with album and camera buttons. show() comes before setContentView on the
	 * window because the dialog builds its own layout when first shown, and the custom layout has
	 * to replace it afterwards; the buttons are then looked up through the window.
	 */
	private void handleUploadAvatarBtn() {
		alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.show();
		alertDialog.getWindow().setContentView(R.layout.qiandao_select_pic_view);
		alertDialog.getWindow()
				.findViewById(R.id.select_album_tv)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// ACTION_PICK on the external images table returns the chosen image's URI
						// in the result data, read under FLAG_IMAGE_PICK.
						Intent intent = new Intent(Intent.ACTION_PICK, null);
						intent.setDataAndType(
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
								"image/*");
						startActivityForResult(intent, FLAG_IMAGE_PICK);
						alertDialog.dismiss();
					}
				});
		alertDialog.getWindow().findViewById(R.id.paizhao_tv)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);
						// With storage mounted the camera writes the photo to tuya_temp.jpg in the
						// app directory; onActivityResult reads that same path, so the two paths
						// must stay the same.
						if (ExistSDCard()) {// 如果没有SD卡就不保存
							File tempFile = new File(Constants.SaveAppFilePath
									+ "tuya_temp.jpg");
							Uri uri = Uri.fromFile(tempFile);
							intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
						}
						startActivityForResult(intent, FLAG_IMAGE_CAPTURE);
						alertDialog.dismiss();
					}
				});
	}

	/**
	 * 裁剪功能
	 * 
	 * @param uri
	 */
	private void cropImageUri(Uri uri) {
		// The source URI is kept as a fallback for handleCrop when the crop result has no output
		// URI.
		mCropUri = uri;
		// Output goes to one of nine cache files, cropped0 to cropped8, picked at random.
		int rnum = new Random().nextInt(9);
		Uri outputUri = Uri.fromFile(new File(getCacheDir(), "cropped" + rnum));
		int width720 = SystemUtils.getScreenWidth(this);
		// The maximum crop size scales 100 pixels on a 720-pixel-wide screen to the device width:
		// 1080 gives 1080 * 100 / 720 = 150, so the square crop is at most 150 by 150.
		int width200 = width720 * 100 / 720;
		new Crop(uri).output(outputUri).asSquare().withMaxSize(width200,
				width200).start(this);
	}

	/**
	 * Request codes for the activities started here; onActivityResult also handles
	 * Crop.REQUEST_CROP, and every code must differ from the others.
	 */
	private final int FLAG_IMAGE_PICK = 0x000000aa;
	private final int FLAG_IMAGE_CAPTURE = 0x000000bb;
	private final int FLAG_TUYA_HOUSE = 0x000000dd;
	private final int FLAG_TUYA_INPUT_TEXT = 0x00000001;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Each request code is tested in its own if rather than an else chain, so as long as the
		// codes differ at most one branch handles a result.
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == FLAG_TUYA_HOUSE) { // 选择涂鸦屋背景
			// Only a null intent stops this branch; resultCode is not checked.
			if (data == null) {
				return;
			}
			String tuyaPicUrl = data.getStringExtra("tuyaPicUrl");
			// The house image loads asynchronously; the bitmap reaches TuyaView only when loading
			// completes, and a failure is just logged.
			mImageLoader.loadImage(tuyaPicUrl, new SimpleImageLoadingListener(){
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					Log.e(TAG, "kbg, onLoadingStarted");
				}

				@Override
				public void onLoadingFailed(String imageUri, View view,
						FailReason failReason) {
					Log.e(TAG, "kbg, onLoadingFailed");
				}

				@Override
				public void onLoadingComplete(String imageUri, View view,
						Bitmap loadedImage) {
					Log.e(TAG, "kbg, onLoadingComplete");
					mTuyaView.setTuyaHouse(loadedImage);
					mTuyaView.disableFirstPic();
				}
			});
		}
		// The camera branch needs RESULT_OK; without mounted storage no temp file was requested,
		// so it reports that no card was found.
		if (requestCode == FLAG_IMAGE_CAPTURE && resultCode == RESULT_OK) { // 拍照
			if (ExistSDCard()) {// 如果有SD卡保存图片
				File temp = new File(Constants.SaveAppFilePath
						+ "tuya_temp.jpg");
				cropImageUri(Uri.fromFile(temp));
			} else {
				Toast.makeText(this, "未找到存储卡，无法存储照片！",
						Toast.LENGTH_SHORT).show();
			}
		}
		if (requestCode == FLAG_IMAGE_PICK) { // 选择相册
			Log.e(TAG, "kbg, onActivityResult, from album");
			// A cancelled pick returns no data, so nothing is cropped.
			if (data != null) {
				Uri uri = data.getData();
				cropImageUri(uri);
			}
		}
		if (requestCode == Crop.REQUEST_CROP) { // 根据剪切结果
			handleCrop(resultCode, data);
		}

		if (requestCode == FLAG_TUYA_INPUT_TEXT) { // 设置文字
			Log.e(TAG, "kbg, onActivityResult, input text");
			// Text settings come back as the string extras font, content and fontSize, plus an int
			// fontColor that defaults to black.
			if (data != null && data.getExtras() != null) {
				Log.e(TAG, "kbg, onActivityResult, font:"
						+ data.getStringExtra("font"));
				Log.e(TAG, "kbg, onActivityResult, content:"
						+ data.getStringExtra("content"));

				mInputFontText = data.getStringExtra("content");
				Toast.makeText(this, "触摸屏幕，直接将文字贴在画板上",
						Toast.LENGTH_LONG).show();

				mInputFontType = data.getStringExtra("font");
				mInputFontColor = data.getIntExtra("fontColor",
						Color.BLACK);
				// Only the exact label 默认字体 selects the default typeface and any other font uses
				// mHuaWenXingKaiTF; likewise 小字体 gives size 50 and anything else 70.
				if (mInputFontType.equals("默认字体")) {
					mTextPaint.setTypeface(Typeface.DEFAULT);
				} else {
					mTextPaint.setTypeface(mHuaWenXingKaiTF);
				}
				mInputFontSize = data.getStringExtra("fontSize");
				if (mInputFontSize.equals("小字体")) {
					mTextPaint.setTextSize(50);
				} else {
					mTextPaint.setTextSize(70);
				}
				mTextPaint.setColor(mInputFontColor);
				mTuyaView.setDrawText(data.getStringExtra("content"));
			}
		}
	}

	/**
	 * 处理裁剪结果
	 * 
	 * @param resultCode
	 * @param result
	 */
	private void handleCrop(int resultCode, Intent result) {
		if (resultCode == RESULT_OK) {
			// When the crop result carries no output URI, the uncropped source kept by
			// cropImageUri is used instead.
			mDrawPicUri = Crop.getOutput(result);
			if (mDrawPicUri == null) {
				mDrawPicUri = mCropUri;
			}
			int widthPixels = SystemUtils.getScreenWidth(this);
			// The photo is placed as a square of 500 pixels per 720 of screen width: a 1080-pixel
			// screen gives 1080 * 500 / 720 = 750 by 750.
			int drawPicWidth = widthPixels * 500 / 720;
			int drawPicHeight = widthPixels * 500 / 720;
			// Publishing checks this file, so a null return keeps the send button showing the
			// pick-a-photo toast.
			mCropTouXiangFile = mTuyaView.setDrawPicLocalUri(mDrawPicUri,
					drawPicWidth, drawPicHeight);
			int guide_2 = SharedPrefer.getQianDaoTuyaGuide("2");
			if (guide_2 == 0) {
				SharedPrefer.saveQianDaoTuyaGuide("2");
				final RelativeLayout mGuide_2_Rl = (RelativeLayout) findViewById(R.id.guide_2_rl);
				mGuide_2_Rl.setVisibility(View.VISIBLE);
				mGuide_2_Rl.setOnClickListener(null);
				ImageView guide_2_i_know_iv = (ImageView) findViewById(R.id.guide_2_i_know_iv);
				guide_2_i_know_iv.setOnClickListener(new View.OnClickListener() {		
					@Override
					public void onClick(View v) {
						mGuide_2_Rl.setVisibility(View.GONE);
						// Closing guide 2 also makes the record button visible.
						mQianDaoVoiceIv.setVisibility(View.VISIBLE);// 补上语音按钮
						playStringByTTS("别害羞，大声说话吧，按住话筒开始录音，松开停止录音");
					}
				});
				CircleImageView mCiv = (CircleImageView) findViewById(R.id.guide_2_touxiang_iv);
				mCiv.setImageURI(mDrawPicUri);
				playStringByTTS("这张照片真棒，接下来点击录音按钮，你可以用家乡话说说今天心情或者索性唱段小曲，小HIGH很期待哦");
			}
		} else if (resultCode == Crop.RESULT_ERROR) {
			// Crop.RESULT_ERROR shows the crop error's message; a cancelled crop does nothing.
			Toast.makeText(this, Crop.getError(result).getMessage(),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Blinks the voice marker by swapping its image between two drawables every TIME ms, 500 by
	 * default, using the view's tag to know which image is showing.
	 */
	private Runnable mChangeMarkVoiceRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				// The runnable reschedules itself before doing its work, so it keeps toggling
				// every TIME ms until onDestroy removes it, even if the tag read below
				// throws.
				mHandler.postDelayed(this, TIME);
				int tag = (Integer) mMarkVoiceIv.getTag();
				if (tag == R.drawable.qiandao_mark_voice) {
					mMarkVoiceIv.setImageResource(R.drawable.qiandao_mark_voice_1);
					mMarkVoiceIv.setTag(R.drawable.qiandao_mark_voice_1);
				} else if (tag == R.drawable.qiandao_mark_voice_1) {
					mMarkVoiceIv.setImageResource(R.drawable.qiandao_mark_voice);
					mMarkVoiceIv.setTag(R.drawable.qiandao_mark_voice);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * UI-thread handler: message 0 scrolls the sticker grid to its start, and message 1 opens the
	 * text input screen with the current text, font and size but no inputFontColor extra.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0: {
				mDrawPicHorListview.setSelection(0);
				break;
			}
			case 1: {
				Intent intent6 = new Intent();
				intent6.setClass(DrawTuyaActivity.this, TuyaInputTextActivity.class);
				intent6.putExtra("inputText", mInputFontText);
				intent6.putExtra("inputFontType", mInputFontType);
				intent6.putExtra("inputFontSize", mInputFontSize);
				startActivityForResult(intent6, FLAG_TUYA_INPUT_TEXT);
				break;
			}
			default:
				break;
			}
		}
	};
	private TextView mCancelVoiceTv;
	private TextView mConfirmVoiceTv;
	private ImageView mMarkVoiceIv;
	/**
	 * Blink interval in milliseconds for mChangeMarkVoiceRunnable.
	 */
	private int TIME = 500;
	private int flag = 1;
	private TextView mLocalVoiceTimeTv, mLocalVoiceLeftTimeTv;
	private ImageView mPlayLocalVoice;
	private MP3Encoder mMp3Encoder;

	/**
	 * Holds one read of 16-bit samples; sized in initRecorder and reused by every read in the
	 * writer thread.
	 */
	private short[] mBuffer;// 录音buffer

	/**
	 * mVoiceLoadingPop shows while the record button is held; mConfirmVoiceDialogRl asks whether
	 * to keep or discard a finished recording.
	 */
	private RelativeLayout mVoiceLoadingPop, mConfirmVoiceDialogRl; // 加载pop,确认发送pop

	private ImageView mVoiceVolumeIv; // 声音音量大小

	private AudioRecord mRecorder;// 录音

	class TouchListener implements View.OnClickListener,
			View.OnTouchListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			default:
				break;
			}
		}

		/**
		 * Press starts recording and release stops it. Returning true for every event is required:
		 * a touch listener that returns false on ACTION_DOWN does not receive the later ACTION_UP.
		 */
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (v.getId()) {
			case R.id.qiandao_voice_iv:
				if (event.getAction() == MotionEvent.ACTION_DOWN) {// 按住事件发生后执行代码的区域
					Log.e(TAG, "kbg, down event");
					mVoiceLoadingPop.setVisibility(View.VISIBLE);
					// Guide speech and any recording being played are stopped before capture
					// starts.
					stopTTS();
					if (isPlayingVoice) {
						stopLocalMP3();
					}
					startRecorder();
				}
				if (event.getAction() == MotionEvent.ACTION_UP) {// 松开事件发生后执行代码的区域
					Log.e(TAG, "kbg, up event");
					mVoiceLoadingPop.setVisibility(View.GONE);
					stopRecorder();
				}
				break;
			default:
				break;
			}
			return true;
		}
	}

	/**
	 * Binds the voice views, starts the marker blink, and creates the encoder and recorder last,
	 * so both exist by the time the record button is pressed.
	 */
	private void initVoiceView() {
		createVoiceDir();
		mVoiceLoadingPop = (RelativeLayout) findViewById(R.id.rl_voice_loading);
		// 签到语音
		mLocalVoiceLeftTimeTv = (TextView) findViewById(R.id.send_voice_left_second_tv);
		mLocalVoiceTimeTv = (TextView) findViewById(R.id.local_voice_time_tv);
		mMarkVoiceIv = (ImageView) findViewById(R.id.mark_voice_iv);
		// The blink runnable reads this tag as an Integer; setting it here gives the toggle its
		// starting state.
		mMarkVoiceIv.setTag(R.drawable.qiandao_mark_voice);
		mMarkVoiceIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the marker plays the current recording unless one is already playing,
				// and shows the record button again.
				if (!isPlayingVoice) {
					playLocalMP3(mCurrentVoicePath);
				}
				mQianDaoVoiceIv.setVisibility(View.VISIBLE);
			}
		});
		// Blinking starts TIME ms after setup and continues until onDestroy removes the runnable.
		mMyHandler.postDelayed(mChangeMarkVoiceRunnable, TIME);

		mConfirmVoiceDialogRl = (RelativeLayout) findViewById(R.id.rl_send_voice_dialog_rl);

		mConfirmVoiceTv = (TextView) findViewById(R.id.confirm_voice_tv);
		mConfirmVoiceTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mMarkVoiceIv.setVisibility(View.VISIBLE);
				mConfirmVoiceDialogRl.setVisibility(View.GONE);
				// Confirming makes the just-encoded file the one that publishing uploads.
				mVoicePathToSendServer = mEncodedFile.getAbsolutePath();
				int guide_3 = SharedPrefer.getQianDaoTuyaGuide("3");
				if (guide_3 == 0) {
					SharedPrefer.saveQianDaoTuyaGuide("3");
					final RelativeLayout mGuide_3_Rl = (RelativeLayout) findViewById(R.id.guide_3_rl);
					mGuide_3_Rl.setVisibility(View.VISIBLE);
					// Guide 3 closes on a tap anywhere on its overlay, unlike guides 1 and 2,
					// which close through their own button.
					mGuide_3_Rl.setOnClickListener(new View.OnClickListener() {	
						@Override
						public void onClick(View v) {
							mGuide_3_Rl.setVisibility(View.GONE);
							stopTTS();
						}
					});
					CircleImageView mCiv = (CircleImageView) findViewById(R.id.guide_3_touxiang_iv);
					mCiv.setImageURI(mDrawPicUri);
					playStringByTTS("亲，你太有才了，你还可以贴贴图，写点字，让你成为今天最耀眼的签到明星。");
				}
				
			}
		});
		mCancelVoiceTv = (TextView) findViewById(R.id.cancel_voice_tv);
		mCancelVoiceTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancelling deletes the new MP3 and points playback back to the last confirmed
				// recording, which is null if none was confirmed.
				if (mEncodedFile.isFile() && mEncodedFile.exists()) {
					mEncodedFile.delete();
				}
				mCurrentVoicePath = mVoicePathToSendServer;
				mConfirmVoiceDialogRl.setVisibility(View.GONE);
			}
		});
		mPlayLocalVoice = (ImageView) findViewById(R.id.play_local_voice_iv);
		mPlayLocalVoice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isPlayingVoice) {
					playLocalMP3(mCurrentVoicePath);
				} else {
					stopLocalMP3();
				}
			}
		});
		mVoiceVolumeIv = (ImageView) findViewById(R.id.local_voice_volume_iv);

		initMP3Encoder();
		initRecorder();
	}

	/**
	 * Category row adapter: its count comes from mTieTuObject while labels and flags come from
	 * mTieTuClassifyEntitys, so both must have the same length, which initOptionResources ensures
	 * by building one from the other.
	 */
	private BaseAdapter mTieTuClassifyAdapter = new BaseAdapter() {
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View retval = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.draw_tuya_tietu_classify_item, null);
			TextView title = (TextView) retval.findViewById(R.id.column_title_tv);
			title.setText(mTieTuClassifyEntitys.get(position).content);
			if (mTieTuClassifyEntitys.get(position).isSelected) { // 选中
				retval.setBackgroundColor(-36723);
			} else {
				retval.setBackgroundColor(-45197);
			}
			return retval;
		}
		
		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		@Override
		public Object getItem(int position) {
			return null;
		}
		
		@Override
		public int getCount() {
			return mTieTuObject.length;
		}
	};
	private List<TieTuClassifyEntity> mTieTuClassifyEntitys = new ArrayList<TieTuClassifyEntity>();
	
	/**
	 * Same pattern for the brush tabs, counted from mBrushClassifyObject and drawn from
	 * mBrushClassifyEntitys.
	 */
	private BaseAdapter mBrushClassifyAdapter = new BaseAdapter() {
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View retval = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.draw_tuya_tietu_classify_item, null);
			TextView title = (TextView) retval.findViewById(R.id.column_title_tv);
			title.setText(mBrushClassifyEntitys.get(position).content);
			if (mBrushClassifyEntitys.get(position).isSelected) { // 选中
				retval.setBackgroundColor(-36723);
			} else {
				retval.setBackgroundColor(-45197);
			}
			return retval;
		}
		
		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		@Override
		public Object getItem(int position) {
			return null;
		}
		
		@Override
		public int getCount() {
			return mBrushClassifyObject.length;
		}
	};
	private List<TieTuClassifyEntity> mBrushClassifyEntitys = new ArrayList<TieTuClassifyEntity>();

	/**
	 * True from playLocalMP3 until stopLocalMP3; the play button switches between play and stop on
	 * it.
	 */
	private boolean isPlayingVoice = false;

	/**
	 * Starts as opaque black, the same value as the Color.BLACK fallback used when the text screen
	 * returns no colour.
	 */
	private int mInputFontColor = 0xFF000000;

	/**
	 * Handler for the recording: runs the countdown task and turns volume readings posted by the
	 * writer thread into icon updates.
	 */
	private Handler mMyHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case update_volume_img: {
				int signalEMA = ((Integer) msg.obj).intValue();
				updateVolumeDisplay(signalEMA);
				break;
			}
			default:
				break;
			}
		}
	};

	/**
	 * Resets the label to 10 seconds and schedules the first countdown tick one second later.
	 */
	private void startVoiceTime() {
		mLocalVoiceLeftTimeTv.setText("10秒");
		mMyHandler.postDelayed(mPollTask, 1000);
	}

	/**
	 * Cancels any pending tick and restores the 10 second budget for the next recording.
	 */
	private void stopVoiceTime() {
		mMyHandler.removeCallbacks(mPollTask);
		mVoiceTime = 10;
	}

	private int mVoiceTime = 10;
	/**
	 * Ticks once a second. From 10, the tenth tick shows 0 and reposts; the eleventh reaches -1,
	 * stops the recording as if the button were released, and does not repost, so one recording
	 * lasts at most about 11 seconds.
	 */
	private Runnable mPollTask = new Runnable() {
		@Override
		public void run() {
			mVoiceTime = mVoiceTime - 1;
			updateVoiceTimeDisplay();
			if (mVoiceTime < 0) {
				mVoiceLoadingPop.setVisibility(View.GONE);
				stopRecorder();
				mVoiceTime = 10;
			} else
				mMyHandler.postDelayed(mPollTask, 1000);
		}
	};

	private void updateVoiceTimeDisplay() {
		StringBuilder sb = new StringBuilder();
		sb.append(mVoiceTime);
		sb.append("秒");
		mLocalVoiceLeftTimeTv.setText(sb.toString());
	}

	/**
	 * Maps a volume reading to one of six icons. The bands are open intervals, so exactly 20, 50,
	 * 100, 130 or 160 match no branch and leave the icon as it was; 75 picks volume_2 and 200
	 * picks volume_5.
	 */
	private void updateVolumeDisplay(int signalEMA) {
		if (signalEMA < 20) {
			mVoiceVolumeIv.setImageResource(R.drawable.qiandao_micro_volume_0);
		} else if (signalEMA > 20 && signalEMA < 50) {
			mVoiceVolumeIv.setImageResource(R.drawable.qiandao_micro_volume_1);
		} else if (signalEMA > 50 && signalEMA < 100) {
			mVoiceVolumeIv.setImageResource(R.drawable.qiandao_micro_volume_2);
		} else if (signalEMA > 100 && signalEMA < 130) {
			mVoiceVolumeIv.setImageResource(R.drawable.qiandao_micro_volume_3);
		} else if (signalEMA > 130 && signalEMA < 160) {
			mVoiceVolumeIv.setImageResource(R.drawable.qiandao_micro_volume_4);
		} else if (signalEMA > 160) {
			mVoiceVolumeIv.setImageResource(R.drawable.qiandao_micro_volume_5);
		}
	}

	/**
	 * Exists only while a recording is loaded for playback; stopLocalMP3 releases it and sets it
	 * back to null.
	 */
	private MediaPlayer mMediaPlayer = null;

	/**
	 * Builds a player for the given path only when none exists, then prepares and starts it
	 * synchronously. Since stopLocalMP3 always discards the player, each new play starts fresh on
	 * the path passed in.
	 */
	private void playLocalMP3(String localMP3address) {
		isPlayingVoice = true;
		mPlayLocalVoice.setImageResource(R.drawable.qiandao_stop_local_voice);
		if (mMediaPlayer == null) {
			mMediaPlayer = new MediaPlayer();
			try {
				mMediaPlayer.setDataSource(localMP3address);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (java.io.IOException e) {
				e.printStackTrace();
			}
		}
		// When playback ends on its own, the player is released the same way as a manual stop, and
		// the play icon comes back.
		mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				stopLocalMP3();
			}
		});
		try {
			mMediaPlayer.prepare();
			mMediaPlayer.start();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (java.io.IOException e) {
			e.printStackTrace();
		}
	}

	private void stopLocalMP3() {
		isPlayingVoice = false;
		mPlayLocalVoice.setImageResource(R.drawable.qiandao_play_local_voice);
		if (mMediaPlayer != null) {
			mMediaPlayer.stop();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}

	/**
	 * Read by the writer thread to keep looping; startRecorder sets it before that thread starts,
	 * and stopRecorder and onDestroy clear it.
	 */
	private boolean mIsRecording = false;

	/**
	 * Starts the countdown, raises mIsRecording before the writer thread exists so its loop runs,
	 * starts capture, then streams PCM into a new raw file named after the user and the current
	 * second.
	 */
	private void startRecorder() {
		startVoiceTime();
		mIsRecording = true;
		mRecorder.startRecording();
		mRawFile = getFile("raw");
		startBufferedWrite(mRawFile);
	}

	/**
	 * Ends a recording, waits for the writer, encodes the raw file to MP3 and either rejects a
	 * clip under 2 KB or shows the keep-or-discard dialog; it does nothing unless the raw capture
	 * file exists.
	 */
	private void stopRecorder() {
		if (mRawFile.exists()) {
			flag = 1;
			// The length is read before stopVoiceTime resets mVoiceTime to 10: released at 7 it
			// shows 3', and an automatic stop at -1 shows 11'.
			mLocalVoiceTimeTv.setText("录制时长： " + (10 - mVoiceTime) + "\'");
			stopVoiceTime();
			// Clearing the flag ends the writer loop; the raw file is encoded once the writer has
			// flushed and closed it.
			mIsRecording = false;
			mRecorder.stop();
			try {
				// join waits for the writer thread to leave its loop and close the file before the
				// encoder reads it; the UI thread blocks until then.
				mWriteThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			mEncodedFile = getFile("mp3");
			// The encoder signals success with 0; any other result skips the size check and the
			// dialog, and only the raw file is deleted.
			int result = mMp3Encoder.encodeFile(mRawFile.getAbsolutePath(),
					mEncodedFile.getAbsolutePath());
			if (result == 0) {
				// Size is whole kilobytes by integer division, so anything under 2048 bytes is too
				// short: 2047 / 1024 = 1. At the 8 kbps in BITRATE that is roughly two seconds of
				// audio.
				long size = mEncodedFile.length() / 1024;
				if (size < 2) {
					if (mEncodedFile.isFile() && mEncodedFile.exists()) {
						mEncodedFile.delete();
					}
					if (mRawFile.isFile() && mRawFile.exists()) {
						mRawFile.delete();
					}
					Toast.makeText(this, "录音太短啦", Toast.LENGTH_SHORT).show();
					// The too-short path deletes both files itself and returns before the raw-file
					// cleanup below.
					return;
				}
				// A kept recording becomes the playback path and the keep-or-discard dialog
				// replaces the record button; the upload path changes only on confirm.
				mCurrentVoicePath = mEncodedFile.getAbsolutePath();
				mConfirmVoiceDialogRl.setVisibility(View.VISIBLE);
				mQianDaoVoiceIv.setVisibility(View.GONE);// 去掉语音按钮
			}
			if (mRawFile.isFile() && mRawFile.exists()) {
				mRawFile.delete();
			}
		}
	}

	/**
	 * The encoder gets the same channel count and sample rate as the recorder, so the raw PCM it
	 * reads matches what AudioRecord captured.
	 */
	private void initMP3Encoder() {
		mMp3Encoder = new MP3Encoder();
		mMp3Encoder.initEncoder(NUM_CHANNELS, SAMPLE_RATE, BITRATE, MODE,
				QUALITY);
	}

	private void initRecorder() {
		// getMinBufferSize returns bytes, while mBuffer holds that many shorts, twice the byte
		// count; the AudioRecord itself is given bufferSize bytes.
		int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
		mBuffer = new short[bufferSize];
		mRecorder = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT,
				bufferSize);
	}

	private Thread mWriteThread;

	/**
	 * Writer thread: while mIsRecording holds, it reads a block of samples, writes each as two
	 * bytes, high byte first, through DataOutputStream, and posts a volume reading to mMyHandler.
	 * At 16 kHz mono that is 32,000 bytes per second, about 320 KB for a 10 second clip.
	 */
	private void startBufferedWrite(final File file) {
		mWriteThread = new Thread(new Runnable() {
			@Override
			public void run() {
				DataOutputStream output = null;
				try {
					output = new DataOutputStream(new BufferedOutputStream(
							new FileOutputStream(file)));
					while (mIsRecording) {
						int readSize = mRecorder.read(mBuffer, 0,
								mBuffer.length);
						int v = 0;
						for (int i = 0; i < readSize; i++) {
							// Squares are summed for the volume estimate in the same pass that
							// writes the samples.
							v += mBuffer[i] * mBuffer[i];
							output.writeShort(mBuffer[i]);
						}
						// Volume is the mean square divided by 10000, then halved: samples all at
						// amplitude 1000 give a mean square of 1,000,000, then 100, then 50 after
						// the shift.
						int signalEMA = Math.abs((int) ((float) v / readSize) / 10000);
						int volume = signalEMA >> 1;// 除以2
						Log.d(TAG, "kbg, volume:" + volume);
						// The reading crosses to the UI thread as a message, because only that
						// thread may change mVoiceVolumeIv.
						Message msg = new Message();
						msg.what = update_volume_img;
						msg.obj = volume;
						mMyHandler.sendMessage(msg);
					}
				} catch (IOException e) {
					// The worker thread has no looper, so the toast goes to the UI thread.
					toastOnUiThread(e.getMessage());
				} finally {
					// flush and close each sit in their own try, so a failing flush still reaches
					// close; every error is shown through toastOnUiThread.
					if (output != null) {
						try {
							output.flush();
						} catch (IOException e) {
							toastOnUiThread(e.getMessage());
						} finally {
							try {
								output.close();
							} catch (IOException e) {
								toastOnUiThread(e.getMessage());
							}
						}
					}
				}
			}
		});
		mWriteThread.start();
	}

	/**
	 * Posts a short toast to the UI thread, so it can be called from any thread.
	 */
	private void toastOnUiThread(final String text) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(DrawTuyaActivity.this, text, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Builds a path in the app directory from getFileName plus the suffix, such as raw or mp3.
	 */
	private File getFile(final String suffix) {
		Time time = new Time();
		time.setToNow();
		return new File(Constants.SaveAppFilePath, getFileName() + "." + suffix);
	}

	/**
	 * Names join the user ID, the letter m and the current time to the second with underscores, as
	 * in userId_m_yyMMddHHmmss; two files made in the same second with the same suffix get the
	 * same name.
	 */
	private String getFileName() {
		Date dtNow = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyMMddHHmmss");
		String strFilewName = String.format("%s_%s_%s", SharedPrefer.getUserId(),
				"m", dateFormat.format(dtNow));
		Log.i(TAG, "kbg, filename:" + strFilewName);
		return strFilewName;
	}

	/**
	 * Same directory check as the first half of createTuyaDir, run from initVoiceView before any
	 * recording can start.
	 */
	private void createVoiceDir() {
		File file = new File(Constants.SaveAppFilePath);

		if (file.exists() || file.isDirectory()) {
			Log.i(TAG, "kbg, dir has exist!");
		} else {
			Log.i(TAG, "kbg, dir is not exist!");
			file.mkdir();
		}
	}

	/**
	 * Only logs the synthesizer's init code.
	 */
	private InitListener mTtsInitListener = new InitListener() {
		@Override
		public void onInit(int code) {
			Log.d(TAG, "InitListener init() code = " + code);
		}
	};
	private SpeechSynthesizer mTts;

	/**
	 * Creates the synthesizer with the cloud engine, a voice, and speed, pitch and volume of 50
	 * each; it must run before any stopTTS call, which uses mTts directly.
	 */
	private void initTts() {
		mTts = SpeechSynthesizer.createSynthesizer(this, mTtsInitListener);
		mTts.setParameter("engine_type", "cloud");
		mTts.setParameter("voice_name", "vinn");
		mTts.setParameter("speed", "50");
		mTts.setParameter("pitch", "50");
		mTts.setParameter("volume", "50");
		mTts.setParameter("stream_type", "3");
	}

	private SynthesizerListener mTtsListener = new SynthesizerListener() {
		@Override
		public void onSpeakBegin() {
		}

		@Override
		public void onSpeakPaused() {
		}

		@Override
		public void onSpeakResumed() {
		}

		@Override
		public void onBufferProgress(int percent, int beginPos, int endPos,
				String info) {
		}

		@Override
		public void onSpeakProgress(int percent, int beginPos, int endPos) {
		}

		@Override
		public void onCompleted(SpeechError error) {

		}

		@Override
		public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
		}
	};

	private void playStringByTTS(String txt) {
		Log.e(TAG, "kbg, playStringByTTS, txt:" + txt);
	}
	
	/**
	 * Stops any speech in progress; called when a guide closes and when recording starts.
	 */
	private void stopTTS() {
		Log.e(TAG, "kbg, stopTTS");
		mTts.stopSpeaking();
	}
}
