/*
 * Draws a tappable square check box. A tap flips the stored state, redraws, and reports the new
 * state to a single listener; drawing switches between an outline and a filled square.
 */
package com.quamezo.noqueue.BackGround;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A check box drawn as a plain square, filled when checked. A tap toggles it and tells the
 * listener.
 */
public class SmoothCheckBox extends View {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(SmoothCheckBox checkBox, boolean isChecked);
    }

    /**
     * Starts false and changes only in performClick.
     */
    private boolean mChecked;
    private OnCheckedChangeListener mListener;
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SmoothCheckBox(Context context) {
        this(context, null);
    }

    public SmoothCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        mPaint.setColor(Color.parseColor("#2c72be"));
        mPaint.setStrokeWidth(4);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        mListener = listener;
    }

    @Override
    public boolean performClick() {
        // Toggled before the listener runs, so onCheckedChanged receives the new state.
        mChecked = !mChecked;
        invalidate();
        if (mListener != null) {
            mListener.onCheckedChanged(this, mChecked);
        }
        return super.performClick();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The box is 24dp square. At density 2.0 this is 48 px, which resolveSize keeps unless the
        // parent sets an exact or smaller limit.
        int size = (int) (24 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mPaint.setStyle(mChecked ? Paint.Style.FILL : Paint.Style.STROKE);
        // Inset by half the 4 px stroke, so the outline, which is drawn centred on the edges, is
        // not cut off at the view bounds.
        canvas.drawRect(2, 2, getWidth() - 2, getHeight() - 2, mPaint);
    }
}
