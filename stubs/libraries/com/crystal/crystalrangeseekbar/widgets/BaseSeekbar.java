/*
 * Stand-in for the crystalrangeseekbar library, which no registry serves: only what the app calls.
 */
package com.crystal.crystalrangeseekbar.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Horizontal track from minValue to maxValue with round thumbs the user drags; values are whole
 * numbers.
 */
abstract class BaseSeekbar extends View {

    int minValue = 0;
    int maxValue = 100;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    BaseSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private float radius() {
        return getHeight() / 2f;
    }

    float toX(float value) {
        return radius() + (value - minValue) * (getWidth() - 2 * radius()) / (maxValue - minValue);
    }

    int toValue(float x) {
        int value = Math.round(minValue + (x - radius()) * (maxValue - minValue) / (getWidth() - 2 * radius()));
        return clamp(value);
    }

    int clamp(float value) {
        return Math.round(Math.max(minValue, Math.min(maxValue, value)));
    }

    /**
     * Draws the track, the chosen span from..to in colour, and a thumb at each given value.
     */
    void drawBar(Canvas canvas, float from, float to, float... thumbs) {
        float y = getHeight() / 2f;
        paint.setStrokeWidth(getHeight() / 6f);
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(toX(minValue), y, toX(maxValue), y, paint);
        paint.setColor(Color.parseColor("#385ED8"));
        canvas.drawLine(toX(from), y, toX(to), y, paint);
        paint.setColor(Color.parseColor("#BE53CE"));
        for (float thumb : thumbs) {
            canvas.drawCircle(toX(thumb), y, radius(), paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP) {
            onDrag(action == MotionEvent.ACTION_DOWN, toValue(event.getX()));
            invalidate();
            return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Moves a thumb to value; down is true for the touch that starts a drag.
     */
    abstract void onDrag(boolean down, int value);
}
