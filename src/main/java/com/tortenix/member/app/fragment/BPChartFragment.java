/*
 * Shows a patient's blood pressure history as a line chart with three series named in title.
 * initView first adds an empty chart, then requests GetECGList for a fixed wide date range. On
 * success the parsed BpBean list is sorted with reverseComparator, and the chart view is rebuilt
 * with a fresh renderer, date labels and a dataset where each reading's list position is its x
 * value. getDateSet and setLabels2Date must walk the same sorted list so that every point lines up
 * with its date label.
 */
package com.tortenix.member.app.fragment;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.wutl.common.http.HttpCallBack;
import com.tortenix.common.api.ZrqRequest;
import com.tortenix.common.bean.BpBean;
import com.tortenix.common.bean.ResultBean;
import com.tortenix.common.utils.DateUtil;
import com.tortenix.common.utils.JsonUtil;
import com.tortenix.common.utils.StringUtils;
import com.tortenix.common.utils.WLog;
import com.tortenix.member.R;
import com.tortenix.member.app.AppContext;
import com.tortenix.member.app.base.BaseFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * @className BPChartFragment
 * @description 血压图表界面
 */

public class BPChartFragment extends BaseFragment {

    /**
     * Container whose children are removed and replaced each time the chart is rebuilt.
     */
    private LinearLayout layout_chart;

    private GraphicalView gview;
    private XYMultipleSeriesRenderer renderer;
    private XYMultipleSeriesDataset dateset;

    /**
     * Series names in the order getDateSet adds the series; the renderer colours follow the same
     * order.
     */
    private String[] title = new String[]{"收缩压", "舒张压", "脉搏"};

    /**
     * Starts empty so the first chart draws with no points; replaced by the parsed response, which
     * setLabels2Date also reads.
     */
    private ArrayList<BpBean> list = new ArrayList<BpBean>();

    @Override
    public int getLayoutId() {
        return R.layout.frg_bp_chart;
    }

    @Override
    public void initView(View view) {
        layout_chart = (LinearLayout) view.findViewById(R.id.layout_bp_chart);

        renderer = getRenderer();
        setChartSettings(renderer);
        // Placeholder chart over the still empty list, so the layout shows axes and grid until
        // data arrives.
        gview = ChartFactory.getLineChartView(getActivity(), getDateSet(list), renderer);

        layout_chart.addView(gview);

        // Dates far apart so the request covers every record.
        getEcgList("1970-01-01", "2050-01-01");

    }

    @Override
    public void initData() {

    }

