package com.mivarex.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that draws its picture clipped to a circle (the largest circle that fits inside the
 * padded view bounds). The picture is scaled like CENTER_CROP to fill the circle.
 *
 * Bitmap pictures are drawn through a BitmapShader (smooth edge); any other drawable is drawn by
 * ImageView itself under a circular clip.
 */
public class CircleImageView extends ImageView {

    /**
     * Anti-aliasing smooths the circle's edge, and bitmap filtering smooths the scaled picture.
     */
    private final Paint mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Matrix mShaderMatrix = new Matrix();
    private final Path mClipPath = new Path();

    private Bitmap mBitmap;
    private BitmapShader mBitmapShader;
    private Drawable mShaderDrawable;

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        int contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        // Nothing is drawn before layout, or when the padding takes up all the space.
        if (contentWidth <= 0 || contentHeight <= 0) {
            return;
        }
        // The circle is centred in the padded area and fits its shorter side: 200 × 120 content
        // gives radius 60.
        float radius = Math.min(contentWidth, contentHeight) / 2f;
        float cx = getPaddingLeft() + contentWidth / 2f;
        float cy = getPaddingTop() + contentHeight / 2f;

        Bitmap bitmap = getBitmapFromDrawable(drawable);
        if (bitmap == null || bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0) {
            // Not a bitmap: let ImageView draw it, clipped to the circle.
            int save = canvas.save();
            mClipPath.reset();
            mClipPath.addCircle(cx, cy, radius, Path.Direction.CW);
            canvas.clipPath(mClipPath);
            super.onDraw(canvas);
            // Restoring the canvas keeps the circular clip from affecting anything drawn on it
            // afterwards.
            canvas.restoreToCount(save);
            return;
        }

        // The shader is rebuilt only when the bitmap or the drawable changes. The set* overrides
        // clear it, so a new picture is never drawn with the old shader.
        if (mBitmapShader == null || mBitmap != bitmap || mShaderDrawable != drawable) {
            mBitmap = bitmap;
            mShaderDrawable = drawable;
            mBitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        }
        // CENTER_CROP the bitmap into the square that holds the circle.
        float diameter = radius * 2f;
        float bw = bitmap.getWidth();
        float bh = bitmap.getHeight();
        // The larger of the two scales fills the square and crops the overflow. A 400 × 200 bitmap
        // in a 100-px circle gets max(0.25, 0.5) = 0.5, becomes 200 × 100, and has 50 px trimmed
        // from each side.
        float scale = Math.max(diameter / bw, diameter / bh);
        float dx = cx - bw * scale / 2f;
        float dy = cy - bh * scale / 2f;
        mShaderMatrix.reset();
        mShaderMatrix.setScale(scale, scale);
        mShaderMatrix.postTranslate(dx, dy);
        mBitmapShader.setLocalMatrix(mShaderMatrix);

        mBitmapPaint.setShader(mBitmapShader);
        // The colour filter and alpha are copied by hand because drawCircle bypasses ImageView's
        // own drawing of the drawable.
        mBitmapPaint.setColorFilter(getColorFilter());
        mBitmapPaint.setAlpha(getImageAlpha());
        canvas.drawCircle(cx, cy, radius, mBitmapPaint);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // Reset after super, so the next onDraw builds the shader from the new drawable.
        resetShader();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        resetShader();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        resetShader();
    }

    /** Shows a picture file (the app passes file URIs, e.g. a cropped avatar) as a bitmap. */
    @Override
    public void setImageURI(android.net.Uri uri) {
        // The URI's path is decoded as a file. A file that does not decode gives a null bitmap,
        // which clears the picture.
        setImageBitmap(uri == null ? null : android.graphics.BitmapFactory.decodeFile(uri.getPath()));
    }

    private void resetShader() {
        mBitmap = null;
        mBitmapShader = null;
        mShaderDrawable = null;
        invalidate();
    }

    private static Bitmap getBitmapFromDrawable(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        return null;
    }
}
