/*
 * Draws its drawable clipped to a circle, a rounded rectangle or an ellipse, selected by type. In
 * circle mode onMeasure forces a square of the smaller measured side and stores diameter and
 * radius. onSizeChanged keeps rect matching the view bounds for the other shapes. Every onDraw
 * rebuilds a BitmapShader from the current drawable, scales it through matrix and fills the shape
 * with that shader.
 */
package com.oplus.ule.lite.components;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import app.card.Logger2;

/**
 * 圆形视图类
 */
@SuppressLint("AppCompatCustomView")
public class CircleMusicImageView extends ImageView {
	/**
	 * 圆形类型
	 */
	public static final int TYPE_CIRCLE = 0;
	/**
	 * 圆角矩形类型
	 */
	public static final int TYPE_ROUND = 1;
	/**
	 * 椭圆类型
	 */
	public static final int TYPE_ELLIPSE = 2;

	// 当前类型，默认是圆形
	private int type = TYPE_CIRCLE;

	// 渲染效果
	private BitmapShader shader;
	// 渲染效果的变换
	private Matrix matrix;
	// 渲染器
	private Paint paint;

	// 类型是圆形时：半径
	private int radius;

	// 类型是圆形时：直径
	private int diameter;
	// 类型是圆角矩形时，圆角的大小
	private int roundRadius;
	// 整个视图矩形的范围（参照物）
	private RectF rect;

	public CircleMusicImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CircleMusicImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	/**
	 * 将 Drawable 类型的对象转换为 Bitmap 对象
	 * @param drawable Drawable 类型的对象
	 * @return 位图 Bitmap
	 */
	private Bitmap toBitmap(Drawable drawable) {
		// A BitmapDrawable's bitmap is used directly. Any other drawable is rendered into a new
		// bitmap at its intrinsic size. A drawable with no intrinsic size (-1) makes createBitmap
		// throw, and onDraw catches that.
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		int width = drawable.getIntrinsicWidth();
		int height = drawable.getIntrinsicHeight();
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);
		return bitmap;
	}

	// 初始化
	private void init() {
		paint = new Paint();
		paint.setAntiAlias(true);
		matrix = new Matrix();
		// 默认 20
		roundRadius = 20;
	}

	// 初始化着色器
	private void updateShader() {
		Drawable drawable = getDrawable();
		if (drawable == null) {
			return;
		}
		Bitmap bitmap = toBitmap(drawable);
		if (bitmap == null) {
			return;
		}

		// CLAMP repeats the edge pixels where the scaled bitmap is smaller than the shape.
		shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

		float scale = 1.0f;
		if (type == TYPE_CIRCLE) {
			// 缩放比例 = 圆形区域 / min(图片宽,图片高)
			int bSize = Math.min(bitmap.getWidth(), bitmap.getHeight());
			// E.g. diameter 100 and a 200x300 bitmap give scale 0.5, i.e. 100x150. The circle,
			// anchored at the origin, then shows the top 100x100 of that.
			scale = diameter * 1.0f / bSize;
		} else if (type == TYPE_ROUND || type == TYPE_ELLIPSE) {
			int bw = bitmap.getWidth();
			int bh = bitmap.getHeight();
			// The larger ratio makes the bitmap cover the whole view. E.g. a 200x100 view and a
			// 100x100 bitmap give scale 2, so the bottom half of the 200x200 result is cut off.
			scale = Math.max(getWidth() * 1.0f / bw, getHeight() * 1.0f / bh);
		}
		matrix.setScale(scale, scale);
		shader.setLocalMatrix(matrix);
		paint.setShader(shader);
	}

	/**
	 * 获取圆角矩形的大小
	 */
	public int getRoundRadius() {
		return roundRadius;
	}

	/**
	 * 获取 View 类型：TYPE_CIRCLE ｜ TYPE_ROUND ｜ TYPE_ELLIPSE
	 */
	public int getType() {
		return type;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable d = getDrawable();
		if (d == null) {
			return;
		}
		// A failure in building the shader skips this frame after logging, rather than drawing
		// with a stale or missing shader.
		try {
			updateShader();
		} catch (Exception e) {
			Logger2.warn("CircleImageView", "error is " + e.getMessage());
			return;
		}
		if (type == TYPE_CIRCLE) {
			// 目前圆心坐标为(r,r)
			canvas.drawCircle(radius, radius, radius, paint);
		} else if (type == TYPE_ROUND) {
			canvas.drawRoundRect(rect, roundRadius, roundRadius, paint);
		} else if (type == TYPE_ELLIPSE) {
			canvas.drawOval(rect, paint);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (type == TYPE_CIRCLE) {
			int width = getMeasuredWidth();
			int height = getMeasuredHeight();

			diameter = Math.min(width, height);
			// Integer halving, so a diameter of 101 gives radius 50.
			radius = diameter / 2;

			// 重新设置测量大小，取宽高中的较小值
			setMeasuredDimension(diameter, diameter);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		rect = new RectF(0, 0, getWidth(), getHeight());
	}

	public void setRoundRadius(int roundRadius) {
		// 值未变化时不重绘
		if (this.roundRadius != roundRadius) {
			this.roundRadius = roundRadius;
			invalidate();
		}
	}

	/**
	 * 设置 View 类型
	 */
	public void setType(int type) {
		// Invalidates only on a real change, which redraws but does not re-measure.
		if (this.type != type) {
			this.type = type;
			invalidate();
		}
	}
}
