/*
 * Shows stored lifestyle index history as a line chart in one of three modes, chosen by an int
 * fragment argument: hours of one day, days of one week, or days of one month. The selected date
 * moves by one step with the previous and next controls, or is set by a DatePickerFragment that
 * reports back through onDateSelected. Each change refreshes the date label and reloads the chart.
 * A load reads the saved history JSON on a background AsyncTask and builds one value per slot,
 * using -1 for slots with no reading. It passes entries and labels to setValuesOnChart, which
 * styles the chart on the main thread, and onPostExecute then fills the min, max and average
 * texts.
 */
package com.braveto.lifestyleindex.activities;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.YAxisValueFormatter;
import com.braveto.lifestyleindex.App;
import com.braveto.lifestyleindex.R;
import com.braveto.lifestyleindex.charts.DailyChartView;
import com.braveto.lifestyleindex.charts.MonthlyChartView;
import com.braveto.lifestyleindex.charts.WeeklyChartView;
import com.braveto.lifestyleindex.utils.AppUtil;
import com.braveto.lifestyleindex.utils.AsyncTaskHelper;
import com.braveto.lifestyleindex.utils.DateUtils;
import com.braveto.lifestyleindex.utils.FontHelper;
import com.braveto.lifestyleindex.utils.JSONHelper;
import com.braveto.lifestyleindex.utils.LifeStylePreferences;
import com.braveto.lifestyleindex.utils.Logs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChartFragment extends Fragment implements DatePickerFragment.IDateSelectedListener {
    /**
     * Argument key read once in onCreateView; its value should be CHART_DAILY, CHART_WEEKLY or
     * CHART_MONTHLY, because any other value matches no branch in the label, date or chart code.
     */
    public static final String EXTRA_CHART_TYPE = "chart_type";

    public static final int CHART_DAILY = 1;
    public static final int CHART_WEEKLY = 2;
    public static final int CHART_MONTHLY = 3;

    /**
     * Anchor date for every load; null until the first setDate(0), and afterwards only replaced by
     * stepping or by a picked date.
     */
    private Date selectedDate;
    /**
     * Only one of the three chart view fields is non-null after a load, because remove() clears
     * all three before the matching branch builds its own.
     */
    private DailyChartView chartView;

    private WeeklyChartView weeklyChartView;
    private MonthlyChartView monthlyChartView;

    private int chartType;

    TextView textView_min, textView_max, textView_avg, textview_avg_label;
    /**
     * Level names from ChallengeActivity.levels in reverse order, passed as vertical labels to
     * each chart view.
     */
    private String[] verlabels;
    LinearLayout layout,layout_chart;
    RelativeLayout ver_layout;
    private TextView selected_date;

    LineChart lineChart;
    /**
     * Rebuilt on the worker thread on every load and handed to setValuesOnChart; the x index of
     * each Entry is its slot position, so it lines up with the same position in labels.
     */
    ArrayList<Entry> yValues;
    ArrayList<String> labels;

    /**
     * Set by updateminMax to the int-truncated min and max of the last loaded values.
     */
    private int maxVal=0;
    private int minVal=0;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment returns the view and the framework
        // attaches it.
        View view=inflater.inflate(R.layout.fragment_chartview_new,container,false);
        // getArguments() must be non-null here; a missing key yields 0, which matches none of the
        // chart modes.
        chartType = getArguments().getInt(EXTRA_CHART_TYPE);

        textView_min=(TextView)view.findViewById(R.id.textview_mim);
        textView_max=(TextView)view.findViewById(R.id.textview_max);
        textView_avg=(TextView)view.findViewById(R.id.textview_avg_value);
        textview_avg_label=(TextView)view.findViewById(R.id.textview_avg);
        TextView tv_prv_label = (TextView) view.findViewById(R.id.tv_prv_label);
        TextView tv_next_label = (TextView) view.findViewById(R.id.tv_next_label);

        selected_date = (TextView) view.findViewById(R.id.selected_date);
        FontHelper.apply(textView_min,textView_max,textview_avg_label,textView_avg,tv_prv_label,tv_next_label);

        ver_layout = (RelativeLayout) view.findViewById(R.id.ver_caption);
        layout= (LinearLayout) view.findViewById(R.id.main_layout_chart);
        layout_chart=(LinearLayout)view.findViewById(R.id.layout_chart);

        lineChart = (LineChart) view.findViewById(R.id.lineChart);
        // Plain, grid and drawing-cache backgrounds all use colorPrimary, which is also the hole
        // color of the data circles set later.
        lineChart.setBackgroundColor(getActivity().getResources().getColor(R.color.colorPrimary));
        lineChart.setGridBackgroundColor(getActivity().getResources().getColor(R.color.colorPrimary));
        lineChart.setDrawingCacheBackgroundColor(getActivity().getResources().getColor(R.color.colorPrimary));


        ImageButton previous = (ImageButton) view.findViewById(R.id.previous1);
        ImageButton next = (ImageButton)view.findViewById(R.id.next1);
        ImageButton b_calendar = (ImageButton) view.findViewById(R.id.b_calendar1);

        // Step captions and calendar icon follow the mode so the buttons match the unit that
        // setDate steps by.
        if (chartType == CHART_DAILY) {
            tv_prv_label.setText("-1 Day");
            tv_next_label.setText("+1 Day");
            b_calendar.setImageResource(R.drawable.report_daily);
        } else if (chartType == CHART_WEEKLY) {
            tv_prv_label.setText("-1 Week");
            tv_next_label.setText("+1 Week");
            b_calendar.setImageResource(R.drawable.report_weekly);
        } else if (chartType == CHART_MONTHLY) {
            tv_prv_label.setText("-1 Month");
            tv_next_label.setText("+1 Month");
            b_calendar.setImageResource(R.drawable.report_monthly);
        }

        LinearLayout  previous_layout= (LinearLayout) view.findViewById(R.id.previous);
        LinearLayout  next_layout = (LinearLayout)view.findViewById(R.id.next);
        LinearLayout b_calendar_layout = (LinearLayout) view.findViewById(R.id.b_calendar);

        // Each wrapper layout and its inner button share one listener, which treats both ids the
        // same, so a tap on either gives the same action.
        previous_layout.setOnClickListener(listener);
        next_layout.setOnClickListener(listener);
        previous.setOnClickListener(listener);
        next.setOnClickListener(listener);
        b_calendar.setOnClickListener(listener);
        b_calendar_layout.setOnClickListener(listener);

        // On first creation selectedDate is null, so step 0 sets the starting date for the mode;
        // when the view is rebuilt with the field kept, adding 0 leaves the date as it was.
        setDate(0);

        verlabels = new String[ChallengeActivity.levels.length];

        // Level labels are stored in reverse order
        int i = 0;
        // Reverse copy: with 3 levels, verlabels[0] = levels[2], verlabels[1] = levels[1],
        // verlabels[2] = levels[0].
        for (int j = verlabels.length - 1; j >= 0; j--) {
            verlabels[i] = App.getInstance().getString(ChallengeActivity.levels[j]);
            i++;
        }

        // Must run after verlabels is filled, because each branch of loadChart passes verlabels to
        // the chart view it builds.
        loadChart();
        return view;
    }

    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Previous and next step selectedDate by -1 or +1 units of the current mode and then
            // reload for the new date.
            if (v.getId() == R.id.previous || v.getId() == R.id.previous1) {
                setDate(-1);
                loadChart();
            } else if (v.getId() == R.id.next || v.getId() == R.id.next1) {
                setDate(1);
                loadChart();
            } else if (v.getId() == R.id.b_calendar || v.getId() == R.id.b_calendar1) {
                DatePickerFragment datePickerFragment = new DatePickerFragment();
                Bundle bundle = new Bundle();
                // Makes sure the picker gets a valid start time even if no date was set yet.
                if (selectedDate == null)
                    selectedDate = new Date();

                // The picker receives the current date in epoch milliseconds under "prev_time"; a
                // chosen date comes back through onDateSelected(Date).
                bundle.putLong("prev_time", selectedDate.getTime());
                datePickerFragment.setArguments(bundle);

                // Shown with the child fragment manager so the picker is owned by this fragment.
                datePickerFragment.show(getChildFragmentManager(), "datePicker");
            }
        }
    };

    /**
     * previousOrNext is the step count: 0 only sets a starting date when none exists, and ±1 moves
     * one day, week or month. Calendar.add carries over month and year limits, so Jan 31 plus one
     * day gives Feb 1, and Jan 31 plus one month is clamped to the last day of February.
     */
    private void setDate(int previousOrNext) {
        if (chartType == ChartFragment.CHART_DAILY) {
            // Daily and monthly start from the current moment, time of day included.
            if (selectedDate == null)
                selectedDate = new Date();
            else {
                Calendar calendar=Calendar.getInstance();
                calendar.setTime(selectedDate);
                calendar.add(Calendar.DATE,previousOrNext);
                selectedDate = calendar.getTime();
            }
        } else if (chartType == ChartFragment.CHART_WEEKLY) {
            if (selectedDate == null) {
                // Weekly starts at midnight today moved back by DateUtils.getDaysInWeek() days; if
                // that returned 3, the start is midnight three days ago.
                Date now = DateUtils.setTimeToMidnight(new Date());
                int daysToback = DateUtils.getDaysInWeek();

                Calendar calendar=Calendar.getInstance();
                calendar.setTime(now);
                calendar.add(Calendar.DAY_OF_MONTH,daysToback*-1);
                selectedDate = DateUtils.setTimeToMidnight(calendar.getTime());
            } else {
                Calendar calendar=Calendar.getInstance();

                calendar.setTime(selectedDate);
                // WEEK_OF_YEAR steps by seven days and keeps the weekday and time of the stored
                // date.
                calendar.add(Calendar.WEEK_OF_YEAR,previousOrNext);
                selectedDate = calendar.getTime();
            }
        } else if (chartType == ChartFragment.CHART_MONTHLY) {
            if (selectedDate == null)
                selectedDate = new Date();
            else {
                Calendar calendar=Calendar.getInstance();
                calendar.setTime(selectedDate);
                calendar.add(Calendar.MONTH,previousOrNext);
                selectedDate = calendar.getTime();
            }
        }

        // Refreshes the date label after every step, including the first call with 0.
        updateDate();

    }

    private void loadChart() {
        // Uses the current field values, so callers must set selectedDate before calling this.
        loadChart(chartType, selectedDate);
    }

    /**
     * time is final so the anonymous AsyncTasks can capture it; the chartType parameter hides the
     * field of the same name.
     */
    private void loadChart(int chartType, final Date time) {
        if (chartType == CHART_DAILY) {
            // Hour labels "0" to "23", one per slot of the daily values array.
            String horlabels[] = new String[24];
            for (int i = 0; i < horlabels.length; i++) {
                horlabels[i] = String.valueOf(i);
            }
            // remove() runs before the new view is built, so it never nulls the view that this
            // load creates.
            remove();
            chartView = new DailyChartView(getActivity(), ver_layout, horlabels, verlabels);

            AsyncTaskHelper.execute(new AsyncTask<Void, Void, float[]>() {
                @Override
                protected float[] doInBackground(Void... params) {
                    // loadDailyHistory returns null when no history string is saved; values.length
                    // then throws, the catch logs it, and no data reaches the chart.
                    float[] values = loadDailyHistory(time);
                    try {
                        yValues = new ArrayList<Entry>();

                        labels = new ArrayList<String>();

                        // Slots still at -1 get no Entry, but the others keep their hour as x
                        // index, so values[9] = 72 becomes Entry(72, 9) and the gaps stay in
                        // place.
                        for (int k = 0; k < values.length; k++) {
                            if (values[k] != -1)
                                yValues.add(new Entry(values[k], k));
                        }

                        for (int i = 0; i < horlabels.length; i++) {
                            labels.add(horlabels[i]);
                        }

                        // Called from the worker thread; setValuesOnChart does its chart work on
                        // the main looper.
                        setValuesOnChart(yValues, labels);

                    } catch (Exception ex) {
                        Log.e("Exception", ex.toString());
                    }
                    // Returned so onPostExecute can compute the stats on the main thread, where
                    // the TextViews may be changed.
                    return values;
                }

                @Override
                protected void onPostExecute(float[] values) {
                    super.onPostExecute(values);
                    if (chartView != null) {
                        updateminMax(values);
                    }
                }
            });
        } else if (chartType == CHART_WEEKLY) {
            remove();
            // The weekly view gets no horizontal labels; day names come from the loaded data
            // instead.
            weeklyChartView = new WeeklyChartView(getActivity(), ver_layout, null, verlabels);
            AsyncTaskHelper.execute(new AsyncTask<Void, Void, Object[]>() {
                @Override
                protected Object[] doInBackground(Void... params) {
                    String[] dayNames = null;
                    float[] val = null;

                    // Keys are day indexes into DateUtils.NAME_OF_DAYS, each set to -1 or to that
                    // day's average; null when no history string is saved.
                    HashMap<Integer, Float> result = loadWeeklyHistory(time);
                    if (result != null) {
                        ArrayList<Integer> list = new ArrayList<>(result.keySet());
                        // HashMap iteration order is undefined. Sorting puts the days in index
                        // order, so position slot matches the day order.
                        Collections.sort(list);
                        val = new float[list.size()];
                        dayNames = new String[list.size()];
                        int slot = 0;
                        for (int k : list) {
                            // slot is the position after sorting, while k is the day index used
                            // for both the name and the value.
                            dayNames[slot] = DateUtils.NAME_OF_DAYS[k];
                            val[slot] = result.get(k);
                            slot++;
                        }
                        Logs.v("month_values", Arrays.toString(dayNames));
                        Logs.v("month_values", Arrays.toString(val));

                        try {
                            yValues = new ArrayList<Entry>();
                            labels = new ArrayList<String>();

                            // Labels are added for every slot, including those at -1, so each day
                            // stays on the x-axis even when it has no point.
                            for (int k = 0; k < val.length; k++) {
                                if (val[k] != -1) {
                                    yValues.add(new Entry(val[k], k));
                                }
                                    labels.add(dayNames[k]);
                            }

                            setValuesOnChart(yValues, labels);


                        } catch (Exception ex) {
                            Log.e("Exception", ex.toString());
                        }
                    }
                    // Both entries are null when no history string is saved; updateminMax skips
                    // null and empty arrays.
                    return new Object[]{dayNames, val};
                }


                @Override
                protected void onPostExecute(Object[] result) {
                    super.onPostExecute(result);
                    if (weeklyChartView != null) {
                        String[] title = (String[]) result[0];
                        float[] values = (float[]) result[1];
                        updateminMax(values);
                    }
                }

            });

        } else if (chartType == CHART_MONTHLY) {
            remove();
            monthlyChartView = new MonthlyChartView(getActivity(), ver_layout, null, verlabels);
            AsyncTaskHelper.execute(new AsyncTask<Void, Void, Object[]>() {
                @Override
                protected Object[] doInBackground(Void... params) {
                    String[] month_values = null;
                    float[] val = null;
                    HashMap<Integer, Float> result = loadMonthlyHistory(time);
                    if (result != null) {
                        ArrayList<Integer> list = new ArrayList<>(result.keySet());
                        Collections.sort(list);
                        val = new float[list.size()];
                        month_values = new String[list.size()];
                        int slot = 0;
                        for (int k : list) {
                            // Labels are the key plus one, so keys 0 to lastDay-1 are shown as "1"
                            // to lastDay.
                            month_values[slot] = String.valueOf((k + 1));
                            val[slot] = result.get(k);
                            slot++;
                        }
                        Logs.v("month_values", Arrays.toString(month_values));
                        Logs.v("month_values", Arrays.toString(val));

                        // The lists are created before the try here, so they are never left unset
                        // when the loop fails.
                        yValues = new ArrayList<Entry>();
                        labels = new ArrayList<String>();
                        try {
                            // As in the weekly branch, slots at -1 get a label but no Entry.
                            for (int k = 0; k < val.length; k++) {
                                if (val[k] != -1) {
                                    yValues.add(new Entry(val[k], k));
                                }
                                labels.add(month_values[k]);
                            }
                            setValuesOnChart(yValues, labels);


                        } catch (Exception ex) {
                            Log.e("Exception", ex.toString());
                        }
                    }
                    return new Object[]{month_values, val};
                }


                @Override
                protected void onPostExecute(Object[] result) {
                    super.onPostExecute(result);
                    if (monthlyChartView != null) {
                        String[] title = (String[]) result[0];
                        float[] values = (float[]) result[1];
                        updateminMax(values);
                    }
                }

            });

            updateminMax(null);
        }

    }

    /**
     * Posts to the main looper with a 100 ms delay. Activity.runOnUiThread runs its Runnable at
     * once when called on the UI thread, so the inner block runs within this Runnable and its
     * exceptions, like a null getActivity() after detach, reach the catch below.
     */
    public void setValuesOnChart(final ArrayList<Entry> entries,final ArrayList<String> lables) {

        Handler handler=new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {

                    getActivity().runOnUiThread(new Runnable() {

                        @Override
                        public void run() {

                            // This uses the older chart API, where LineData takes the x label list
                            // and each Entry carries its x index; the data set is styled after
                            // setData, which still applies because the chart keeps the same object
                            // and draws on invalidate.
                            LineDataSet lineDataSet=new LineDataSet(entries, "");
                            LineData data=new LineData(lables, lineDataSet);
                            lineChart.setData(data);

                            lineChart.setDescription("");

                            // Filled white line with white circles and primary-colored holes, so
                            // points stand out against the primary background.
                            lineDataSet.setDrawFilled(true);
                            lineDataSet.setColor(getActivity().getResources().getColor(R.color.white));

                            lineDataSet.setCircleColor(Color.WHITE);
                            lineDataSet.setCircleColorHole(getActivity().getResources().getColor(R.color.colorPrimary));
                            lineDataSet.setCircleSize(5f);

                            lineDataSet.setValueTextColor(getActivity().getResources().getColor(R.color.white));
                            lineDataSet.setValueTextSize(8);

                            lineDataSet.setFillColor(getActivity().getResources().getColor(R.color.white));

                            XAxis xAxis = lineChart.getXAxis();
                            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
                            xAxis.setDrawGridLines(false);
                            xAxis.setAxisLineColor(getActivity().getResources().getColor(R.color.white));
                            xAxis.setTextColor(getActivity().getResources().getColor(R.color.white));


                            YAxis yAxis = lineChart.getAxisLeft();
                            yAxis.setTextColor(getActivity().getResources().getColor(R.color.white));
                            // Caps the left axis at 120 so the top band, 110 and above, stays
                            // within the axis range.
                            yAxis.setAxisMaxValue(120f);

                            // Maps index values to lifestyle level names
                            yAxis.setValueFormatter(new YAxisValueFormatter() {
                                @Override
                                public String getFormattedValue(float value, YAxis yAxis) {
                                    String format = "";
                                    if (value >= 110) {
                                        return "Top of the World";
                                    } else {
                                        int intValue = (int) value;
                                        if (AppUtil.islowerbound(intValue, 105, 110)) {
                                            return "Magnificent";
                                        } else if (AppUtil.islowerbound(intValue, 100, 105)) {
                                            return "Exceeded Expectation";
                                        } else if (AppUtil.islowerbound(intValue, 85, 100)) {
                                            return "Excellent Balance";
                                        } else if (AppUtil.islowerbound(intValue, 71, 85)) {
                                            return "Really Good";
                                        } else if (AppUtil.islowerbound(intValue, 57, 71)) {
                                            return "Feel Good";
                                        } else if (AppUtil.islowerbound(intValue, 42, 57)) {
                                            return "Normal";
                                        } else if (AppUtil.islowerbound(intValue, 28, 42)) {
                                            return "Almost There";
                                        } else if (AppUtil.islowerbound(intValue, 14, 28)) {
                                            return "Not So Good";
                                        } else if (AppUtil.islowerbound(intValue, 0, 14)) {
                                            return "Zombie";
                                        }

                                    }
                                    return format;
                                }
                            });
                            yAxis.setAxisLineColor(getActivity().getResources().getColor(R.color.white));
                            yAxis.setGridColor(getActivity().getResources().getColor(R.color.white));
                            yAxis.setDrawGridLines(true);
                            yAxis.setDrawAxisLine(false);
                            yAxis.setAxisLineWidth(35);
                            yAxis.setDrawLabels(true);

                            // The right axis is drawn without line, grid or labels, so level names
                            // appear only on the left.
                            yAxis = lineChart.getAxisRight();
                            yAxis.setDrawAxisLine(false);
                            yAxis.setTextColor(Color.WHITE);
                            yAxis.setDrawGridLines(false);
                            yAxis.setDrawLabels(false);

                            lineChart.animateY(2500);

                            // At most 31 x values are visible at once, so every day of any month
                            // fits; a wider data set scrolls.
                            lineChart.setVisibleXRangeMaximum(31);


                            // notifyDataSetChanged recomputes the chart's data bounds after the
                            // data and axes change, and invalidate then redraws.
                            lineChart.notifyDataSetChanged();
                            lineChart.invalidate();
                        }
                    });



                } catch (Exception ex) {
                    Log.e("Exception", ex.toString());
                }
            }
        },100);

    }

    /**
     * Clears main_layout_chart and drops all three chart view references; each branch of loadChart
     * calls this before building its own view.
     */
    private void remove() {
        layout.removeAllViews();
        layout.invalidate();
        chartView = null;
        weeklyChartView = null;
        monthlyChartView = null;
    }

    /**
     * Null or empty input leaves the texts as they were. Min and max are cut to int, and -1 is
     * shown as "-". For {-1, 60, 75.5}, min is 60, max is 75 and the average shows 67.8; for an
     * all -1 array, min and max show "-" and the average 0.0.
     */
    private void updateminMax(float[] values) {
        if (values != null && values.length > 0) {
            int min = (int) getMin(values);
            int max = (int) getMax(values);
            minVal=min;
            maxVal=max;
            float avg = getAverage(values);
            textView_min.setText(Html.fromHtml("Min: " + "<b>" + (min < 0 ? "-" : min) + "</b>"));
            textView_max.setText(Html.fromHtml("Max: " + "<b>" + (max < 0 ? "-" : max) + "</b>"));
            textView_avg.setText(Html.fromHtml("<b>" + String.format("%.1f", (avg < 0 ? "-" : avg)) + "</b>"));
            textview_avg_label.setVisibility(View.VISIBLE);

        }


    }

    /**
     * Seeds with arr[0] even when that slot is -1, and only considers non -1 values after it; an
     * array made only of -1 returns -1.
     */
    private float getMax(float[] arr) {
        float max = arr[0];
        for (int i = 1; i < arr.length; i++) {
            if (arr[i] != -1) {
                if (arr[i] > max) {
                    max = arr[i];
                }
            }
        }
        return max;
    }

    /**
     * A -1 seed is replaced by the first real value found, so {-1, 80, 65} gives 80 and then 65;
     * only an all -1 array returns -1.
     */
    private float getMin(float[] arr) {
        Logs.v("date_v", Arrays.toString(arr));
        float min = arr[0];
        for (int i = 0; i < arr.length; i++) {
            if (arr[i] != -1) {
                if (min == -1)
                    min = arr[i];
                else if (arr[i] < min) {
                    min = arr[i];
                }
            }
        }
        return min;
    }

    /**
     * Averages only values above -1; with none, returns 0 instead of dividing by zero.
     */
    private float getAverage(float arr[]) {
        float sum = 0f;
        int count = 0;
        for (int i = 0; i < arr.length; i++) {
            if (arr[i] > -1) {
                sum = sum + arr[i];
                count++;
            }
        }
        return count > 0 ? sum / count : 0f;
    }

    /**
     * Returns null when no history string is saved; otherwise 24 hourly slots. If the "info" array
     * is empty, every slot stays at -1.
     */
    private float[] loadDailyHistory(Date time) {
        float[] values = null;
        String json = LifeStylePreferences.getInstance().getHistorydata();
        if (!TextUtils.isEmpty(json)) {

            // -1 marks hours without a measurement
            values = new float[24];
            for (int i = 0; i < values.length; i++) {
                values[i] = -1;
            }

            JSONObject root = JSONHelper.json(json);
            if (!JSONHelper.isEmpty(root, "info")) {

                JSONArray array = JSONHelper.json(root, "info");
                int size = array.length();

                for (int i = 0; i < size; i++) {

                    JSONObject object = JSONHelper.json(array, i);
                    long measureSeconds = JSONHelper.getLong(object, "measureTimestamp");
                    // measureTimestamp is in seconds; it is multiplied as a long into milliseconds
                    // for Date.
                    Date dt = new Date(measureSeconds * 1000);
                    int value = JSONHelper.getInt(object, "lifestyleIndexValue");

                    // Only readings on the same day as the selected date count; their hour is
                    // taken in the default time zone.
                    if (DateUtils.isSameDay(time, dt)) {
                        Calendar cal = Calendar.getInstance();
                        cal.setTime(dt);
                        int hour = cal.get(Calendar.HOUR_OF_DAY);
                        // When two readings fall in the same hour, the one later in the array
                        // overwrites the earlier one.
                        values[hour] = value;
                        Logs.v("date_v", hour + "");
                    }
                }

            }
        }
        return values;
    }

    /**
     * Returns null when no history string is saved, and an empty map when "info" is empty.
     * Otherwise it has one key per NAME_OF_DAYS index, holding -1 or the average of that day's
     * readings.
     */
    private HashMap<Integer, Float> loadWeeklyHistory(Date time) {
        HashMap<Integer, Float> result = null;
        String json = LifeStylePreferences.getInstance().getHistorydata();

        if (!TextUtils.isEmpty(json)) {
            result = new HashMap<>();

            JSONObject root = JSONHelper.json(json);
            if (!JSONHelper.isEmpty(root, "info")) {

                JSONArray array = JSONHelper.json(root, "info");
                HashMap<Integer, JSONArray> readingsByDay = new HashMap<>();
                int size = array.length();
                for (int i = 0; i < DateUtils.NAME_OF_DAYS.length; i++) {
                    result.put(i, -1f);
                }

                Date selectedDay = DateUtils.setTimeToMidnight(time);
                Date todayDate = new Date();

                for (int i = 0; i < size; i++) {
                    JSONObject object = JSONHelper.json(array, i);
                    Logs.v("LifeStyle", object.toString());

                    long measureSeconds = JSONHelper.getLong(object, "measureTimestamp");
                    Date dt = new Date(measureSeconds * 1000);
                    // Cut to midnight so the week and day checks below compare calendar days, not
                    // times.
                    dt = DateUtils.setTimeToMidnight(dt);

                    Calendar selectedCal = Calendar.getInstance();
                    selectedCal.setTimeInMillis(selectedDay.getTime());

                    int selectedYear = selectedCal.get(Calendar.YEAR);
                    int selectedWeek = selectedCal.get(Calendar.WEEK_OF_YEAR);

                    Calendar readingCal = Calendar.getInstance();
                    readingCal.setTimeInMillis(dt.getTime());

                    int readingYear = readingCal.get(Calendar.YEAR);
                    int readingWeek = readingCal.get(Calendar.WEEK_OF_YEAR);
                    // A reading counts only if it falls in the same year and WEEK_OF_YEAR as the
                    // selected day, as Calendar computes them for the default locale.
                    if (selectedYear == readingYear && selectedWeek == readingWeek) {
                        // Also filtered by DateUtils.checkDateInRange with today, the selected day
                        // and the reading date.
                        if (DateUtils.checkDateInRange(todayDate, selectedDay, dt)) {
                            String day = DateUtils.getDayName(dt);
                            // The index of the day name becomes the map key, the same indexing
                            // used for NAME_OF_DAYS labels.
                            int index = DateUtils.getIndex(day);

                            JSONArray dayReadings;
                            // Groups all readings for one day in a JSONArray so they can be
                            // averaged together.
                            if (!readingsByDay.containsKey(index)) {
                                dayReadings = new JSONArray();
                            } else {
                                dayReadings = readingsByDay.get(index);
                            }
                            dayReadings.put(object);
                            readingsByDay.put(index, dayReadings);
                        }

                    }
                }
                if (readingsByDay.size() > 0) {
                    // Each grouped day replaces its -1 with the mean reading; values 60 and 75
                    // give 67.5.
                    for (int dayIndex : readingsByDay.keySet()) {
                        JSONArray dayReadings = readingsByDay.get(dayIndex);

                        float sum = 0;
                        for (int a = 0; a < dayReadings.length(); a++) {
                            sum += JSONHelper.getInt(JSONHelper.json(dayReadings, a), "lifestyleIndexValue");
                        }

                        float avg = dayReadings.length() > 0 ? sum / dayReadings.length() : -1f;

                        if (avg > -1) {
                            result.put(dayIndex, avg);
                        }

                    }
                }

            }
        }
        return result;
    }

    /**
     * Returns null when no history string is saved and an empty map when "info" is empty;
     * otherwise one -1 slot per day of the selected month, with averages added for days that have
     * readings.
     */
    private HashMap<Integer, Float> loadMonthlyHistory(Date time) {
        HashMap<Integer, Float> result = null;
        String json = LifeStylePreferences.getInstance().getHistorydata();

        if (!TextUtils.isEmpty(json)) {
            result = new HashMap<>();

            JSONObject root = JSONHelper.json(json);
            if (!JSONHelper.isEmpty(root, "info")) {

                JSONArray array = JSONHelper.json(root, "info");

                HashMap<Integer, JSONArray> readingsByDay = new HashMap<>();
                int size = array.length();

                Calendar calendar = Calendar.getInstance();
                calendar.setTime(time);
                // getActualMaximum gives the real month length, so February in a leap year
                // pre-fills keys 0 to 28.
                int lastDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

                for (int i = 0; i < lastDay; i++) {
                    result.put(i, -1f);
                }


                for (int i = 0; i < size; i++) {
                    JSONObject object = JSONHelper.json(array, i);
                    Logs.v("LifeStyle", object.toString());
                    long measureSeconds = JSONHelper.getLong(object, "measureTimestamp");
                    Date dt = new Date(measureSeconds * 1000);
                    dt = DateUtils.setTimeToMidnight(dt);

                    // Only readings in the same month as time are grouped, keyed by
                    // DateUtils.getDayOfMonth.
                    if (DateUtils.isSameMonth(time, dt)) {
                        int day = DateUtils.getDayOfMonth(dt);
                        JSONArray dayReadings;
                        if (!readingsByDay.containsKey(day)) {
                            dayReadings = new JSONArray();
                        } else {
                            dayReadings = readingsByDay.get(day);
                        }
                        dayReadings.put(object);
                        readingsByDay.put(day, dayReadings);
                    }
                }

                // Each grouped day stores the mean of its readings under its day key; two readings
                // of 50 and 70 store 60.
                for (int dayIndex : readingsByDay.keySet()) {

                    JSONArray dayReadings = readingsByDay.get(dayIndex);

                    float sum = 0;
                    for (int a = 0; a < dayReadings.length(); a++) {
                        sum += JSONHelper.getInt(JSONHelper.json(dayReadings, a), "lifestyleIndexValue");
                    }

                    float avg = dayReadings.length() > 0 ? sum / dayReadings.length() : -1f;

                    if (avg > -1) {
                        result.put(dayIndex, avg);
                    }

                }


            }
        }
        return result;
    }

    @Override
    public void onDateSelected(Date dt) {
        // The picked date is stored as is, with no snapping to midnight or week start, and becomes
        // the anchor for later steps.
        selectedDate = dt;
        updateDate();
        loadChart();
    }

    private void updateDate() {

        // The label always shows selectedDate, so this runs after every change to it.
        selected_date.setText(AppUtil.dateFormat(selectedDate));
    }

    @Override
    public void onDateSelected(int year, int month, int day) {

    }
}
