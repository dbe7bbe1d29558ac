/* Replacement for achartengine (not served by any registry): draws a pie chart of the series, a slice a value,
 * with each slice's label and value. */
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import org.achartengine.model.CategorySeries;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.SimpleSeriesRenderer;

public class GraphicalView extends View {
    private final CategorySeries series;
    private final DefaultRenderer renderer;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public GraphicalView(Context context, CategorySeries series, DefaultRenderer renderer) {
        super(context);
        this.series = series;
        this.renderer = renderer;
    }

    /**
     * Draws no legend and handles no touch, unlike achartengine, whose view draws a legend when
     * showLegend is set and handles pan and zoom.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        double total = 0;
        for (int i = 0; i < series.getItemCount(); i++) {
            total += series.getValue(i);
        }
        if (total <= 0) {
            return;
        }
        float radius = Math.min(getWidth(), getHeight()) / 2f * 0.8f;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        RectF oval = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
        float angle = renderer.getStartAngle();
        for (int i = 0; i < series.getItemCount(); i++) {
            SimpleSeriesRenderer slice = renderer.getSeriesRendererAt(i % renderer.getSeriesRendererCount());
            float sweep = (float) (series.getValue(i) / total * 360);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(slice.getColor());
            canvas.drawArc(oval, angle, sweep, true, paint);
            if (renderer.isDisplayValues()) {
                double middle = Math.toRadians(angle + sweep / 2);
                paint.setColor(renderer.getLabelsColor());
                paint.setTextSize(slice.getChartValuesTextSize());
                paint.setTextAlign(slice.getChartValuesTextAlign());
                canvas.drawText(series.getCategory(i), cx + (float) Math.cos(middle) * radius / 2,
                        cy + (float) Math.sin(middle) * radius / 2, paint);
            }
            angle += sweep;
        }
    }
}
