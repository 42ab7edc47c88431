package com.sytevio.utils.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.fennenor.ss.R;

/**
 * 圆环进度条：底圈用 roundColor，已完成的弧用 roundProgressColor，从 12 点方向顺时针画。
 * roundStyle 为 STROKE 时画圆环，FILL 时画扇形；textIsDisplayable 时在中间显示百分比。
 */
public class RoundProgressBar extends View {

	public static final int STROKE = 0;
	public static final int FILL = 1;

	private Paint paint = new Paint();
	private RectF oval = new RectF();

	private int roundColor;
	private int roundProgressColor;
	private int textColor;
	private float textSize;
	private float roundWidth;
	private int max;
	private int progress;
	private boolean textIsDisplayable;
	private int style;

	public RoundProgressBar(Context context) {
		this(context, null);
	}

	public RoundProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		float density = context.getResources().getDisplayMetrics().density;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar);
		roundColor = a.getColor(R.styleable.RoundProgressBar_roundColor,
				context.getResources().getColor(R.color.util_round_bg));
		roundProgressColor = a.getColor(R.styleable.RoundProgressBar_roundProgressColor,
				context.getResources().getColor(R.color.dialog_bar_color));
		textColor = a.getColor(R.styleable.RoundProgressBar_roundTextColor,
				context.getResources().getColor(R.color.dialog_bar_color));
		textSize = a.getDimension(R.styleable.RoundProgressBar_roundTextSize, 12 * density);
		roundWidth = a.getDimension(R.styleable.RoundProgressBar_roundWidth, 3 * density);
		max = a.getInteger(R.styleable.RoundProgressBar_max, 100);
		textIsDisplayable = a.getBoolean(R.styleable.RoundProgressBar_textIsDisplayable, false);
		style = a.getInt(R.styleable.RoundProgressBar_roundStyle, STROKE);
		a.recycle();
		paint.setAntiAlias(true);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float centre = Math.min(getWidth(), getHeight()) / 2f;
		float radius = centre - roundWidth / 2;

		paint.setColor(roundColor);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(roundWidth);
		canvas.drawCircle(centre, centre, radius, paint);

		float sweep = max > 0 ? 360f * progress / max : 0;
		paint.setColor(roundProgressColor);
		if (style == FILL) {
			paint.setStyle(Paint.Style.FILL_AND_STROKE);
			oval.set(centre - radius, centre - radius, centre + radius, centre + radius);
			canvas.drawArc(oval, -90, sweep, true, paint);
		} else {
			oval.set(centre - radius, centre - radius, centre + radius, centre + radius);
			canvas.drawArc(oval, -90, sweep, false, paint);
		}

		if (textIsDisplayable && max > 0) {
			int percent = (int) (100f * progress / max);
			paint.setStrokeWidth(0);
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(textColor);
			paint.setTextSize(textSize);
			String text = percent + "%";
			float textWidth = paint.measureText(text);
			canvas.drawText(text, centre - textWidth / 2, centre + textSize / 2, paint);
		}
	}

	public synchronized void setMax(int max) {
		this.max = max;
		postInvalidate();
	}

	/**
	 * 设置进度，取值限制在 0 到 max 之间；可在非主线程调用
	 */
	public synchronized void setProgress(int progress) {
		this.progress = Math.max(0, Math.min(progress, max));
		postInvalidate();
	}
}
