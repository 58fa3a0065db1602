// Stand-in for AChartEngine (org.achartengine), not the library: points are drawn as dots.
package org.achartengine.chart;

public enum PointStyle {
    CIRCLE
}
