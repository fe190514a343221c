/*
 * Stand-in for the crystalrangeseekbar library, which no registry serves: only what the app calls.
 */
package com.crystal.crystalrangeseekbar.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.crystal.crystalrangeseekbar.interfaces.OnSeekbarChangeListener;

/**
 * One-thumb slider. setMinStartValue and setMaxValue take effect on apply(); a drag reports the
 * new value to the listener, setPosition only moves the thumb.
 */
public class CrystalSeekbar extends BaseSeekbar {

    private int startValue = 0;
    private float position = 0;
    private OnSeekbarChangeListener listener;

    public CrystalSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CrystalSeekbar setMinStartValue(int value) {
        startValue = value;
        return this;
    }

    public CrystalSeekbar setMaxValue(int value) {
        maxValue = value;
        return this;
    }

    public void apply() {
        position = clamp(startValue);
        invalidate();
    }

    public void setOnSeekbarChangeListener(OnSeekbarChangeListener listener) {
        this.listener = listener;
    }

    public void setPosition(float value) {
        position = Math.max(minValue, Math.min(maxValue, value));
        invalidate();
    }

    @Override
    void onDrag(boolean down, int value) {
        position = value;
        if (listener != null) {
            listener.valueChanged(value);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawBar(canvas, minValue, position, position);
    }
}
