/*
 * Implements a finger-painting view that layers a tiled or solid background, a circular picture
 * and an offscreen bitmap of committed marks. Touch events build a smoothed Path; when the finger
 * lifts, the mark is stamped into the offscreen bitmap as a stroke, a resource sticker or centered
 * wrapped text, depending on the current mode, and a DrawPath record is appended to a history
 * list. undo rebuilds the offscreen bitmap by replaying that list, and clearAllImage empties both.
 * Callers must call setPaint before the first touch, because touch handling and the brush setters
 * use the paints it supplies. saveImage and setDrawPicLocalUri write JPEG files to paths built
 * from the user id and a timestamp.
 */
package com.ixrerix.tuya;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.mivarex.R;
import com.ixrerix.utils.Constants;
import com.ixrerix.utils.SharedPrefer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TuyaView extends View {
	
	private static final String TAG = "TuyaView";
	
	/**
	 * Minimum movement in pixels on either axis before touch_move extends the path; smaller
	 * jitters are dropped.
	 */
	private static final float TOUCH_TOLERANCE = 4;
	/**
	 * Wrap width in pixels for text marks; StaticLayout reports this as its width, so centering
	 * places the text's left edge 250 px left of the touch point.
	 */
	private static int TUYA_DRAW_FONT_TEXT_WIDTH = 500;
	
	/**
	 * Top offset in pixels of the circular picture; onSizeChanged rescales it to 130 px per 720 px
	 * of view width, e.g. 195 for a 1080-wide view.
	 */
	private int mTuyaTieTuTopDistance = 1;
	
	private Object synObj = new Object();
	
	/**
	 * 判断是否是涂鸦还是画图片
	 */
	public enum DrawPicFlag {
		Path,//涂鸦画笔
		TieTuResoureId,//贴图资源Id
		FontText,//文本
	}

	
	/**
	 * Offscreen bitmap holding every committed mark; mCanvas draws into it and onDraw copies it
	 * over the background.
	 */
	private Bitmap mBitmap;//画布
	private Canvas mCanvas;
	private Path mPath;//绘制的路径类
	private Paint mBitmapPaint;//位图Paint
	private Paint mPaint = null;
	private TextPaint mTextPaint =null;
	private String mDrawFontText; //设置的文字
	
	private Context mContext;
	
	/**
	 * X, Y代表着存放贴图文字的x,y点
	 */
	private float mX, mY;
	
	/**
	 * History of committed marks in order, replayed by undo and counted by getSaveDrawSizes.
	 */
	private List<DrawPath> mSavePath = null;
	
	/**
	 * 定义涂鸦画笔
	 */
	private class DrawPath{
		String drawFontText;
		Path path;//路径
		Paint paint;//画笔
		/**
		 * Copy of the text paint taken at touch start, so later color changes don't alter text
		 * already placed when undo replays it.
		 */
		TextPaint textPaint;
		DrawPicFlag drawPicFlag;
		
		//用来回撤图片的数据定义
		float drawPicX;
		float drawPicY;
		Uri drawPicLocalUri;
		int drawPicResId;
	}
	
	/**
	 * Entry under construction between touch_start and touch_up.
	 */
	private DrawPath mDrawPath = null;
	
	public TuyaView(Context context) {
		super(context);
		init(context);
	}
	
	public TuyaView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public TuyaView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	
	private void init(Context context){
		/*
		 * Paint.DITHER_FLAG:设置是否使用图像抖动处理，会使绘制出来的图片颜色更加平滑和饱满，图像更加清晰
		 * Paint.ANTI_ALIAS_FLAG：设置抗锯齿功能，会消除边缘的锯齿，对绘制出来的效果有影响
		 */
		mBitmapPaint = new Paint(Paint.DITHER_FLAG);
		this.mContext = context;
		mSavePath = new ArrayList<DrawPath>();
		
		// 使用软件层绘制，橡皮擦的CLEAR模式才能正确生效
		setLayerType(LAYER_TYPE_SOFTWARE, null);
		
		// Default picture, decoded from resources and cropped to a circle whose diameter is its
		// own width; it is shown until setDrawPicLocalUri replaces it.
		Bitmap oriBmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.qiandao_default_icon);
		mDrawLocalPicBitmap = createCircleImage(oriBmp, oriBmp.getWidth());
	}
	
	/**
	 * view大小确定后的回调,在显示自定义的View时会被调用，在软键盘弹出等情况下也可能会被调用
	 * @param w:当前大小
	 * @param oldw：旧的大小
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		
		mTuyaTieTuTopDistance = 130 * w/720;
		
		Log.e(TAG, "kbg, mTuyaTieTuTopDistance:" + mTuyaTieTuTopDistance);
		
		Log.e(TAG, "kbg, w:" + w);
		Log.e(TAG, "kbg, h:" + h);
		
		mScreenWidth = w; //获取宽度
        mScreenHeight = h; //获取高度
		
		synchronized (synObj) {
			// Created only when absent or recycled, so a later size change keeps the earlier
			// bitmap and its dimensions.
			if (mBitmap == null || mBitmap.isRecycled()) {
				mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);//Config.ARGB_8888某一像素的存放信息
				mCanvas = new Canvas(mBitmap);
				//是否加载了头像，如果加载了，就需要在头像内部显示图片
				 if (mDrawLocalPicBitmap != null) {
					 // Stamps the picture into the offscreen bitmap, centered horizontally, at the
					 // same spot where onDraw draws it.
					 mCanvas.drawBitmap(mDrawLocalPicBitmap, mScreenWidth/2 - mDrawLocalPicBitmap.getWidth()/2, mTuyaTieTuTopDistance, null);
		         }
			}
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		if (mBgBitmap != null) {
			int imageWidth = mBgBitmap.getWidth();
			int imageHeight = mBgBitmap.getHeight();

			// Adds one to the whole tile count so a partial tile covers the remainder, e.g. 1080 /
			// 500 + 1 = 3 columns.
			int countX = mScreenWidth / imageWidth + 1;// 横向绘制的次数
			int countY = mScreenHeight / imageHeight + 1;// 纵向绘制的次数
			for (int i = 0; i < countX; i++) {// 横向绘制
				for (int j = 0; j < countY; j++) {// 纵向绘制
					try {
						canvas.drawBitmap(mBgBitmap, imageWidth * i, imageHeight
						* j, null);
					} catch (Exception e) {
						Log.e(TAG, "kbg, exception ------------------------------");
					}
				}
			}
		} else 
			canvas.drawColor(mRandomColor);
		
		
		// Drawn beneath the offscreen bitmap, so erasing marks in mBitmap reveals the picture and
		// background rather than removing them.
		if (mDrawLocalPicBitmap != null) {
			int left = mDrawLocalPicBitmap.getWidth() / 2;
			canvas.drawBitmap(mDrawLocalPicBitmap, mScreenWidth / 2 - left, mTuyaTieTuTopDistance, null);
        }
			
		canvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);
		// mPath is non-null only between touch_start and touch_up, so this draws a live preview of
		// the pending mark that follows the finger until it is committed.
		if(mPath != null){
            // 判断贴图的种类是涂鸦、资源Id,还是文本文字
        	if (mDrawPicFlag == DrawPicFlag.FontText) {
        		StaticLayout myStaticLayout = new StaticLayout(mDrawFontText, mTextPaint,
        				TUYA_DRAW_FONT_TEXT_WIDTH, Layout.Alignment.ALIGN_CENTER, (float) 1.2, (float) 0.0, false);
        		int width = myStaticLayout.getWidth();
        		int height = myStaticLayout.getHeight();
        		// Shifts the origin so the layout's center sits at the touch point, then shifts
        		// back so later drawing on this canvas is unaffected.
        		canvas.translate(mX - width/2, mY - height/2);
        		myStaticLayout.draw(canvas);
        		canvas.translate(-mX + width/2, -mY + height/2);
            	
        	} else if (mDrawPicFlag == DrawPicFlag.TieTuResoureId) {
            	int left = mDrawPicBitmap.getWidth() / 2;
            	int top = mDrawPicBitmap.getHeight() / 2;
            	canvas.drawBitmap(mDrawPicBitmap, mX - left, mY - top, null);
            	
            } else {
            	canvas.drawPath(mPath, mPaint);
        		
            }

			
		}
		
	}
	

	/**
	 * 手指点下屏幕时调用
	 */
	private void touch_start(float x, float y) {
		// A fresh Path per touch is needed because the committed DrawPath keeps a reference to
		// this one.
		mPath = new Path();//每一次记录的路径对象是不一样的
		mDrawPath = new DrawPath();
		// The copies freeze the current color, width and transfer mode into the entry, so later
		// setter calls on mPaint affect only new marks.
		mDrawPath.paint = new Paint(mPaint);
		mDrawPath.textPaint = new TextPaint(mTextPaint);
		mDrawPath.path = mPath;
		
		mPath.moveTo(x, y);
		mX = x;
		mY = y;
	}
	
	/**
	 * 手指在屏幕上滑动时调用
	 * 
	 * @param x
	 *            在当前控件的x坐标
	 * @param y
	 *            在当前控件的y坐标
	 */
	private void touch_move(float x, float y) {
		float dx = Math.abs(x - mX);
		float dy = Math.abs(y - mY);
		if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
			// Example: from (100,100), moving to (110,100) adds a curve with control point
			// (100,100) ending at the midpoint (105,100), which keeps joins smooth.
			mPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);//二次贝塞尔，实现平滑曲线;mX, mY为控制点，两点的中点为终点
			mX = x;
			mY = y;
		}
	}
	
	private void touch_up() {
		// Extends the curve to the last accepted point, since each quadTo stops at a midpoint
		// short of it.
		mPath.lineTo(mX, mY);
		
		// 贴图的种类是涂鸦、资源Id
        if (mDrawPicFlag == DrawPicFlag.TieTuResoureId) {
        	int left = mDrawPicBitmap.getWidth() / 2;
        	int top = mDrawPicBitmap.getHeight() / 2;
        	mCanvas.drawBitmap(mDrawPicBitmap, mX - left, mY - top, null);
        	
        	mDrawPath.drawPicFlag = DrawPicFlag.TieTuResoureId;
        	// Stores the top-left corner rather than the center, so undo can redraw the sticker
        	// without knowing its size.
        	mDrawPath.drawPicX = mX - left;
        	mDrawPath.drawPicY = mY - top;
        	mDrawPath.drawPicResId = mDrawPicResId;
        	
        	
        } else if (mDrawPicFlag == DrawPicFlag.FontText) {
        	
        	StaticLayout myStaticLayout = new StaticLayout(mDrawFontText, mTextPaint,
        			TUYA_DRAW_FONT_TEXT_WIDTH, Layout.Alignment.ALIGN_CENTER, (float) 1.2, (float) 0.0, false);
    		int width = myStaticLayout.getWidth();
    		int height = myStaticLayout.getHeight();
    		mCanvas.translate(mX - width/2, mY - height/2);
    		myStaticLayout.draw(mCanvas);
    		mCanvas.translate(-mX + width/2, -mY + height/2);
    		
    		mDrawPath.drawPicFlag = DrawPicFlag.FontText;
        	// Top-left corner of the layout; undo translates straight to it.
        	mDrawPath.drawPicX = mX - width/2;
        	mDrawPath.drawPicY = mY - height/2;
        	mDrawPath.drawFontText = mDrawFontText;
        	
    		
        } else {
        	mCanvas.drawPath(mPath, mPaint);
        	mDrawPath.drawPicFlag = DrawPicFlag.Path;
        }
		//完成绘制后，把画笔对象添加到集合
		mSavePath.add(mDrawPath);
		// 清空画笔
		mPath = null;
		
		
		// 每当绘制完一张贴图或文本文字后，设置贴图类型为涂鸦
		if (mDrawPicFlag == DrawPicFlag.TieTuResoureId || mDrawPicFlag == DrawPicFlag.FontText) 
			mDrawPicFlag = DrawPicFlag.Path;
	}
	
	
	/**
	 * 监听手指在屏幕上的行为
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		
		// Returning true for DOWN is what makes the view receive the following MOVE and UP events.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touch_start(x, y);
			invalidate();
			break;
		case MotionEvent.ACTION_MOVE:
			touch_move(x, y);
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			touch_up();
			invalidate();
			break;
		}
		return true;// 消费掉系统的触摸事件
	}
	

	/**
	 * 设置画笔
	 * 
	 * @param paint
	 */
	public void setPaint(Paint paint, TextPaint textPaint) {
		// Held by reference, so the brush setters below change the caller's paint objects too;
		// both must be set before the first touch.
		mPaint = paint;
		mTextPaint = textPaint;
		
		postInvalidate();
	}
	
	/**
	 * 设置画笔粗细
	 * @param brushSize
	 */
	public void setBrushWidth(int brushSize){
		mPaint.setStrokeWidth(brushSize);
		// Choosing a width cancels any pending sticker or text placement.
		mDrawPicFlag = DrawPicFlag.Path;
	}
	
	/**
	 * 设置画笔颜色
	 * 
	 * @param color
	 */
	public void setBrushColor(int color) {
		mPaint.setColor(color);
	}
	
	public void setInputTextColor(int color) {
		mTextPaint.setColor(color);
	}
	
	
	
	
	// ----- 橡皮擦功能代码 开始 -----
	/**
	 * 设置橡皮擦功能
	 */
	public void setRubberClear() {
		// CLEAR stays on mPaint for all later strokes; the copies taken in touch_start keep it, so
		// undo replays erasures too.
		mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		mDrawPicFlag = DrawPicFlag.Path;
	}
	// ----- 橡皮擦功能代码 结束 -----
	
	private boolean mDrawInitialPic = true;
	private Bitmap mDrawLocalPicBitmap;
	private Bitmap mDrawPicBitmap;
	private DrawPicFlag mDrawPicFlag = DrawPicFlag.Path;
	private int mDrawPicResId = 0;
	private Uri mDrawPicUri;
    
    /**
     * Target size for the picture, overwritten on each setDrawPicLocalUri call.
     */
    private int mBitMapMaxWidth = 200;
    private int mBitMapMaxHeight = 200;
	
	/**
	 * 屏幕的宽与高
	 */
	private int mScreenWidth;
	private int mScreenHeight;

	public void disableFirstPic() {
		// 设置首次不再显示图片
		mDrawInitialPic = false;
	}
	
	/**
	 * Solid background used by onDraw whenever no background bitmap is set; the default is opaque
	 * white.
	 */
	private int mRandomColor = 0xFFFFFFFF;
	/**
     * 设置背景色
     *
     * @param color
     */
    public void setRandomBackgroundByColor(int color) {
    	// Dropping the bitmap makes onDraw fall back to this color.
    	if(mBgBitmap != null){
    		mBgBitmap.recycle();
    		mBgBitmap = null;
    	}
    	mRandomColor = color;
    }
    
    
	private Bitmap mBgBitmap ;
	private boolean mSetBgFromHouse = false;
	public void setTuyaHouse(Bitmap bitmap) {
		if(mBgBitmap != null){
    		mBgBitmap.recycle();
    		mBgBitmap = null;
    	}
		
		// Each axis scales on its own to fill the view, ignoring aspect ratio; e.g. 540x960 into
		// 1080x1920 gives 2.0 on both axes.
		float scaleWidth = (float) mScreenWidth / bitmap.getWidth();
		float scaleHeight = (float) mScreenHeight / bitmap.getHeight();
		
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		mBgBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		
		// createBitmap can return the input itself for an identity matrix, so the input is
		// recycled only when both scales differ from 1.
		if(scaleWidth != (float) 1.0  && scaleHeight != (float) 1.0)
			bitmap.recycle();
		
		// Stays true after later color changes or clearing; no method here resets it.
		mSetBgFromHouse = true;
		invalidate();
	}
	
	public boolean isSetBgFromHouse(){
		return mSetBgFromHouse;
	}
	
	/**
	 * 设置贴图资源Id，为0时不设置贴图
	 * @param resourceId
	 */
	public void setDrawPicResId(int resourceId) {
		// The previous sticker bitmap is released before any new one is decoded.
		if (mDrawPicBitmap != null) {
			mDrawPicBitmap.recycle();
			mDrawPicBitmap = null;
		}
		
		// An id of 0 clears the sticker and turns sticker mode back to drawing.
		if (resourceId == 0) {
			if (mDrawPicFlag == DrawPicFlag.TieTuResoureId)
				mDrawPicFlag = DrawPicFlag.Path;
			invalidate();
		} else {
			// The id is kept so touch_up can record it and undo can decode it again.
			mDrawPicBitmap = BitmapFactory.decodeResource(mContext.getResources(), resourceId);
			mDrawPicFlag = DrawPicFlag.TieTuResoureId;
			mDrawPicResId = resourceId;
		}
	}
	
	public void setDrawText(String text) {
		this.mDrawFontText  = text;
		// The next touch places this text once, centered on where the finger lifts.
		mDrawPicFlag = DrawPicFlag.FontText;
	}

	

	/**
	 * 撤销最后一步的操作，就是要回到上一操作
	 */
	
	public void undo(){
	    int nSize = mSavePath.size();//获取arraylist的大小
	    Log.e(TAG, "kbg, size:" + nSize);
	    if(nSize <= 1) {
            mDrawInitialPic = true;
        }
	    
	    // With an empty history nothing happens.
	    if(nSize >=1){//至少要保存一张图片
		    mSavePath.remove(nSize-1);//删除最后一个元素
		    
		    
		    //清空画布
		    if(mBitmap != null){
				// The bitmap is replaced at the same size and reattached to mCanvas, giving a
				// transparent surface before replay.
				int width = mBitmap.getWidth();
				int height = mBitmap.getHeight();
				mBitmap.recycle();
				mBitmap = null;
				mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
				mCanvas.setBitmap(mBitmap);
				mCanvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);
		    }else{
		    	int width = mCanvas.getWidth();
				int height = mCanvas.getHeight();
				mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
				mCanvas.setBitmap(mBitmap);
		    }
		    
		    //重新绘制
		    for(DrawPath temp: mSavePath){
		    	if(temp.drawPicFlag == DrawPicFlag.TieTuResoureId){
		    		Bitmap tmpBitmap = BitmapFactory.decodeResource(mContext.getResources(), temp.drawPicResId);
		    		mCanvas.drawBitmap(tmpBitmap, temp.drawPicX, temp.drawPicY, null);
		    		tmpBitmap.recycle();
		    		
		    	}else if(temp.drawPicFlag == DrawPicFlag.FontText){
		    		StaticLayout myStaticLayout = new StaticLayout(temp.drawFontText, temp.textPaint,
		    				TUYA_DRAW_FONT_TEXT_WIDTH, Layout.Alignment.ALIGN_CENTER, (float) 1.2, (float) 0.0, false);
		    		mCanvas.translate(temp.drawPicX, temp.drawPicY);
		    		myStaticLayout.draw(mCanvas);
		    		mCanvas.translate(-temp.drawPicX, -temp.drawPicY);
		    	}else {
		    		mCanvas.drawPath(temp.path, temp.paint);
		    	}
		    }
		    
		    postInvalidate();
	    }
	    
	    
	}
	
	
	/**
	 * 外部调用的方法，清空所有的涂鸦
	 */
	public void clearAllImage() {
		//不能把mCanvas对应的Bitmap回收，如果回收了，虽然可以清空，但是mCanvas已经对应上了回收的Bitmap对象；所以这里为mCanvas重新设置一个新的Bitmap。
        if (mBitmap != null) {
			int width = mBitmap.getWidth();
			int height = mBitmap.getHeight();
			mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
 	 		mCanvas.setBitmap(mBitmap);
 	 		mCanvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);
		}else{
			int width = mCanvas.getWidth();
			int height = mCanvas.getHeight();
			mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
 	 		mCanvas.setBitmap(mBitmap);
		}
        
        //清空背景图
        if(mBgBitmap != null){
			mBgBitmap.recycle();
			mBgBitmap = null;
		}
		
		//清空集合
		mSavePath.clear();
		
		postInvalidate();
	}

	public int getSaveDrawSizes() {
		if (null == mSavePath) {
			return 0;
		} else {
			return mSavePath.size();
		}
	}


	/**
	 * 保存涂鸦的路径
	 * @return
	 */
	private String getTuyaFilePath(){
		Date dtNow = new Date(System.currentTimeMillis());
        SimpleDateFormat format = new SimpleDateFormat("yyMMddHHmmss");
        // The name joins the user id, a letter that tells these files apart from picture files,
        // and a timestamp to the second, so two saves in the same second share one path and the
        // later overwrites the earlier.
        String strFilePath = Constants.SaveAppFilePath + String.format("%s_%s_%s", SharedPrefer.getUserId(), "g", format.format(dtNow))+".jpg";
        return strFilePath;
	}
	
	/**
	 * 保存头像的涂鸦
	 * @return
	 */
	private String getTouXiangFilePath(){
		Date dtNow = new Date(System.currentTimeMillis());
        SimpleDateFormat format = new SimpleDateFormat("yyMMddHHmmss");
        String strFilePath = Constants.SaveAppFilePath + String.format("%s_%s_%s", SharedPrefer.getUserId(), "p", format.format(dtNow))+".jpg";
        return strFilePath;
	}
	
	
	/**
	 * 保存涂鸦之后图片
	 * @return
	 */
	public File saveImage() {
		File file;
		// Null only before the first size change or after clearMemory.
		if (mBitmap == null) {
			file = null;
		} else {
			// Rebuilding the drawing cache captures the whole view as onDraw renders it, including
			// the background, picture, marks and any live preview, not just mBitmap.
			destroyDrawingCache();
			buildDrawingCache();
			Bitmap drawingCacheBm = getDrawingCache();
			
			String path = Environment.getExternalStorageDirectory().getAbsolutePath();
			Log.e(TAG, "kbg, path:" + path);
			String imagePath = getTuyaFilePath();
			Log.e(TAG, "kbg, imagePath:" + imagePath);
			file = new File(imagePath);
			try {
				file.createNewFile();
				FileOutputStream out = new FileOutputStream(file);
				//质量压缩值
				drawingCacheBm.compress(Bitmap.CompressFormat.JPEG, 70, out);
				out.flush();
				out.close();

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return file;
	}
	
	/**
	 * 回收内存。
	 */
	public void clearMemory() {
		// After this, saveImage returns null until onSizeChanged creates the bitmap again.
		if (mBitmap != null) {
			mBitmap.recycle();
			mBitmap = null;
		}
		
		if (null != mBgBitmap) {
			mBgBitmap.recycle();
			mBgBitmap = null;
		}
	}
	
	
	/**
	 * 画布锁定区域
	 * @param uri 图片的地址
	 */
	public File setDrawPicLocalUri(Uri uri, int picWidth, int picHeight) {
		// The path is chosen up front and returned even if reading or writing fails.
		String imagePath = getTouXiangFilePath();
		Log.e(TAG, "kbg, imagePath:" + imagePath);
		File file = new File(imagePath);
		
        Log.e(TAG, "kbg, width:" + picWidth);
        Log.e(TAG, "kbg, height:" + picHeight);
        
        mBitMapMaxWidth =picWidth; 
        mBitMapMaxHeight = picHeight;
        
        // The old picture is released first, so a null uri leaves no picture and returns null.
        if (mDrawLocalPicBitmap != null) {
			mDrawLocalPicBitmap.recycle();
			mDrawLocalPicBitmap = null;
		}
        
        if (uri == null) {
            invalidate();
            file = null;
        } else {
        	
        	Log.e(TAG, "kbg, uri.getPath():" + uri.getPath());
			
			try {
				Bitmap originBitmap = MediaStore.Images.Media.getBitmap(mContext.getContentResolver(), uri);
				Log.e(TAG, "kbg, originBitmap, width:" + originBitmap.getWidth());
				Log.e(TAG, "kbg, originBitmap, height:" + originBitmap.getHeight());
				
				// Each axis scales to the requested size, e.g. a 400x300 image with 200x200 gives
				// 0.5 and about 0.667, so aspect ratio is ignored.
				float scaleWidth = (float) mBitMapMaxWidth / originBitmap.getWidth();
				
				float scaleHeight = (float) mBitMapMaxHeight / originBitmap.getHeight();
				
				Log.e(TAG, "kbg, originBitmap, scaleWidth:" + scaleWidth);
				Log.e(TAG, "kbg, originBitmap, scaleHeight:" + scaleHeight);
				
				Matrix matrix = new Matrix();
				matrix.postScale(scaleWidth, scaleHeight);
				Bitmap bitmap = Bitmap.createBitmap(originBitmap, 0, 0, originBitmap.getWidth(), originBitmap.getHeight(), matrix, true);
				Log.e(TAG, "kbg, bitmap, scaleWidth:" + scaleWidth);
				Log.e(TAG, "kbg, bitmap, scaleHeight:" + scaleHeight);
				Log.e(TAG, "kbg, bitmap, getWidth:" + bitmap.getWidth());
				Log.e(TAG, "kbg, bitmap, getHeight:" + bitmap.getHeight());
				
				
				
				// The circle's diameter equals the scaled width; if picHeight is smaller than
				// picWidth, the lower part of the circle stays transparent.
				mDrawLocalPicBitmap = createCircleImage(bitmap, bitmap.getWidth());
				
				Log.e(TAG, "kbg, mDrawLocalPicBitmap, getWidth:" + mDrawLocalPicBitmap.getWidth());
				Log.e(TAG, "kbg, mDrawLocalPicBitmap, getHeight:" + mDrawLocalPicBitmap.getHeight());
				
				int left = mDrawLocalPicBitmap.getWidth() / 2;
				// Stamped into the offscreen bitmap as well as drawn by onDraw; undo and
				// clearAllImage replace that bitmap, so only the onDraw copy survives them.
				mCanvas.drawBitmap(mDrawLocalPicBitmap, mScreenWidth/2 - left, mTuyaTieTuTopDistance, null);
				
				// createBitmap may hand back the source when scaling is identity, so the source is
				// recycled only when it is a different object.
				if (originBitmap != null && originBitmap != bitmap) {
					originBitmap.recycle();
				}
				
				try {
					file.createNewFile();
					FileOutputStream out = new FileOutputStream(file);
					//质量压缩值
					bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
					out.flush();
					out.close();
				} catch (Exception e) {
				    e.printStackTrace();
				}
				
				if (bitmap != null) {
					bitmap.recycle();
				}
				
			} catch (FileNotFoundException ex) {
				ex.printStackTrace();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
			
			if (mDrawLocalPicBitmap != null) {
				Log.e(TAG, "kbg, draw pic getWidth():" + mDrawLocalPicBitmap.getWidth());
				Log.e(TAG, "kbg, draw pic getHeight():" + mDrawLocalPicBitmap.getHeight());
			}
            
            invalidate();	
        }
        return file;
	}
	
	/** 
	 * 获得圆形图片的方法 
	 * @param source 原图
	 * @param min:目标图片的边长
	 * @return 
	 */  
	private Bitmap createCircleImage(Bitmap source, int min)  
	{  
	    final Paint paint = new Paint();  
	    paint.setAntiAlias(true);   
	    // Draws an opaque circle of diameter min, then SRC_IN keeps source pixels only inside it;
	    // the source is drawn unscaled at the top-left, so a larger source is cropped to its
	    // top-left min square.
	    Bitmap target = Bitmap.createBitmap(min, min, Bitmap.Config.ARGB_8888); 
	    /** 
	     * 产生一个同样大小的画布 
	     */  
	    Canvas canvas = new Canvas(target);  
	    /** 
	     * 首先绘制圆形 
	     */  
	    canvas.drawCircle(min / 2, min / 2, min / 2, paint);  
	    /** 
	     * 使用SRC_IN 
	     */  
	    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));  
	    /** 
	     * 绘制图片 
	     */ 
	    canvas.drawBitmap(source, 0, 0, paint);  
	    return target;  
	}  

}
