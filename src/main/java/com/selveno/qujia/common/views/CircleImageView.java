/*
 * Draws the image as a centre-cropped circle through a BitmapShader instead of letting ImageView
 * draw it. Every setImage override and every size change marks the shader dirty. onDraw rebuilds
 * it lazily through setupShader on the next frame that has a positive padded size, then paints a
 * circle with it. toBitmap reuses a BitmapDrawable's bitmap or rasterises any other drawable at
 * its intrinsic size.
 */
package com.selveno.qujia.common.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 功能：圆形图片（头像）
 * <p>
 * Draws the current drawable centre-cropped into the largest circle that fits the padded view.
 * Works with UIL displayImage, setImageResource and setImageBitmap alike.
 */
public class CircleImageView extends ImageView {

	private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	private final Matrix shaderMatrix = new Matrix();
	private Bitmap bitmap;
	private BitmapShader shader;
	/** 图片变化后需重新生成着色器 */
	private boolean dirty = true;

	public CircleImageView(Context context) {
		super(context);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		dirty = true;
		invalidate();
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		dirty = true;
		invalidate();
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		dirty = true;
		invalidate();
	}

	@Override
	public void setImageURI(Uri uri) {
		super.setImageURI(uri);
		dirty = true;
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The shader matrix depends on the padded size, so a new size forces a rebuild on the next
		// draw.
		dirty = true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Example: a 100x80 view with 10 px padding on every side gives 80x60, drawn as a circle
		// of radius 30 centred at (50, 40).
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		if (width <= 0 || height <= 0) {
			return;
		}
		if (dirty) {
			setupShader(width, height);
			dirty = false;
		}
		// With no drawable, setupShader leaves the shader null and nothing is painted here.
		if (shader == null) {
			return;
		}
		// The radius uses the shorter side, so a non-square view still gets a circle, not an oval,
		// centred within the padding.
		float radius = Math.min(width, height) / 2f;
		canvas.drawCircle(getPaddingLeft() + width / 2f, getPaddingTop() + height / 2f, radius, bitmapPaint);
	}

	/**
	 * 按控件大小生成居中裁剪的位图着色器
	 */
	private void setupShader(int width, int height) {
		bitmap = toBitmap(getDrawable(), width, height);
		if (bitmap == null) {
			shader = null;
			bitmapPaint.setShader(null);
			return;
		}
		shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		float bw = bitmap.getWidth();
		float bh = bitmap.getHeight();
		// Math.max picks the scale that covers the whole area: a 200x100 bitmap in 80x60 gives
		// max(0.4, 0.6) = 0.6, so it becomes 120x60 and is shifted left by 20 to centre it.
		float scale = Math.max(width / bw, height / bh);
		shaderMatrix.reset();
		shaderMatrix.setScale(scale, scale);
		shaderMatrix.postTranslate(getPaddingLeft() + (width - bw * scale) / 2f,
				getPaddingTop() + (height - bh * scale) / 2f);
		shader.setLocalMatrix(shaderMatrix);
		bitmapPaint.setShader(shader);
	}

	private static Bitmap toBitmap(Drawable drawable, int width, int height) {
		if (drawable == null) {
			return null;
		}
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// A drawable without an intrinsic size, such as a colour, is rasterised at the view's
		// padded size.
		int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : width;
		int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : height;
		Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return result;
	}
}
