// Stand-in for AChartEngine (org.achartengine), not the library: a plain line chart. Series i is drawn in
// renderer i's colour as lines through its points with a dot at each, inside the renderer's x and y range,
// over the grid with the y values and the x text labels. No panning or zooming.
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import java.util.Map;

public class GraphicalView extends View {
    private final XYMultipleSeriesDataset dataset;
    private final XYMultipleSeriesRenderer renderer;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Here the view is built straight from dataset and renderer; AChartEngine's public constructor
     * takes a Context and an AbstractChart.
     */
    GraphicalView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
        super(context);
        this.dataset = dataset;
        this.renderer = renderer;
    }

    public XYMultipleSeriesDataset getDataset() {
        return dataset;
    }

    public XYMultipleSeriesRenderer getRenderer() {
        return renderer;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        XYMultipleSeriesRenderer r = renderer;
        float text = r.getLabelsTextSize();
        float left = text * 3, top = text, right = getWidth() - text, bottom = getHeight() - text * 2;
        if (right <= left || bottom <= top) {
            return;
        }
        if (r.isApplyBackgroundColor()) {
            canvas.drawColor(r.getMarginsColor());
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(r.getBackgroundColor());
            canvas.drawRect(left, top, right, bottom, paint);
        }
        double xMin = r.getXAxisMin(), yMin = r.getYAxisMin();
        float sx = (float) ((right - left) / (r.getXAxisMax() - xMin));
        float sy = (float) ((bottom - top) / (r.getYAxisMax() - yMin));
        paint.setTextSize(text);
        paint.setStrokeWidth(1);
        // y values and horizontal grid lines
        int steps = Math.max(1, r.getYLabels());
        for (int i = 0; i <= steps; i++) {
            double v = yMin + (r.getYAxisMax() - yMin) * i / steps;
            float y = bottom - (float) (v - yMin) * sy;
            if (r.isShowGrid()) {
                paint.setColor(r.getGridColor());
                canvas.drawLine(left, y, right, y, paint);
            }
            paint.setColor(r.getYLabelsColor(0));
            canvas.drawText(String.valueOf(Math.round(v)), 0, y + text / 3, paint);
        }
        // x text labels and their vertical grid lines
        for (Map.Entry<Double, String> label : r.getXTextLabels().entrySet()) {
            float x = left + (float) (label.getKey() - xMin) * sx;
            if (x < left || x > right) {
                continue;
            }
            if (r.isShowCustomTextGrid() && r.isShowGridX()) {
                paint.setColor(r.getGridColor());
                canvas.drawLine(x, top, x, bottom, paint);
            }
            paint.setColor(r.getXLabelsColor());
            canvas.drawText(label.getValue(), x - paint.measureText(label.getValue()) / 2, bottom + text * 1.5f, paint);
        }
        paint.setColor(r.getAxesColor());
        canvas.drawLine(left, bottom, right, bottom, paint);
        canvas.drawLine(left, top, left, bottom, paint);
        // the series
        canvas.save();
        canvas.clipRect(left, top, right, bottom);
        paint.setStrokeWidth(3);
        for (int s = 0; s < dataset.getSeriesCount() && s < r.getSeriesRenderers().size(); s++) {
            XYSeries series = dataset.getSeriesAt(s);
            XYSeriesRenderer sr = r.getSeriesRenderers().get(s);
            paint.setColor(sr.getColor());
            float px = 0, py = 0;
            for (int i = 0; i < series.getItemCount(); i++) {
                float x = left + (float) (series.getX(i) - xMin) * sx;
                float y = bottom - (float) (series.getY(i) - yMin) * sy;
                if (i > 0) {
                    paint.setStyle(Paint.Style.STROKE);
                    canvas.drawLine(px, py, x, y, paint);
                }
                paint.setStyle(sr.isFillPoints() ? Paint.Style.FILL : Paint.Style.STROKE);
                canvas.drawCircle(x, y, r.getPointSize(), paint);
                px = x;
                py = y;
            }
        }
        canvas.restore();
    }
}
