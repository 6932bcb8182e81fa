/*
 * Draws a square crop frame centred vertically in the view, with each side equal to the view
 * width. The area above and below the square is filled with the background colour, a border is
 * stroked around the square, and a corner marker image is drawn in each of its corners, rotated in
 * 90-degree steps. init reads the colours, the marker image and its inset from resources once.
 * onDraw recomputes the geometry from the current size on every pass.
 */
package cn.com.prinofen.mvclip.control.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.View;

import cn.com.prinofen.mvclip.R;

/**
 * 类说明：自定义裁框
 */
public class CropView extends View {

	/**
	 * Shared by every drawing step; onDraw resets its colour and style before the fill and again
	 * before the border stroke.
	 */
	private Paint paint;

	// 背景色
	private int backgroundColor = 0xff000000;

	// 边框色
	private int borderColor = 0xffffffff;

	// 边框宽度
	private int borderWidth = 2;

	// 四角提示图片
	private Bitmap bitmap;

	// 裁框四角缩进像素
	private int margin = 10;

	// 绘制路径
	private Path path;

	/**
	 * 构造函数
	 */
	public CropView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * 构造函数
	 */
	public CropView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * 方法描述：初始化
	 */
	private void init() {
		paint = new Paint();
		path = new Path();
		// Resource colours replace the field defaults, so the initialisers above only matter if
		// these lookups are removed.
		backgroundColor = getResources().getColor(R.color.image_crop_bg);
		borderColor = getResources().getColor(R.color.image_crop_color);
		// 使用软件绘制层
		setLayerType(LAYER_TYPE_SOFTWARE, paint);

		// Decoded once and kept for the view's lifetime; onDraw draws it directly for the
		// top-right corner and makes rotated copies for the other corners.
		bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.image_crop_tip);

		// Inset in pixels between the frame corners and the marker images, taken from a dimension
		// resource so it scales with density.
		margin = getResources().getDimensionPixelSize(R.dimen.px_to_dip_10);
	}

	/**
	 * 方法描述：绘制
	 * 
	 * @param canvas
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		// 尺寸尚未确定时重新请求绘制
		if (getWidth() > 0 && getHeight() > 0) {
			paint.setColor(backgroundColor);
			paint.setStyle(Paint.Style.FILL);
			float w = getWidth();
			float h = getHeight();
			// Vertical offset that centres a w-by-w square; for example, w=720 and h=1280 give
			// top=280, so the square spans y 280 to 1000.
			float top = (h - w) / 2;
			canvas.save();
			path.reset();
			path.addRect(new RectF(0, top, w, h - top), Path.Direction.CW);
			// 只在裁框以外的区域绘制背景
			canvas.clipPath(path, Region.Op.XOR);
			// Because of the XOR clip, this full-view fill only paints the bands outside the
			// square.
			canvas.drawRect(0, 0, w, h, paint);
			// Restoring drops the clip so the border and markers that follow can draw inside the
			// square.
			canvas.restore();
			// 绘制边框
			paint.setColor(borderColor);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(borderWidth);
			w = getWidth();
			h = getHeight();
			top = (h - w) / 2;
			// With borderWidth 2, integer division gives 1, so the top edge line lies at top+1 and
			// the 2-pixel stroke covers exactly top..top+2 inside the square; the sides are pushed
			// 1 pixel outward past the view edges.
			canvas.drawRect(-borderWidth / 2, top + borderWidth / 2, w
					+ borderWidth / 2, h - top - borderWidth / 2, paint);

			// 绘制四个角提示图片
			w = getWidth();
			h = getHeight();
			top = (h - w) / 2;
			// Each postRotate adds to the previous one, so the three copies below are turned 90,
			// 180 and 270 degrees for the bottom-right, bottom-left and top-left corners.
			Matrix matrix = new Matrix();
			// 右上角
			canvas.drawBitmap(bitmap, w - margin - bitmap.getWidth(), top
					+ margin + borderWidth, null);

			// 右下角
			matrix.postRotate(90);// 顺时针旋转90度
			Bitmap rotateMap = Bitmap.createBitmap(bitmap, 0, 0,
					bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			canvas.drawBitmap(rotateMap, w - margin - bitmap.getWidth(), h
					- top - margin - borderWidth - bitmap.getHeight(), null);
			// Each rotated copy is freed right after drawing. The identity check keeps the shared
			// source image from being recycled if createBitmap handed it back.
			if (rotateMap != null && rotateMap != bitmap) {
				rotateMap.recycle();
			}
			// 左下角
			matrix.postRotate(90);// 在上一次旋转基础上再顺时针旋转90度
			rotateMap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
					bitmap.getHeight(), matrix, true);
			canvas.drawBitmap(rotateMap, margin, h - top - margin - borderWidth
					- bitmap.getHeight(), null);
			if (rotateMap != null && rotateMap != bitmap) {
				rotateMap.recycle();
			}
			// 左上角
			matrix.postRotate(90);// 在上一次旋转基础上再顺时针旋转90度
			rotateMap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
					bitmap.getHeight(), matrix, true);
			canvas.drawBitmap(rotateMap, margin, top + margin + borderWidth,
					null);
			if (rotateMap != null && rotateMap != bitmap) {
				rotateMap.recycle();
			}
		} else {
			// No size yet, so schedule another draw and try again once layout has given the view
			// dimensions.
			invalidate();
		}
	}
}
