/*
 * Shows a patient's blood sugar history as a line chart with two series, split by each reading's
 * period. initView first adds an empty chart, then requests GetBloodSugarList for a fixed wide
 * date range. On success the parsed BloodSugarBean list is sorted with reverseComparator, and the
 * chart is rebuilt with a fresh renderer, date labels and a dataset where each reading's list
 * position is its x value. Labels and points share that index, so both must come from the same
 * sorted list.
 */
package com.tortenix.member.app.fragment;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.wutl.common.http.HttpCallBack;
import com.wutl.common.utils.StringUtils;
import com.tortenix.common.api.ZrqRequest;
import com.tortenix.common.bean.BloodSugarBean;
import com.tortenix.common.bean.ResultBean;
import com.tortenix.common.utils.DateUtil;
import com.tortenix.common.utils.JsonUtil;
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
 * @className BloodSugarChartFragment
 * @description 血糖图形
 */
public class BloodSugarChartFragment extends BaseFragment {

    /**
     * Starts empty so the placeholder chart has no points; replaced by the parsed response, which
     * setLabels2Date also reads.
     */
    private List<BloodSugarBean> list = new ArrayList<BloodSugarBean>();

    private GraphicalView gview;                    // 图表视图
    private XYMultipleSeriesRenderer renderer;      // 渲染
    private XYMultipleSeriesDataset dateset;        // 数据系列

    private LinearLayout layout_chart;

    /**
     * Series names: index 0 for period 1 and index 1 for every other period, matching the renderer
     * colour order.
     */
    private String[] title = new String[]{"饭后", "空腹"};

    @Override
    public int getLayoutId() {
        return R.layout.frg_blood_sugar_chart;
    }

    @Override
    public void initView(View view) {
        // Chart container taken from the layout_bp_chart id in this fragment's own layout.
        layout_chart = (LinearLayout) view.findViewById(R.id.layout_bp_chart);

        renderer = getRenderer();
        setChartSettings(renderer);
        // Placeholder chart over the empty list until the response arrives.
        gview = ChartFactory.getLineChartView(getActivity(), getDateSet(list), renderer);

        layout_chart.addView(gview);

        // Dates far apart so the request covers every record.
        getBloodSugarList("1970-01-01", "2050-01-01");
    }

    @Override
    public void initData() {

    }

    // 获取血糖数据
    private void getBloodSugarList(String startTime, String endTime) {
        // The dialog is closed in both callbacks, so a failed request does not leave it open.
        showWaitDialog();

        ZrqRequest request = new ZrqRequest("GetBloodSugarList");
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
                // Only result code 1 updates the chart; other codes leave the placeholder.
                if (result.getResultCode() == 1) {
                    Gson gson = new Gson();
                    list = gson.fromJson(result.getData().get("List"),
                            new TypeToken<List<BloodSugarBean>>() {
                            }.getType());
                    // A null list from Gson leaves the existing chart unchanged.
                    if (list != null) {
                        // The sort order fixes which reading gets each x position, for points and
                        // labels alike.
                        Collections.sort(list, BloodSugarBean.reverseComparator);

                        layout_chart.removeAllViews();
                        // A fresh renderer carries no earlier x text labels; labels are added
                        // before the shared settings, which do not clear them.
                        renderer=getRenderer();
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
    private XYMultipleSeriesDataset getDateSet(List<BloodSugarBean> list) {
        XYMultipleSeriesDataset mDataset = new XYMultipleSeriesDataset();
        XYSeries xyseries1 = new XYSeries(title[0]);
        XYSeries xyseries2 = new XYSeries(title[1]);

        // Each reading goes into exactly one series at its list index, so each series has gaps
        // where the other's readings sit: periods 1, 0, 1 put points at x = 0 and 2 in the first
        // series and at x = 1 in the second.
        for (int i = 0; i < list.size(); i++) {

            // Only period 1 selects the first series; every other value lands in the second.
            if (StringUtils.toInt(list.get(i).getPeriod()) == 1) { // 饭后

                xyseries1.add(i, StringUtils.toDouble(list.get(i).getVal()));

            } else { // 空腹

                xyseries2.add(i, StringUtils.toDouble(list.get(i).getVal()));
            }

        }
        mDataset.addSeries(xyseries1);
        mDataset.addSeries(xyseries2);
        return mDataset;
    }

    /**
     * 得到渲染
     *
     * @return XYMultipleSeriesRenderer
     */
    private XYMultipleSeriesRenderer getRenderer() { // 设置图表中曲线本身的样式，包括颜色和点的样式
        // Two colours, one per series, applied by position; the count must match the two series
        // getDateSet adds.
        int[] num_colors = new int[]{
                Color.parseColor("#f78e60"), Color.parseColor("#68caf7")
        };
        PointStyle[] styles = new PointStyle[]{PointStyle.CIRCLE, PointStyle.CIRCLE};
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

        renderer.setPointSize(getResources().getDimension(R.dimen.chart_point_size));//设置点的大小
        renderer.setYTitle("");

        renderer.setAxisTitleTextSize(35f);
        renderer.setChartTitleTextSize(20f);
        renderer.setShowCustomTextGrid(true);
        renderer.setLegendHeight((int) getResources().getDimension(R.dimen.chart_legend_height)); // 设置图示的高度
        renderer.setShowGrid(true); // 设置网格
        renderer.setGridColor(Color.BLACK);// 设置网格的颜色
        renderer.setShowLegend(false); // 设置图表下方不显示图例
        // Panning and zooming stay within x 0 to 2000 and y 0 to 30.
        renderer.setPanLimits(new double[]{0, 2000, 0, 30});
        renderer.setZoomLimits(new double[]{0, 2000, 0, 30});
        renderer.setLabelsTextSize(getResources().getDimension(R.dimen.chart_label_size)); // 设置坐标轴及图示的字体大小
        renderer.setAxesColor(Color.TRANSPARENT);
        renderer.setLabelsColor(Color.BLACK);//坐标系文字颜色
        renderer.setYLabels(15);     //设置Y轴显示刻度的个数，这里设置的是大概显示
        renderer.setYLabelsColor(0, Color.BLACK);
        // Zero numeric x labels leave only the date text labels.
        renderer.setXLabels(0);
        renderer.setXLabelsColor(Color.BLACK);
        renderer.setShowGridX(true);//设置显示X轴网格,对应Y轴坐标
        renderer.setPanEnabled(true, true);

        // The initial window of x -1 to 8 shows list positions 0 through 8, and later readings are
        // reached by panning; y starts at 0 to 20.
        renderer.setXAxisMin(-1);
        renderer.setXAxisMax(8);
        renderer.setYAxisMin(0);
        renderer.setYAxisMax(20);
        renderer.setMarginsColor(Color.WHITE);
        renderer.setBackgroundColor(Color.WHITE);
        renderer.setApplyBackgroundColor(true);
    }

    // 设置X轴标签为日期
    private void setLabels2Date(XYMultipleSeriesRenderer renderer) {
        // Label i sits at x = i, matching the point getDateSet places for the same reading.
        for (int i = 0; i < list.size(); i++) {
            renderer.addXTextLabel(i, DateUtil.convertMonthDay(list.get(i).getCreateDate()));
        }
    }

    private double valueOf(String str) {
        return TextUtils.isEmpty(str) ? 0 : Double.valueOf(str);
    }
}
