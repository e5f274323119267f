/*
 * Draws totalIndex dots with a 3 dp radius and 8 dp gaps between them, centred in the view. The
 * dot at currentIndex uses colorPrimary and the others are grey. setTotalIndex asks for a new
 * measure because the width depends on the count; setCurrentIndex only redraws.
 */
package com.dorrovia.friggatrack.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.dorrovia.friggatrack.R;

/**
 * Row of page dots under a ViewPager: one per page, the current page's dot in the primary colour.
 */
public class Indicator extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private final float gap;
    private int totalIndex;
    private int currentIndex;

    public Indicator(Context context) {
        this(context, null);
    }

    public Indicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        // The sizes are fixed in dp and turned into pixels once, using the screen density.
        radius = 3 * density;
        gap = 8 * density;
    }

    public void setTotalIndex(int totalIndex) {
        this.totalIndex = totalIndex;
        requestLayout();
        invalidate();
    }

    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example: 4 dots at density 2 give 4*12 + 3*16 = 96 px plus padding. The max(0, ...)
        // stops a count of zero from giving a negative gap.
        int width = (int) Math.ceil(totalIndex * 2 * radius + Math.max(0, totalIndex - 1) * gap)
                + getPaddingLeft() + getPaddingRight();
        int height = (int) Math.ceil(2 * radius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn when the count is zero or negative.
        if (totalIndex <= 0) {
            return;
        }
        float rowWidth = totalIndex * 2 * radius + (totalIndex - 1) * gap;
        // Centring uses the whole view width, not the padding, so the row sits in the middle even
        // when the view is wider than it measured.
        float x = (getWidth() - rowWidth) / 2 + radius;
        float y = getHeight() / 2f;
        int selected = ContextCompat.getColor(getContext(), R.color.colorPrimary);
        int normal = ContextCompat.getColor(getContext(), android.R.color.darker_gray);
        for (int i = 0; i < totalIndex; i++) {
            // A currentIndex outside 0 to totalIndex-1 leaves every dot grey.
            paint.setColor(i == currentIndex ? selected : normal);
            canvas.drawCircle(x, y, radius, paint);
            x += 2 * radius + gap;
        }
    }
}
