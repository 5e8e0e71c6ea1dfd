/*
 * A two-thumb range slider. It keeps the selected range as doubles, and every new value passes
 * through adjust, which clamps it to the absolute range and snaps it to the step. valueToX and
 * xToValue map values to and from pixels on a track inset by the thumb radius. A touch grabs the
 * nearest adjustable thumb and moves it until release. The listener then gets the values as
 * Integer, or as Float for any other number type.
 */
package com.mitario.baseapp.adapters;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.mitario.baseapp.R;

/**
 * Range slider with two thumbs between an absolute minimum and maximum. The values keep the
 * number type of the absolute minimum (Integer or Float). The listener is told
 * about moves made by touch only; values set from code are not reported.
 */
public class RangeSeekBar<T extends Number> extends View {

    public interface OnRangeSeekBarChangeListener<T> {
        void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, T minValue, T maxValue, boolean fromUser);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final T absoluteMinValue;
    /**
     * Both bounds are held as doubles, so all the math runs in double whatever T is.
     */
    private final double absMin;
    private final double absMax;
    /**
     * A step of 0 turns snapping off in adjust.
     */
    private final double step;
    private final float thumbRadius;
    private final float lineHeight;

    /**
     * The constructor, both setters and moveThumb together keep absMin <= minValue <= maxValue <=
     * absMax.
     */
    private double minValue;
    private double maxValue;
    private boolean isMinValueAdjustable = true;
    private boolean isMaxValueAdjustable = true;
    private boolean notifyWhileDragging = false;
    // 0 when no thumb is dragged, 1 for the min thumb, 2 for the max thumb
    private int pressedThumb = 0;
    private OnRangeSeekBarChangeListener<T> listener;

    public RangeSeekBar(T absoluteMinValue, T absoluteMaxValue, Context context) {
        this(absoluteMinValue, null, absoluteMaxValue, context);
    }

    public RangeSeekBar(T absoluteMinValue, T step, T absoluteMaxValue, Context context) {
        super(context);
        this.absoluteMinValue = absoluteMinValue;
        this.absMin = absoluteMinValue.doubleValue();
        this.absMax = absoluteMaxValue.doubleValue();
        // Without a step, values move freely, apart from Integer rounding.
        this.step = step != null ? step.doubleValue() : 0d;
        this.minValue = absMin;
        this.maxValue = absMax;
        // Sizes are in dp: a 10 dp thumb radius and a 3 dp line, converted to pixels.
        float density = context.getResources().getDisplayMetrics().density;
        thumbRadius = 10 * density;
        lineHeight = 3 * density;
    }

    /**
     * A min above the current max moves the max up with it.
     */
    public void setSelectedMinValue(T value) {
        // adjust runs before the comparison, so the max is pushed only to the clamped, snapped
        // min.
        minValue = adjust(value.doubleValue());
        if (minValue > maxValue) {
            maxValue = minValue;
        }
        invalidate();
    }

    /**
     * A max below the current min moves the min down with it.
     */
    public void setSelectedMaxValue(T value) {
        maxValue = adjust(value.doubleValue());
        if (maxValue < minValue) {
            minValue = maxValue;
        }
        invalidate();
    }

    public void setIsMinValueAdjustable(boolean isMinValueAdjustable) {
        this.isMinValueAdjustable = isMinValueAdjustable;
    }

    public void setIsMaxValueAdjustable(boolean isMaxValueAdjustable) {
        this.isMaxValueAdjustable = isMaxValueAdjustable;
    }

    public void setNotifyWhileDragging(boolean notifyWhileDragging) {
        this.notifyWhileDragging = notifyWhileDragging;
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
        this.listener = listener;
    }

    // clamps to the absolute range and snaps to the step (whole numbers for Integer)
    private double adjust(double value) {
        value = Math.max(absMin, Math.min(absMax, value));
        if (step > 0) {
            // Snaps to the nearest multiple of step counted from absMin. With absMin 1, step 5 and
            // value 13: (13 - 1) / 5 = 2.4 rounds to 2, giving 11.
            value = absMin + Math.round((value - absMin) / step) * step;
            // Rounding up can pass the max. With absMin 0, absMax 13 and step 5, the value 13
            // gives 2.6, which rounds to 3 and so 15, then is capped back to 13.
            value = Math.min(absMax, value);
        }
        if (absoluteMinValue instanceof Integer) {
            // For Integer sliders, a free value such as 3.6 from a touch is stored as 4.
            value = Math.round(value);
        }
        return value;
    }

    @SuppressWarnings("unchecked")
    private T toNumber(double value) {
        Number number;
        if (absoluteMinValue instanceof Integer) {
            // Math.round returns a long, which is narrowed to int here. Every type other than
            // Integer becomes a Float.
            number = (int) Math.round(value);
        } else {
            number = (float) value;
        }
        return (T) number;
    }

