/*
 * Lists past lifestyle index results parsed from JSON stored in LifeStylePreferences. Parsing runs
 * on a background thread and the adapter is filled on the main thread, with an empty-state text
 * when nothing is found. The static reload sends a local broadcast that makes an open instance
 * reload and replace the list. Tapping a row shows an info popup for that entry, and Back first
 * closes a shown tooltip.
 */
package com.braveto.lifestyleindex.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braveto.lifestyleindex.App;
import com.braveto.lifestyleindex.R;
import com.braveto.lifestyleindex.model.LifeStyleModel;
import com.braveto.lifestyleindex.utils.AppUtil;
import com.braveto.lifestyleindex.utils.AsyncTaskHelper;
import com.braveto.lifestyleindex.utils.FontHelper;
import com.braveto.lifestyleindex.utils.JSONHelper;
import com.braveto.lifestyleindex.utils.LifeStyleHelper;
import com.braveto.lifestyleindex.utils.LifeStylePreferences;
import com.braveto.lifestyleindex.utils.Logs;
import com.braveto.lifestyleindex.views.ChallengePopup;
import com.braveto.lifestyleindex.views.PopupUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This Activity show the list of history data
 */
public class HistoryActivity extends BaseActivity {
    private LayoutInflater inflater;
    private LifeStyleChallengeAdapter adapter;
    private ListView listview;
    private boolean drawn;
    TextView no_history_data;
    RelativeLayout layout1;

