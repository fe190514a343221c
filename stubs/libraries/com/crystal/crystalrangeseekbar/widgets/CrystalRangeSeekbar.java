/*
 * Stand-in for the crystalrangeseekbar library, which no registry serves: only what the app calls.
 */
package com.crystal.crystalrangeseekbar.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarChangeListener;

/**
 * Two-thumb slider for a range. A drag moves the thumb nearer to where it starts, never past the
 * other one, and reports both values to the listener.
 */
public class CrystalRangeSeekbar extends BaseSeekbar {

    private int startMin = 0, startMax = 100;
    private int selectedMin = 0, selectedMax = 100;
    private boolean draggingMax;
    private OnRangeSeekbarChangeListener listener;

    public CrystalRangeSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CrystalRangeSeekbar setMinStartValue(int value) {
        startMin = value;
        return this;
    }

    public CrystalRangeSeekbar setMaxStartValue(int value) {
        startMax = value;
        return this;
    }

    public void apply() {
        selectedMin = clamp(startMin);
        selectedMax = Math.max(selectedMin, clamp(startMax));
        invalidate();
    }

    public void setOnRangeSeekbarChangeListener(OnRangeSeekbarChangeListener listener) {
        this.listener = listener;
    }

    @Override
    void onDrag(boolean down, int value) {
        if (down) {
            draggingMax = Math.abs(value - selectedMax) < Math.abs(value - selectedMin) || value > selectedMax;
        }
        if (draggingMax) {
            selectedMax = Math.max(selectedMin, value);
        } else {
            selectedMin = Math.min(selectedMax, value);
        }
        if (listener != null) {
            listener.valueChanged(selectedMin, selectedMax);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawBar(canvas, selectedMin, selectedMax, selectedMin, selectedMax);
    }
}