    private float valueToX(double value) {
        // The track runs between the centres of thumbs placed at each end. With a width of 220 px
        // and a radius of 10, the track is 200 px, and the midpoint of the range maps to x = 10 +
        // 100 = 110.
        float width = getWidth() - 2 * thumbRadius;
        double range = absMax - absMin;
        // An empty or inverted range puts both thumbs at the left end instead of dividing by zero.
        return thumbRadius + (float) (range <= 0 ? 0 : (value - absMin) / range * width);
    }

    private double xToValue(float x) {
        float width = getWidth() - 2 * thumbRadius;
        // Before layout the width is 0, so the track length would be negative.
        if (width <= 0) {
            return absMin;
        }
        // A touch outside the track gives a value outside the range, and adjust in moveThumb
        // clamps it.
        return absMin + (x - thumbRadius) / width * (absMax - absMin);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // When the parent sets no width limit, the bar is 200 px wide.
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ?
                200 : MeasureSpec.getSize(widthMeasureSpec);
        // The default height fits one thumb plus padding. It is replaced only by an exact height;
        // an AT_MOST limit is not applied.
        int height = (int) (thumbRadius * 2 + getPaddingTop() + getPaddingBottom());
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            height = MeasureSpec.getSize(heightMeasureSpec);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerY = getHeight() / 2f;
        float minX = valueToX(minValue);
        float maxX = valueToX(maxValue);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(getResources().getColor(R.color.edit_text_background));
        // The full track is drawn first, then the selected segment between the thumbs is drawn
        // over it.
        canvas.drawRect(thumbRadius, centerY - lineHeight / 2, getWidth() - thumbRadius, centerY + lineHeight / 2, paint);
        paint.setColor(getResources().getColor(R.color.greenDark));
        canvas.drawRect(minX, centerY - lineHeight / 2, maxX, centerY + lineHeight / 2, paint);

        // A thumb that cannot be adjusted is drawn grey.
        paint.setColor(getResources().getColor(isMinValueAdjustable ? R.color.greenDarker : R.color.mygray));
        canvas.drawCircle(minX, centerY, thumbRadius, paint);
        paint.setColor(getResources().getColor(isMaxValueAdjustable ? R.color.greenDarker : R.color.mygray));
        canvas.drawCircle(maxX, centerY, thumbRadius, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled bar declines the touch, so it goes to views below.
        if (!isEnabled()) {
            return false;
        }
        float x = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pressedThumb = getNearestThumb(x);
                if (pressedThumb == 0) {
                    // Neither thumb can be adjusted. Returning false on ACTION_DOWN means the rest
                    // of this gesture is not delivered to this view.
                    return false;
                }
                setPressed(true);
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking over the drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // The grabbed thumb jumps straight to the touch point.
                moveThumb(x);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (pressedThumb != 0) {
                    moveThumb(x);
                    if (notifyWhileDragging) {
                        // On release the listener is always told, whether or not it was told
                        // during the drag.
                        notifyListener();
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pressedThumb != 0) {
                    moveThumb(x);
                    // Cleared so later MOVE events without a new DOWN leave both thumbs in place.
                    pressedThumb = 0;
                    setPressed(false);
                    notifyListener();
                }
                return true;
            default:
                return true;
        }
    }

    // picks the adjustable thumb nearest to x; when both sit on the same spot, the side of the touch decides
    private int getNearestThumb(float x) {
        if (!isMinValueAdjustable && !isMaxValueAdjustable) {
            return 0;
        }
        if (!isMinValueAdjustable) {
            return 2;
        }
        if (!isMaxValueAdjustable) {
            return 1;
        }
        float minX = valueToX(minValue);
        float maxX = valueToX(maxValue);
        if (minX == maxX) {
            // Thumbs that overlap are told apart by the side of the touch, so a touch on the left
            // grabs the min thumb, which can still move left.
            return x < minX ? 1 : 2;
        }
        // At equal distance the min thumb wins.
        return Math.abs(x - minX) <= Math.abs(x - maxX) ? 1 : 2;
    }

    // a thumb stops at the other thumb
    private void moveThumb(float x) {
        double value = adjust(xToValue(x));
        if (pressedThumb == 1) {
            // The min thumb is capped at maxValue: with max 40, a touch mapping to 55 sets min to
            // 40.
            minValue = Math.min(value, maxValue);
        } else if (pressedThumb == 2) {
            maxValue = Math.max(value, minValue);
        }
        invalidate();
    }

    private void notifyListener() {
        if (listener != null) {
            // fromUser is always true, because only the touch handler calls this.
            listener.onRangeSeekBarValuesChanged(this, toNumber(minValue), toNumber(maxValue), true);
        }
    }
}
