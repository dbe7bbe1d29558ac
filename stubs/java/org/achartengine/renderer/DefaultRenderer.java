/* Replacement for achartengine (not served by any registry): how the whole chart is drawn. */
package org.achartengine.renderer;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public class DefaultRenderer {
    private final List<SimpleSeriesRenderer> renderers = new ArrayList<SimpleSeriesRenderer>();
    private float startAngle;
    private boolean displayValues;
    private float labelsTextSize = 10;
    private int labelsColor = Color.LTGRAY;
    private boolean showLegend = true;
    private boolean panEnabled = true;

    public void addSeriesRenderer(SimpleSeriesRenderer renderer) {
        renderers.add(renderer);
    }

    public SimpleSeriesRenderer getSeriesRendererAt(int index) {
        return renderers.get(index);
    }

    public int getSeriesRendererCount() {
        return renderers.size();
    }

    public void setStartAngle(float startAngle) {
        this.startAngle = startAngle;
    }

    public float getStartAngle() {
        return startAngle;
    }

    public void setDisplayValues(boolean display) {
        displayValues = display;
    }

    public boolean isDisplayValues() {
        return displayValues;
    }

    public void setLabelsTextSize(float size) {
        labelsTextSize = size;
    }

    public float getLabelsTextSize() {
        return labelsTextSize;
    }

    public void setLabelsColor(int color) {
        labelsColor = color;
    }

    public int getLabelsColor() {
        return labelsColor;
    }

    /**
     * Nothing reads showLegend, panEnabled or labelsTextSize, so these setters change no drawing,
     * unlike achartengine, which uses all three.
     */
    public void setShowLegend(boolean show) {
        showLegend = show;
    }

    public void setPanEnabled(boolean enabled) {
        panEnabled = enabled;
    }
}
