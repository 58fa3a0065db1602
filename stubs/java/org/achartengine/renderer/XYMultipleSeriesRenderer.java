// Stand-in for AChartEngine (org.achartengine), not the library: the settings of one line chart. It keeps
// what the app sets; GraphicalView draws with the range, grid, labels, colours and point size.
package org.achartengine.renderer;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class XYMultipleSeriesRenderer {
    private final List<XYSeriesRenderer> seriesRenderers = new ArrayList<XYSeriesRenderer>();
    private final Map<Double, String> xTextLabels = new TreeMap<Double, String>();
    /**
     * Both axes default to a fixed 0 to 10; AChartEngine takes the range from the data when no min
     * or max is set.
     */
    private double xAxisMin = 0, xAxisMax = 10, yAxisMin = 0, yAxisMax = 10;
    private float pointSize = 3, labelsTextSize = 10, axisTitleTextSize, chartTitleTextSize;
    /**
     * xLabelsColor starts at 0, a fully transparent colour, so x labels stay invisible until
     * setXLabelsColor is called; AChartEngine starts them light grey.
     */
    private int gridColor = Color.LTGRAY, labelsColor = Color.LTGRAY, axesColor = Color.LTGRAY, xLabelsColor;
    private int marginsColor, backgroundColor, legendHeight, xLabels = 5, yLabels = 5;
    /**
     * showLegend, the pan flags and limits, the zoom limits, the titles and their sizes, legend
     * height and the x label count are only stored, and GraphicalView reads none of them;
     * AChartEngine uses them for its legend, titles, panning, zooming and x labels.
     */
    private boolean showGrid, showGridX, showCustomTextGrid, showLegend = true, applyBackgroundColor;
    private boolean xPanEnabled = true, yPanEnabled = true;
    private double[] panLimits, zoomLimits;
    private String yTitle = "";
    private final Map<Integer, Integer> yLabelsColors = new TreeMap<Integer, Integer>();

    public void addSeriesRenderer(XYSeriesRenderer r) {
        seriesRenderers.add(r);
    }

    public List<XYSeriesRenderer> getSeriesRenderers() {
        return seriesRenderers;
    }

    public void addXTextLabel(double x, String text) {
        xTextLabels.put(x, text);
    }

    public Map<Double, String> getXTextLabels() {
        return xTextLabels;
    }

    public void setPointSize(float size) { pointSize = size; }
    public float getPointSize() { return pointSize; }
    public void setYTitle(String title) { yTitle = title; }
    public void setAxisTitleTextSize(float size) { axisTitleTextSize = size; }
    public void setChartTitleTextSize(float size) { chartTitleTextSize = size; }
    public void setShowCustomTextGrid(boolean show) { showCustomTextGrid = show; }
    public boolean isShowCustomTextGrid() { return showCustomTextGrid; }
    public void setLegendHeight(int height) { legendHeight = height; }
    public void setShowGrid(boolean show) { showGrid = show; showGridX = show; }
    public boolean isShowGrid() { return showGrid; }
    public void setShowGridX(boolean show) { showGridX = show; }
    public boolean isShowGridX() { return showGridX; }
    public void setGridColor(int color) { gridColor = color; }
    public int getGridColor() { return gridColor; }
    public void setShowLegend(boolean show) { showLegend = show; }
    public void setPanLimits(double[] limits) { panLimits = limits; }
    public void setZoomLimits(double[] limits) { zoomLimits = limits; }
    public void setLabelsTextSize(float size) { labelsTextSize = size; }
    public float getLabelsTextSize() { return labelsTextSize; }
    public void setAxesColor(int color) { axesColor = color; }
    public int getAxesColor() { return axesColor; }
    public void setLabelsColor(int color) { labelsColor = color; }
    public void setXLabels(int count) { xLabels = count; }
    public void setYLabels(int count) { yLabels = count; }
    public int getYLabels() { return yLabels; }
    public void setXLabelsColor(int color) { xLabelsColor = color; }
    public int getXLabelsColor() { return xLabelsColor; }
    public void setYLabelsColor(int scale, int color) { yLabelsColors.put(scale, color); }
    public int getYLabelsColor(int scale) { Integer c = yLabelsColors.get(scale); return c == null ? labelsColor : c; }
    public void setPanEnabled(boolean x, boolean y) { xPanEnabled = x; yPanEnabled = y; }
    public void setXAxisMin(double min) { xAxisMin = min; }
    public double getXAxisMin() { return xAxisMin; }
    public void setXAxisMax(double max) { xAxisMax = max; }
    public double getXAxisMax() { return xAxisMax; }
    public void setYAxisMin(double min) { yAxisMin = min; }
    public double getYAxisMin() { return yAxisMin; }
    public void setYAxisMax(double max) { yAxisMax = max; }
    public double getYAxisMax() { return yAxisMax; }
    public void setMarginsColor(int color) { marginsColor = color; }
    public int getMarginsColor() { return marginsColor; }
    public void setBackgroundColor(int color) { backgroundColor = color; }
    public int getBackgroundColor() { return backgroundColor; }
    public void setApplyBackgroundColor(boolean apply) { applyBackgroundColor = apply; }
    public boolean isApplyBackgroundColor() { return applyBackgroundColor; }
}
