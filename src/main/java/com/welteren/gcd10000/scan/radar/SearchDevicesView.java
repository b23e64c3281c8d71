/*
 * Draws the radar. Each onDraw paints three rings and, while searching, a 60-degree wedge starting
 * at mAngle. It then advances mAngle 6 degrees and schedules another draw 50 ms later, which turns
 * the sweep 120 degrees a second. setSearching(false) stops the rescheduling.
 */
package com.welteren.gcd10000.scan.radar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Radar picture for the LAN search: three rings, and while searching a sweep that turns.
 */
public class SearchDevicesView extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private boolean mSearching;
    private float mAngle;

    public SearchDevicesView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSearching(boolean searching) {
        mSearching = searching;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // r is the largest radius that fits: a 300x200 view gives r 100 and rings at about 33, 67
        // and 100.
        float cx = getWidth() / 2f, cy = getHeight() / 2f, r = Math.min(cx, cy);
        mPaint.setStyle(Paint.Style.STROKE);
        // Alpha 0x80 draws the rings half transparent, and the sweep uses the fainter 0x40.
        mPaint.setColor(0x8000A0E9);
        for (int i = 1; i <= 3; i++) {
            canvas.drawCircle(cx, cy, r * i / 3, mPaint);
        }
        if (mSearching) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(0x4000A0E9);
            mOval.set(cx - r, cy - r, cx + r, cy + r);
            canvas.drawArc(mOval, mAngle, 60, true, mPaint);
            mAngle = (mAngle + 6) % 360;
            postInvalidateDelayed(50);
        }
    }
}
