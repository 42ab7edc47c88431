package com.sytevio.utils.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.sytevio.utils.BitmapInit;

import java.util.Map;

/**
 * 聊天气泡里的图片：把图片裁成气泡（mask 图）的形状后显示。裁好的图按 key、气泡和尺寸缓存在
 * BitmapInit.getMaskImages() 里，离开聊天界面时清空。
 */
public class TalkMaskImage extends CommonImageView {

	public TalkMaskImage(Context context) {
		super(context);
	}

	public TalkMaskImage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TalkMaskImage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * @param src 原图
	 * @param maskRes 气泡形状的 drawable（九宫格图按尺寸拉伸）
	 * @param size 结果图的宽高（像素）
	 * @param key 原图的缓存键
	 */
	public void setMaskImage(Bitmap src, int maskRes, Point size, String key) {
		String cacheKey = key + "_" + maskRes + "_" + size.x + "x" + size.y;
		Map<String, Bitmap> maskImages = BitmapInit.getInstance().getMaskImages();
		Bitmap masked = maskImages.get(cacheKey);
		if (masked == null || masked.isRecycled()) {
			masked = Bitmap.createBitmap(size.x, size.y, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(masked);
			Drawable mask = getResources().getDrawable(maskRes);
			mask.setBounds(0, 0, size.x, size.y);
			mask.draw(canvas);

			// Keep the picture only where the bubble is drawn, scaled to cover the whole size.
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			float scale = Math.max((float) size.x / src.getWidth(), (float) size.y / src.getHeight());
			int srcW = (int) (size.x / scale);
			int srcH = (int) (size.y / scale);
			int left = (src.getWidth() - srcW) / 2;
			int top = (src.getHeight() - srcH) / 2;
			canvas.drawBitmap(src, new Rect(left, top, left + srcW, top + srcH), new Rect(0, 0, size.x, size.y), paint);
			maskImages.put(cacheKey, masked);
		}
		setImageBitmap(masked);
	}
}