    ChallengePopup tooltipWindow;
    /**
     * Set true when a load starts and false when loaddata finishes on the background thread.
     */
    boolean loading;
    /**
     * Action sent by reload and received by the receiver registered in onCreate.
     */
    public static String RELOAD_DATA = "reload_history_data";
    BroadcastReceiver receiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A reload passes true so the adapter is cleared before the new items are added.
            loadMydata(true);
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_history);
        title(getString(R.string.life_style_history), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Registered here and unregistered in onDestroy, so broadcasts reach the list only while
        // this activity exists.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver,new IntentFilter(RELOAD_DATA));

        inflater = getLayoutInflater();
        no_history_data = (TextView) findViewById(R.id.no_history_data);
        listview = (ListView) findViewById(R.id.listview);
        adapter = new LifeStyleChallengeAdapter();
        listview.setAdapter(adapter);
        // Shows what is stored now, before LifeStyleHelper.history_all_data is called.
        loadMydata(false);
        LifeStyleHelper.history_all_data();
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The popup is anchored to the tapped row and shows that row's model.
                PopupUtil.showInfoPopup(HistoryActivity.this, view, adapter.getItem(position));
            }
        });

        layout1 = (RelativeLayout) findViewById(R.id.scale_layout1);
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onDestroy();
    }

    /**
     * Parses in doInBackground and touches the adapter only in onPostExecute. With clear false the
     * items are appended, so two loads without clearing would list entries twice.
     */
    private void loadMydata(final boolean clear) {

        loading = true;
        AsyncTaskHelper.execute(new AsyncTask<Void, Void, ArrayList<LifeStyleModel>>() {
              @Override
              protected ArrayList<LifeStyleModel> doInBackground(Void... params) {
                  return loaddata();
              }


              @Override
              protected void onPostExecute(ArrayList<LifeStyleModel> items) {
                  super.onPostExecute(items);
                  if (clear) {
                      adapter.clear();
                  }
                  adapter.addAll(items);
                  if (adapter.getCount() == 0) {
                      no_history_data.setVisibility(View.VISIBLE);
                  } else {
                      no_history_data.setVisibility(View.GONE);
                  }
                  adapter.notifyDataSetInvalidated();

              }
          }
    );
    }

    /**
     * Expects an object with an info array. An item is skipped when its timestamp equals the one
     * just before it, so only neighbouring duplicates are dropped: timestamps 100, 100, 200, 100
     * keep 100, 200, 100.
     */
    private ArrayList<LifeStyleModel> loaddata() {
        ArrayList<LifeStyleModel> list = new ArrayList<>();
        String data = LifeStylePreferences.getInstance().getHistorydata();
        Log.e("History Data",data);
        if (!TextUtils.isEmpty(data)) {
            JSONObject json = JSONHelper.json(data);
            if (!JSONHelper.isEmpty(json, "info")) {
                JSONArray jsonResult = JSONHelper.json(json, "info");
                int length = jsonResult.length();
                // Starting at -1 makes the first item always kept unless its own timestamp is -1.
                long time = -1;
                for (int i = 0; i < length; i++) {
                    JSONObject object = JSONHelper.json(jsonResult, i);
                    Logs.v("LifeStyle", object.toString());
                    LifeStyleModel item = parseItem(object);
                    if (time != item.measureTimestamp) {
                        time = item.measureTimestamp;
                        list.add(item);
                    }
                }
            }
        }
        loading = false;
        return list;
    }

    /**
     * Maps the JSON keys to model fields; each parsed row is given type 1.
     */
    private LifeStyleModel parseItem(JSONObject object) {
        String name = JSONHelper.getString(object, "nickName");
        int value = JSONHelper.getInt(object, "lifestyleIndexValue");
        int wellness = JSONHelper.getInt(object, "wellNessValue");
        int activity = JSONHelper.getInt(object, "activityValue");
        int mood_swings = JSONHelper.getInt(object, "moodSwingsValue");
        long time = JSONHelper.getLong(object, "measureTimestamp");
        return getItem(1, name, value, wellness, activity, mood_swings, time);
    }

    private LifeStyleModel getItem(int type, String name, int index, int wellness, int activity, int mood_swing, long measureTimestamp) {
        LifeStyleModel item = new LifeStyleModel();
        item.name = name;
        item.value = index;
        item.measureTimestamp = measureTimestamp;
        item.date = AppUtil.getDateCurrentTimeZone(measureTimestamp, false);
        item.type = type;
        item.lfIndex.wellness = wellness;
        item.lfIndex.activity = activity;
        item.lfIndex.mood_swing = mood_swing;
        // The same face drawable is decoded again for every item.
        item.bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_face_image);
        return item;
    }

    public void onClick(View v) {
        if (v.getId() == R.id.details) {
            startActivity(new Intent(this, HistoryDetailActivity.class));
        }

    }

    /**
     * Holds the rows in a list; clear, add and addAll do not notify the list view, so the caller
     * must do so afterwards.
     */
    class LifeStyleChallengeAdapter extends BaseAdapter {

        ArrayList<LifeStyleModel> list = new ArrayList<LifeStyleModel>();


        public LifeStyleChallengeAdapter() {
        }

        public void clear() {
            list.clear();
        }

        public void add(LifeStyleModel item) {
            list.add(item);
        }

        public void addAll(ArrayList<LifeStyleModel> arrayList) {
            list.addAll(arrayList);

        }

        /**
         * Orders rows newest first by parsing each date string with the given pattern.
         */
        public void sort() {
            Collections.sort(list, new Comparator<LifeStyleModel>() {
                DateFormat f = new SimpleDateFormat("MM/dd/yyyy hh:mma");

                @Override
                public int compare(LifeStyleModel lhs, LifeStyleModel rhs) {
                    try {
                        return f.parse(rhs.date).compareTo(f.parse(lhs.date));
                    } catch (Exception e) {

                    }
                    // Reached when either date string fails to parse.
                    return -1;
                }
            });
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public LifeStyleModel getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0.
            return 0;
        }

        /**
         * Recycles convertView when given; fonts are applied only to newly inflated rows, since
         * recycled rows already have them.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = null;
            boolean isNew = false;
            if (convertView == null) {
                isNew = true;
                v = inflater.inflate(R.layout.history_list_item, parent, false);
            } else {
                v = convertView;
            }
            TextView tv_date = (TextView) v.findViewById(R.id.index_value_date);
            TextView tv_value = (TextView) v.findViewById(R.id.text_index_value);
            TextView tv_level = (TextView) v.findViewById(R.id.text_level);
            if (isNew) {
                FontHelper.apply(tv_value, tv_date);
            }
            LifeStyleModel item = getItem(position);
            tv_value.setText(""+item.value);
            // The level text comes from ChallengeActivity.scale for the row's value.
            tv_level.setText(ChallengeActivity.scale(item.value));
            tv_date.setText(item.date);
            return v;
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On the first Back press, without repeat, a shown tooltip is closed and the key is
        // consumed; otherwise default handling runs.
        if (Integer.parseInt(Build.VERSION.SDK) > Build.VERSION_CODES.ECLAIR
                && keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            if (tooltipWindow != null && tooltipWindow.isTooltipShown()){
                tooltipWindow.dismissTooltip();
                return true;
            }

        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Can be called from anywhere through the application context; it only has an effect while a
     * HistoryActivity has its receiver registered.
     */
    public static void reload(){
        Intent intent=new Intent(RELOAD_DATA);
        LocalBroadcastManager.getInstance(App.getInstance()).sendBroadcast(intent);
    }

}
