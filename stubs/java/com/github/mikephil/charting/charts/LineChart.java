// Stand-in for MPAndroidChart's LineChart (not served by any registry here): draws the data sets (lines or cubic
// curves, circles, fill), grid, limit lines, axis labels and legend; a touch highlights the nearest entry and shows the marker.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public class LineChart extends Chart {
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF content = new RectF();
    private LineData data;
    private Entry highlightedEntry;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public void setData(LineData data) {
        this.data = data;
        highlighted = null;
        highlightedEntry = null;
        invalidate();
    }

    private boolean hasData() {
        return data != null && data.getEntryCount() > 0;
    }

    /** Works out the axis ranges and labels, then the content area left after labels and legend. */
    private void prepare() {
        float[] b = data.getBounds();
        xAxis.calculate(b[0], b[1]);
        axisLeft.calculate(b[2], b[3]);
        axisRight.calculate(b[2], b[3]);
        float left = dp(10), top = dp(10), right = dp(10), bottom = dp(10);
        if (axisLeft.isEnabled()) left += maxLabelWidth(axisLeft) + dp(5);
        if (axisRight.isEnabled()) right += maxLabelWidth(axisRight) + dp(5);
        if (xAxis.isEnabled()) {
            float h = textHeight(xAxis.getTextSize()) + dp(5);
            if (xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM) bottom += h; else top += h;
        }
        if (legend.isEnabled()) {
            int rows = legend.getOrientation() == Legend.LegendOrientation.VERTICAL ? legendEntries().size() : 1;
            float h = rows * (textHeight(legend.getTextSize()) + dp(4)) + dp(4);
            if (legend.getVerticalAlignment() == Legend.LegendVerticalAlignment.TOP) top += h; else bottom += h;
        }
        content.set(left, top, getWidth() - right, getHeight() - bottom);
    }

    private float maxLabelWidth(AxisBase axis) {
        paint.setTextSize(dp(axis.getTextSize()));
        float max = 0;
        for (int i = 0; i < axis.getEntries().length; i++) max = Math.max(max, paint.measureText(axis.getFormattedLabel(i)));
        return max;
    }

    private float textHeight(float sizeDp) {
        paint.setTextSize(dp(sizeDp));
        Paint.FontMetrics fm = paint.getFontMetrics();
        return fm.descent - fm.ascent;
    }

    private float px(float x) {
        return content.left + (x - xAxis.getAxisMinimum()) / (xAxis.getAxisMaximum() - xAxis.getAxisMinimum()) * content.width();
    }

    private float py(float y) {
        return content.bottom - (y - axisLeft.getAxisMinimum()) / (axisLeft.getAxisMaximum() - axisLeft.getAxisMinimum()) * content.height();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!hasData()) {
            paint.setColor(Color.rgb(247, 189, 51));
            paint.setTextSize(dp(12));
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText("No chart data available.", getWidth() / 2f, getHeight() / 2f, paint);
            paint.setTextAlign(Paint.Align.LEFT);
            return;
        }
        prepare();
        paint.setStyle(Paint.Style.FILL);
        if (drawGridBackground) {
            paint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(content, paint);
        }
        drawGrid(canvas);
        int saved = canvas.save();
        canvas.clipRect(content);
        for (ILineDataSet set : data.getDataSets()) drawDataSet(canvas, set);
        canvas.restoreToCount(saved);
        drawLimitLines(canvas);
        drawAxes(canvas);
        if (legend.isEnabled()) drawLegend(canvas);
        if (highlightedEntry != null) {
            float x = px(highlightedEntry.getX()), y = py(highlightedEntry.getY());
            paint.setStyle(Paint.Style.STROKE);
            paint.setPathEffect(null);
            paint.setStrokeWidth(dp(0.5f));
            paint.setColor(Color.rgb(255, 187, 115));
            canvas.drawLine(x, content.top, x, content.bottom, paint);
            canvas.drawLine(content.left, y, content.right, y, paint);
            if (marker != null) marker.draw(canvas, x, y);
        }
    }

    private void drawGrid(Canvas canvas) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dp(1));
        if (xAxis.isEnabled() && xAxis.isDrawGridLinesEnabled()) {
            paint.setColor(xAxis.getGridColor());
            paint.setPathEffect(xAxis.getGridDashPathEffect());
            for (float v : xAxis.getEntries()) canvas.drawLine(px(v), content.top, px(v), content.bottom, paint);
        }
        if (axisLeft.isEnabled() && axisLeft.isDrawGridLinesEnabled()) {
            paint.setColor(axisLeft.getGridColor());
            paint.setPathEffect(axisLeft.getGridDashPathEffect());
            for (float v : axisLeft.getEntries()) canvas.drawLine(content.left, py(v), content.right, py(v), paint);
        }
        paint.setPathEffect(null);
        if (drawBorders) {
            paint.setColor(Color.BLACK);
            canvas.drawRect(content, paint);
        }
    }

    private void drawDataSet(Canvas canvas, ILineDataSet set) {
        int n = set.getEntryCount();
        Path path = new Path();
        for (int j = 0; j < n; j++) {
            Entry cur = set.getEntryForIndex(j);
            if (j == 0) {
                path.moveTo(px(cur.getX()), py(cur.getY()));
            } else if (set.getMode() == LineDataSet.Mode.CUBIC_BEZIER) {
                // Control points follow the neighbours' slope (intensity 0.2), so the curve passes through every entry.
                Entry prevPrev = set.getEntryForIndex(Math.max(j - 2, 0)), prev = set.getEntryForIndex(j - 1);
                Entry next = set.getEntryForIndex(Math.min(j + 1, n - 1));
                float prevDx = (px(cur.getX()) - px(prevPrev.getX())) * 0.2f, prevDy = (py(cur.getY()) - py(prevPrev.getY())) * 0.2f;
                float curDx = (px(next.getX()) - px(prev.getX())) * 0.2f, curDy = (py(next.getY()) - py(prev.getY())) * 0.2f;
                path.cubicTo(px(prev.getX()) + prevDx, py(prev.getY()) + prevDy,
                        px(cur.getX()) - curDx, py(cur.getY()) - curDy, px(cur.getX()), py(cur.getY()));
            } else {
                path.lineTo(px(cur.getX()), py(cur.getY()));
            }
        }
        if (n > 1 && set.isDrawFilledEnabled()) {
            Path fill = new Path(path);
            fill.lineTo(px(set.getEntryForIndex(n - 1).getX()), content.bottom);
            fill.lineTo(px(set.getEntryForIndex(0).getX()), content.bottom);
            fill.close();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(set.getColor());
            paint.setAlpha(85);
            canvas.drawPath(fill, paint);
        }
        if (n > 1) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(set.getColor());
            paint.setStrokeWidth(dp(set.getLineWidth()));
            canvas.drawPath(path, paint);
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(dp(set.getValueTextSize()));
        for (int j = 0; j < n; j++) {
            Entry e = set.getEntryForIndex(j);
            float x = px(e.getX()), y = py(e.getY()), r = dp(set.getCircleRadius());
            if (set.isDrawCirclesEnabled()) {
                paint.setColor(set.getCircleColor());
                canvas.drawCircle(x, y, r, paint);
                if (set.isDrawCircleHoleEnabled()) {
                    paint.setColor(Color.WHITE);
                    canvas.drawCircle(x, y, r / 2, paint);
                }
            }
            if (set.isDrawValuesEnabled()) {
                paint.setColor(set.getColor());
                canvas.drawText(String.format(Locale.getDefault(), "%.1f", e.getY()), x, y - r - dp(2), paint);
            }
        }
        paint.setTextAlign(Paint.Align.LEFT);
    }

    private void drawLimitLines(Canvas canvas) {
        paint.setStyle(Paint.Style.STROKE);
        for (LimitLine line : axisLeft.getLimitLines()) {
            if (!line.isEnabled()) continue;
            paint.setColor(line.getLineColor());
            paint.setStrokeWidth(dp(line.getLineWidth()));
            paint.setPathEffect(line.getDashPathEffect());
            Path path = new Path();
            path.moveTo(content.left, py(line.getLimit()));
            path.lineTo(content.right, py(line.getLimit()));
            canvas.drawPath(path, paint);
        }
        paint.setPathEffect(null);
    }

    private void drawAxes(Canvas canvas) {
        paint.setStrokeWidth(dp(1));
        if (xAxis.isEnabled()) {
            boolean bottom = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
            float lineY = bottom ? content.bottom : content.top;
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.GRAY);
            canvas.drawLine(content.left, lineY, content.right, lineY, paint);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(xAxis.getTextColor());
            paint.setTextSize(dp(xAxis.getTextSize()));
            paint.setTextAlign(Paint.Align.CENTER);
            Paint.FontMetrics fm = paint.getFontMetrics();
            float baseline = bottom ? lineY + dp(5) - fm.ascent : lineY - dp(5) - fm.descent;
            float[] values = xAxis.getEntries();
            for (int i = 0; i < values.length; i++) {
                String label = xAxis.getFormattedLabel(i);
                float x = px(values[i]), half = paint.measureText(label) / 2;
                if (xAxis.isAvoidFirstLastClippingEnabled() && (i == 0 || i == values.length - 1)) {
                    x = Math.max(half, Math.min(x, getWidth() - half));
                }
                canvas.drawText(label, x, baseline, paint);
            }
        }
        drawYAxis(canvas, axisLeft, content.left, Paint.Align.RIGHT, -dp(5));
        drawYAxis(canvas, axisRight, content.right, Paint.Align.LEFT, dp(5));
        paint.setTextAlign(Paint.Align.LEFT);
    }

    private void drawYAxis(Canvas canvas, YAxis axis, float lineX, Paint.Align align, float offset) {
        if (!axis.isEnabled()) return;
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.GRAY);
        canvas.drawLine(lineX, content.top, lineX, content.bottom, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(axis.getTextColor());
        paint.setTextSize(dp(axis.getTextSize()));
        paint.setTextAlign(align);
        Paint.FontMetrics fm = paint.getFontMetrics();
        float[] values = axis.getEntries();
        for (int i = 0; i < values.length; i++) {
            float y = content.bottom - (values[i] - axis.getAxisMinimum()) / (axis.getAxisMaximum() - axis.getAxisMinimum()) * content.height();
            canvas.drawText(axis.getFormattedLabel(i), lineX + offset, y - (fm.ascent + fm.descent) / 2, paint);
        }
    }

    /** One legend entry per distinct label and colour. */
    private Map<String, Integer> legendEntries() {
        Map<String, Integer> entries = new LinkedHashMap<>();
        for (ILineDataSet set : data.getDataSets()) {
            if (set.getLabel() != null) entries.put(set.getLabel() + "\u0000" + set.getColor(), set.getColor());
        }
        return entries;
    }

    private void drawLegend(Canvas canvas) {
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(dp(legend.getTextSize()));
        Paint.FontMetrics fm = paint.getFontMetrics();
        float rowHeight = fm.descent - fm.ascent + dp(4), form = dp(data.getDataSets().get(0).getFormSize());
        boolean vertical = legend.getOrientation() == Legend.LegendOrientation.VERTICAL;
        Map<String, Integer> entries = legendEntries();
        float width = 0;
        for (String key : entries.keySet()) {
            float w = form + dp(3) + paint.measureText(key.substring(0, key.indexOf('\u0000')));
            width = vertical ? Math.max(width, w) : width + w + dp(6);
        }
        float startX = legend.getHorizontalAlignment() == Legend.LegendHorizontalAlignment.LEFT ? content.left
                : legend.getHorizontalAlignment() == Legend.LegendHorizontalAlignment.RIGHT ? getWidth() - dp(10) - width
                : (getWidth() - width) / 2;
        float rows = vertical ? entries.size() : 1;
        float y = legend.getVerticalAlignment() == Legend.LegendVerticalAlignment.TOP ? dp(8)
                : getHeight() - dp(8) - rows * rowHeight;
        float x = startX;
        for (Map.Entry<String, Integer> entry : entries.entrySet()) {
            String label = entry.getKey().substring(0, entry.getKey().indexOf('\u0000'));
            float mid = y + rowHeight / 2;
            paint.setColor(entry.getValue());
            canvas.drawRect(x, mid - form / 2, x + form, mid + form / 2, paint);
            paint.setColor(legend.getTextColor());
            canvas.drawText(label, x + form + dp(3), mid - (fm.ascent + fm.descent) / 2, paint);
            if (vertical) {
                y += rowHeight;
            } else {
                x += form + dp(3) + paint.measureText(label) + dp(6);
            }
        }
    }

    /** A touch (or drag) highlights the entry nearest in x (then in y) and refreshes the marker for it. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled || !hasData()) return super.onTouchEvent(event);
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            prepare();
            float bestDx = Float.MAX_VALUE, bestDy = Float.MAX_VALUE;
            for (ILineDataSet set : data.getDataSets()) {
                for (int i = 0; i < set.getEntryCount(); i++) {
                    Entry e = set.getEntryForIndex(i);
                    float dx = Math.abs(px(e.getX()) - event.getX()), dy = Math.abs(py(e.getY()) - event.getY());
                    if (dx < bestDx || (dx == bestDx && dy < bestDy)) {
                        bestDx = dx;
                        bestDy = dy;
                        highlightedEntry = e;
                        highlighted = new Highlight(e.getX());
                    }
                }
            }
            if (marker != null) marker.refreshContent(highlightedEntry, highlighted);
            invalidate();
        }
        return true;
    }
}
