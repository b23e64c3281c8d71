/*
 * The constructor reads the XML attributes once. The setters change max, min or progress under the
 * object lock and call postInvalidate, so they may be called from any thread. onDraw holds the
 * same lock and draws the ring, the arc and the text with one reused Paint and RectF.
 */
package com.melnevik.smart.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.melnevik.smarthomexr.R;

/**
 * Temperature ring: a circle in roundColor with an arc in roundProgressColor covering
 * (progress - min) / (max - min) of it, clockwise from the top, and the temperature in the middle.
 * style STROKE draws the arc as a line, FILL as a filled sector.
 */
public class TempRoundProgressBar extends View {
	private static final int STROKE = 0;
	private static final int FILL = 1;

	/**
	 * Shared by all shapes: onDraw sets style, colour and width before each one.
	 */
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private int roundColor;
	private int roundProgressColor;
	private int textColor;
	private float textSize;
	private float roundWidth;
	private boolean textIsDisplayable;
	private int style;
	private int max;
	/**
	 * Has no XML attribute; only setMin changes it.
	 */
	private int min = 0;
	private int progress;

	public TempRoundProgressBar(Context context) {
		this(context, null);
	}

	public TempRoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TempRoundProgressBar);
		roundColor = a.getColor(R.styleable.TempRoundProgressBar_roundColor, Color.LTGRAY);
		roundProgressColor = a.getColor(R.styleable.TempRoundProgressBar_roundProgressColor, Color.rgb(0xFF, 0x8C, 0));
		textColor = a.getColor(R.styleable.TempRoundProgressBar_textColor, Color.DKGRAY);
		textSize = a.getDimension(R.styleable.TempRoundProgressBar_textSize, 40);
		roundWidth = a.getDimension(R.styleable.TempRoundProgressBar_roundWidth, 10);
		max = a.getInteger(R.styleable.TempRoundProgressBar_max, 100);
		textIsDisplayable = a.getBoolean(R.styleable.TempRoundProgressBar_textIsDisplayable, true);
		style = a.getInt(R.styleable.TempRoundProgressBar_style, STROKE);
		a.recycle();
	}

	public synchronized void setMax(int max) {
		this.max = max;
		// postInvalidate also works when called from a thread other than the UI thread.
		postInvalidate();
	}

	public synchronized void setMin(int min) {
		this.min = min;
		postInvalidate();
	}

	public synchronized void setProgress(int progress) {
		this.progress = progress;
		postInvalidate();
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		// Inset by half the stroke so the ring fits: a 200 x 120 view with roundWidth 10 gives cx
		// 100, cy 60 and r 55.
		float r = Math.min(cx, cy) - roundWidth / 2;
		paint.setStrokeWidth(roundWidth);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(roundColor);
		canvas.drawCircle(cx, cy, r, paint);

		// progress is clamped into [min, max]: min 16, max 30 and progress 23 give 7 / 14 = 0.5,
		// an arc of 180 degrees. When max <= min, the ratio is 0 rather than a division by zero or
		// by a negative number.
		float ratio = max > min ? (float) (Math.max(min, Math.min(max, progress)) - min) / (max - min) : 0;
		paint.setColor(roundProgressColor);
		paint.setStyle(style == FILL ? Paint.Style.FILL_AND_STROKE : Paint.Style.STROKE);
		oval.set(cx - r, cy - r, cx + r, cy + r);
		// -90 starts the arc at the top; for FILL, the sweep is closed through the centre, drawing
		// a sector.
		canvas.drawArc(oval, -90, 360 * ratio, style == FILL, paint);

		if (textIsDisplayable) {
			paint.setStyle(Paint.Style.FILL);
			// The ring stroke width is reset so the text is not drawn thickened.
			paint.setStrokeWidth(0);
			paint.setColor(textColor);
			paint.setTextSize(textSize);
			paint.setTextAlign(Paint.Align.CENTER);
			// Shows progress unclamped; adding textSize / 3 lowers the baseline so the text sits
			// about centred.
			canvas.drawText(progress + "\u2103", cx, cy + textSize / 3, paint);
		}
	}
}