    // 获取血压数据并刷新图表
    private void getEcgList(String startTime, String endTime) {
        // The dialog is closed in both callbacks, so a failed request does not leave it open.
        showWaitDialog();

        ZrqRequest request = new ZrqRequest("GetECGList");
        // Patient id comes from AppContext, "0" when none is stored.
        request.put("PatientID", AppContext.get("key_patient_id", "0"));
        request.put("abnormal", "-1");
        request.put("startTime", startTime);
        request.put("endTime", endTime);

        httpUtil.post(request, new HttpCallBack() {
            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                hideWaitDialog();
            }

            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                WLog.log("api", "success:" + response);
                hideWaitDialog();

                ResultBean result = JsonUtil.parseJsonObject(response);
                // Only result code 1 updates the chart; any other code leaves the placeholder in
                // place.
                if (result.getResultCode() == 1) {
                    Gson gson = new Gson();
                    list = gson.fromJson(result.getData().get("List"),
                            new TypeToken<List<BpBean>>() {
                            }.getType());
                    // A null list from Gson leaves the existing chart unchanged.
                    if (list != null) {
                        // The sort order fixes which reading gets x = 0, so both the dataset and
                        // the date labels depend on it.
                        Collections.sort(list, BpBean.reverseComparator);

                        layout_chart.removeAllViews();
                        // A fresh renderer carries no earlier x text labels, so only labels for
                        // the current list appear.
                        renderer=getRenderer();
                        // Labels are added before the shared settings, and setChartSettings does
                        // not clear them.
                        setLabels2Date(renderer);
                        setChartSettings(renderer); // 设置表格样式
                        gview = ChartFactory.getLineChartView(getActivity(), getDateSet(list), renderer);
                        layout_chart.addView(gview);
                    }
                } else if (result.getResultCode() == 2) {

                }
            }

        });
    }

    /**
     * Description:设置系列数据
     *
     * @return XYMultipleSeriesDataset
     */
    private XYMultipleSeriesDataset getDateSet(ArrayList<BpBean> list) {

        // Builds three series in one pass over the list, so each series has one point per reading
        // at the same x.
        XYMultipleSeriesDataset mDataset = new XYMultipleSeriesDataset();
        XYSeries sysxyseries = new XYSeries(title[0]);
        XYSeries diaxyseries = new XYSeries(title[1]);
        XYSeries pulseseries = new XYSeries(title[2]);
        for (int i = 0; i < list.size(); i++) {
            // x is the list index, not a time: three readings give points at x = 0, 1 and 2 in
            // each series, with y values converted by StringUtils.toInt.
            sysxyseries.add(i, StringUtils.toInt(list.get(i).getInPressure()));
            diaxyseries.add(i, StringUtils.toInt(list.get(i).getOutPressure()));
            pulseseries.add(i, StringUtils.toInt(list.get(i).getRate()));
        }

        mDataset.addSeries(sysxyseries);
        mDataset.addSeries(diaxyseries);
        mDataset.addSeries(pulseseries);
        return mDataset;
    }

    /**
     * 得到渲染
     *
     * @return XYMultipleSeriesRenderer
     */
    private XYMultipleSeriesRenderer getRenderer() { // 设置图表中曲线本身的样式，包括颜色和点的样式

        // One colour per series, matched by position; the loop makes exactly three series
        // renderers, one for each series getDateSet adds.
        int[] num_colors = new int[]{Color.parseColor("#f78e60"), Color.parseColor("#68caf7"), Color.parseColor("#90e065")};

        PointStyle[] styles = new PointStyle[]{PointStyle.CIRCLE, PointStyle.CIRCLE, PointStyle.CIRCLE};
        XYMultipleSeriesRenderer mRenderer = new XYMultipleSeriesRenderer();
        XYSeriesRenderer r;
        int length = num_colors.length;
        for (int i = 0; i < length; i++) {
            r = new XYSeriesRenderer();
            r.setColor(num_colors[i]);
            r.setPointStyle(styles[i]);//线的点样式
            r.setFillPoints(true);
            mRenderer.addSeriesRenderer(r);
        }
        return mRenderer;
    }


    /**
     * Description:图表基本配置
     *
     * @param renderer
     * @return void
     */
    protected void setChartSettings(XYMultipleSeriesRenderer renderer) {

        // Point, legend and label sizes are resolved from dimension resources rather than fixed
        // numbers.
        renderer.setPointSize(getResources().getDimension(R.dimen.chart_point_size));//设置点的大小
        renderer.setYTitle("");

        renderer.setAxisTitleTextSize(35f);
        renderer.setChartTitleTextSize(20f);
        renderer.setShowCustomTextGrid(true);
        renderer.setLegendHeight((int) getResources().getDimension(R.dimen.chart_legend_height)); // 设置图示的高度
        renderer.setShowGrid(true); // 设置网格
        renderer.setGridColor(Color.BLACK);// 设置网格的颜色
        renderer.setShowLegend(false); // 设置图表下方不显示图例
        // Panning and zooming stay within x 0 to 2000 and y 0 to 300.
        renderer.setPanLimits(new double[]{0, 2000, 0, 300});
        renderer.setZoomLimits(new double[]{0, 2000, 0, 300});
        renderer.setLabelsTextSize(getResources().getDimension(R.dimen.chart_label_size)); // 设置坐标轴及图示的字体大小
        renderer.setAxesColor(Color.TRANSPARENT);
        renderer.setLabelsColor(Color.BLACK);//坐标系文字颜色
        renderer.setYLabels(15);     //设置Y轴显示刻度的个数，这里设置的是大概显示
        renderer.setYLabelsColor(0, Color.BLACK);
        // Zero numeric x labels leave only the date text labels added by setLabels2Date.
        renderer.setXLabels(0);
        renderer.setXLabelsColor(Color.BLACK);
        renderer.setShowGridX(true);//设置显示X轴网格,对应Y轴坐标
        renderer.setPanEnabled(true, true);

        // The initial window of x -1 to 8 shows list positions 0 through 8 with a margin on the
        // left, and later readings are reached by panning; y shows 50 to 180.
        renderer.setXAxisMin(-1);
        renderer.setXAxisMax(8);
        renderer.setYAxisMin(50);
        renderer.setYAxisMax(180);
        renderer.setMarginsColor(Color.WHITE);
        renderer.setBackgroundColor(Color.WHITE);
        renderer.setApplyBackgroundColor(true);
    }

    // 设置X轴标签为日期
    private void setLabels2Date(XYMultipleSeriesRenderer renderer) {
        // Label i sits at x = i, matching the point that getDateSet places for the same reading.
        for (int i = 0; i < list.size(); i++) {
            renderer.addXTextLabel(i, DateUtil.convertMonthDay(list.get(i).getCreateDate()));
        }
    }

    private double valueOf(String str) {
        return TextUtils.isEmpty(str) ? 0 : Double.valueOf(str);
    }
}
