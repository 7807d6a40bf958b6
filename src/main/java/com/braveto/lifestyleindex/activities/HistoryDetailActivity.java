/*
 * Shows a history detail screen with two parts: a one-row list holding the user's current
 * lifestyle index summary, and a table built from views. The table's first column holds
 * measurement labels with icons, and each later column shows one stored measurement. onCreate sets
 * a size listener that fixes row height and column width, fills the summary from stored history
 * data, then starts loadtable. loadtable parses the stored detail JSON on a background task and
 * posts each column's view building to the UI handler, where addItems and addItem inflate one row
 * view per entry.
 */
package com.braveto.lifestyleindex.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.braveto.lifestyleindex.App;
import com.braveto.lifestyleindex.R;
import com.braveto.lifestyleindex.interfaces.IHistoryDimListener;
import com.braveto.lifestyleindex.model.LifeStyleModel;
import com.braveto.lifestyleindex.utils.AppUtil;
import com.braveto.lifestyleindex.utils.AsyncTaskHelper;
import com.braveto.lifestyleindex.utils.FontHelper;
import com.braveto.lifestyleindex.utils.JSONHelper;
import com.braveto.lifestyleindex.utils.LifeStyleHelper;
import com.braveto.lifestyleindex.utils.LifeStylePreferences;
import com.braveto.lifestyleindex.utils.Logs;
import com.braveto.lifestyleindex.widgets.LayoutMeasure;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class HistoryDetailActivity extends BaseActivity {

	/**
	 * TYPE_LABELS builds the fixed label column and TYPE_VALUES builds one value column per
	 * measurement; addItem picks the layout, colours and fonts from it.
	 */
	public static int TYPE_LABELS = 1;
	public static int TYPE_VALUES = 2;
	private ListView listview;
	/**
	 * h_layout1 holds the single label column; columnStrip receives one vertical layout per
	 * measurement.
	 */
	private LinearLayout h_layout1;
	private LinearLayout columnStrip;
	private LifeStyleChallengeAdapter adapter;

	/**
	 * Colour of row 0 cells; it is re-read from resources at the start of every load.
	 */
	private int headerColor;
	private int textsize;
	/**
	 * Stays 0 until the size callback fires, and addItem only overrides a row's height when it is
	 * positive.
	 */
	private int itemHeight;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_details_history);
		title(R.string.life_style, new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		// Each RELOAD_DATA broadcast rebuilds the table; the receiver is removed again in
		// onDestroy.
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver,
				new IntentFilter(HistoryActivity.RELOAD_DATA));

		inflater = getLayoutInflater();

		LayoutMeasure h_layout = (LayoutMeasure) findViewById(R.id.h_layout);
		h_layout1 = (LinearLayout) findViewById(R.id.h_layout1);
		columnStrip = (LinearLayout) findViewById(R.id.h_layout2);
		h_layout.setdelegate(new IHistoryDimListener() {
			@Override
			public void onDim(int h, int w) {
				// Eight rows share the measured height with a little slack, so h = 810 gives 100
				// px per row.
				itemHeight = (int) (h/8.1f);
				// Integer maths multiplies first, so w = 900 gives 1800 / 9 = 200 px per value
				// column.
				itemWidth = w*2/9  ;
			}
		});
		listview = (ListView) findViewById(R.id.listview);
		adapter = new LifeStyleChallengeAdapter();
		listview.setAdapter(adapter);
		// The list holds only this one summary item; the table is built separately below.
		adapter.add(loadMydata());
		// false because the containers are still empty on the first load, so nothing needs
		// removing.
		loadtable(false);
	}

	@Override
	protected void onDestroy() {
		LifeStyleHelper.history_all_data();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
		super.onDestroy();
	}

	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			loadtable(true);
		}
	};

	private void loadtable(final boolean isReLoad) {
		AsyncTask<Void, Void, ArrayList<String[]>> task = new AsyncTask<Void, Void, ArrayList<String[]>>() {
			@Override
			protected ArrayList<String[]> doInBackground(Void... params) {
				 // Colours are assigned before any of the posts below that read them are queued.
				 headerColor = AppUtil.getColor(R.color.life_style_color_1);
				labelColor = AppUtil.getColor(R.color.life_style_color_2);
				valueColor = AppUtil.getColor(R.color.life_style_color_3);
				// On reload the clear is posted first, and the handler runs posts in order, so old
				// columns go before the new label and value columns arrive.
				if (isReLoad)
					App.getInstance().ui_handler.post(new Runnable() {
						@Override
						public void run() {
							h_layout1.removeAllViews();
							columnStrip.removeAllViews();
						}
					});
				// Row order here must match the order of values below and of resIds, because
				// addItem ties icon, style and background to the row index.
				final String[] labels = { //
						getString(R.string.history_details_label_measurements),//
						getString(R.string.history_details_label_bp1)
								+ "<br/><small>"
								+ getString(R.string.history_details_label_bp2)
								+ "</small>",//
						getString(R.string.history_details_label_hr),//
						getString(R.string.history_details_label_br),//
						getString(R.string.history_details_label_mood),//
						getString(R.string.history_details_label_energy),//
						getString(R.string.history_details_label_sleep_quality),//
						getString(R.string.history_details_label_steps) //
				};

				// The label column goes into h_layout1 and is queued before any value column.
				App.getInstance().ui_handler.post(new Runnable() {
					public void run() {
						addItems(TYPE_LABELS, h_layout1,
								R.drawable.history_item_line, labels);
					}
				});
				final ArrayList<String[]> listStringItems = new ArrayList<String[]>();
				// The short pauses spread the column builds over time rather than queueing them
				// all at once.
				sleep(50);
				String history_data = LifeStylePreferences.getInstance()
						.getHistoryDetailsData();
				// When no detail data is stored, only the label column is shown.
				if (!TextUtils.isEmpty(history_data)) {
					Logs.v(history_data);
					JSONObject json = JSONHelper.json(history_data);
					if (!JSONHelper.isEmpty(json, "info")) {
						JSONArray history_data_list = JSONHelper.json(json,
								"info");
						// Starts at -1. An entry is skipped when its measureTimestamp equals that
						// of the entry kept just before it, so only back-to-back duplicates are
						// dropped.
						long last_time = -1;
						for (int i = 0; i < history_data_list.length(); i++) {
							JSONObject json_i = JSONHelper.json(
									history_data_list, i);
							Logs.v("life_data", "History " + json_i.toString());
							long time = JSONHelper.getLong(json_i,
									"measureTimestamp");
							if (time == last_time)
								continue;
							last_time = time;
							// Eight values in label order: date, systolic/diastolic (120 and 80
							// give "120/80"), heart rate, breath rate, mood text, energy text,
							// sleep text from deepSleepValue and sleepValue (each defaulting to
							// 0), and steps.
							final String[] values = { //
							AppUtil.getDateCurrentTimeZone(time, true),//
									JSONHelper.getInt(json_i, "sysValue") + "/"
											+ JSONHelper.getInt(json_i, "diaValue"),//
									JSONHelper.getInt(json_i, "hrValue") + "",//
									JSONHelper.getInt(json_i, "brValue") + "",//
									AppUtil.getMoodByLevel(JSONHelper.getInt(
											json_i, "moodValue")),//
									AppUtil.getEnergyByLevel(JSONHelper.getInt(
											json_i, "energyValue")),//
									AppUtil.getSleepByLevel(
											JSONHelper.getIntPstv(json_i,
													"deepSleepValue", 0),
											JSONHelper.getIntPstv(json_i,
													"sleepValue", 0)),//
									JSONHelper.getInt(json_i, "stepValue") + "" //
							};
							App.getInstance().ui_handler.post(new Runnable() {
								public void run() {
									// Each kept entry becomes its own column appended to
									// columnStrip.
									addItems(TYPE_VALUES, R.drawable.history_item_line_1, values);
								}
							});
							sleep(50);
						}
					}
				}

				return listStringItems;
			}

			@Override
			protected void onPostExecute(final ArrayList<String[]> listStringItems) {
				super.onPostExecute(listStringItems);
			}
		};
		AsyncTaskHelper.execute(task);
	}

	/**
	 * An interruption is only printed, and the loading loop carries on.
	 */
	private void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Used only for value columns. It wraps the cells in a vertical layout that is itemWidth wide
	 * and full height, then appends it to columnStrip.
	 */
	private void addItems(int type, int background,
			String[] arr) {
		LinearLayout layout = new LinearLayout(this);
		layout.setLayoutParams(new LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.MATCH_PARENT));
		layout.setOrientation(LinearLayout.VERTICAL);
		addItems(type, layout, background, arr);
		columnStrip.addView(layout);
	}

	/**
	 * The array index is passed on as the row number, which addItem uses to pick the layout, icon
	 * and styling.
	 */
	private void addItems(int type, LinearLayout column, int background,
			String[] arr) {

		for (int i = 0; i < arr.length; i++) {
			addItem(type, column, arr[i], i, background);
		}
	}

	private void addItem(int type, LinearLayout column, String str, int i,
			int background) {
		// Label rows 1 to 7 use history_item, while the label header and every value cell use
		// history_item_2.
		int layout = (type == TYPE_LABELS ? R.layout.history_item
				: R.layout.history_item_2);
		if (i == 0 && type == TYPE_LABELS)
			layout = R.layout.history_item_2;
		LinearLayout row = (LinearLayout) inflater.inflate(layout, null,
				false);
		TextView tv = ((TextView) row.findViewById(R.id.h_item));
		// Before the size callback has run, the inflated layout's own height is kept.
		if (itemHeight > 0) {
			ViewGroup.LayoutParams layoutParams = tv.getLayoutParams();
			layoutParams.height = itemHeight;
			tv.setLayoutParams(layoutParams);
		}
		// Set as plain text first; label rows and row 0 replace it with parsed HTML below, so only
		// value rows 1 to 7 keep the raw string.
		tv.setText(str);
		// Row 7 is the steps row, the last of eight, and it gets no line background.
		if (i != 7)
			row.setBackgroundResource(background);
		if (i > 0) {
			if (type == TYPE_LABELS) {
				tv.setTextColor(labelColor);
				FontHelper.applyBold(tv);
				tv.setText(Html.fromHtml(str));
				ImageView ic = (ImageView) row.findViewById(R.id.h_item_ic);
				// resIds[i] matches labels[i]; resIds[0] is never read, because row 0 takes the
				// header branch.
				ic.setImageResource(resIds[i]);
				ic.setVisibility(View.VISIBLE);
			} else {
				tv.setTextColor(valueColor);
				FontHelper.apply(tv);
				tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			}
		} else {
			// Row 0 is the header for both types: the measurements caption in the label column and
			// the formatted date in value columns.
			tv.setTextColor(headerColor);
			tv.setText(Html.fromHtml(str));
			FontHelper.apply(tv);
		}
		column.addView(row);
	}

	/**
	 * Backs the summary list with LifeStyleModel items; onCreate adds the only item.
	 */
	class LifeStyleChallengeAdapter extends BaseAdapter {
		ArrayList<LifeStyleModel> datalist;

		public LifeStyleChallengeAdapter() {
			datalist = new ArrayList<>();
		}

		public void clear() {
			datalist.clear();
		}

		public void add(LifeStyleModel data) {
			datalist.add(data);
		}

		public void addAll(ArrayList<LifeStyleModel> data) {
			datalist.addAll(data);
		}

		@Override
		public int getCount() {
			return datalist.size();
		}

		@Override
		public LifeStyleModel getItem(int position) {
			return datalist.get(position);
		}

		@Override
		public long getItemId(int position) {
			// All items report id 0.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused as it is; only a freshly inflated one needs its fonts
			// applied.
			boolean isNew = convertView == null;
			if (isNew) {
				convertView = inflater.inflate(R.layout.challenge_list_item,
						parent, false);
			}
			RoundedImageView pictureView = (RoundedImageView) convertView
					.findViewById(R.id.picture);
			TextView text_name = (TextView) convertView
					.findViewById(R.id.text_name);
			TextView text_index_value = (TextView) convertView
					.findViewById(R.id.text_index_value);
			TextView text_Level = (TextView) convertView
					.findViewById(R.id.text_level);
			TextView index_value_date = (TextView) convertView
					.findViewById(R.id.index_value_date);
			if (isNew) {
				FontHelper.apply(text_name, text_index_value, index_value_date);
			}
			LifeStyleModel data = getItem(position);
			text_name.setText(data.name);
			text_index_value.setText(String.valueOf(data.value));
			// The level text comes from ChallengeActivity.scale applied to the same index value.
			text_Level.setText(ChallengeActivity.scale(data.value));
			index_value_date.setText(data.date);
			pictureView.setImageBitmap(data.bitmap);
			return convertView;
		}
	}

	/**
	 * Short form used by the fallback summary; it leaves lfIndex untouched.
	 */
	private LifeStyleModel getItem(int type, String name, int value,
			String date) {
		LifeStyleModel data = new LifeStyleModel();
		data.name = name;
		data.value = value;
		data.date = date;
		data.type = type;
		// The face bitmap is decoded anew on every call, once per summary item.
		data.bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.ic_face_image);
		return data;
	}

	/**
	 * Full form, which also copies the wellness, activity and mood swing parts into lfIndex.
	 */
	private LifeStyleModel getItem(int type, String name, int value,
			int wellness, int activity, int mood_swing, String date) {
		LifeStyleModel data = new LifeStyleModel();
		data.name = name;
		data.value = value;
		data.date = date;
		data.type = type;

		data.lfIndex.wellness = wellness;
		data.lfIndex.activity = activity;
		data.lfIndex.mood_swing = mood_swing;

		data.bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.ic_face_image);
		return data;
	}

	/**
	 * Builds the summary from the first entry of the stored history JSON and falls back to a
	 * default item otherwise.
	 */
	private LifeStyleModel loadMydata() {
		String historydata = LifeStylePreferences.getInstance().getHistorydata();
		if (!TextUtils.isEmpty(historydata)) {
			try {
				JSONObject json = new JSONObject(historydata);
				if (!JSONHelper.isEmpty(json, "info")) {
					JSONArray historydata_list = JSONHelper.json(json, "info");
					// Only the first entry of info is read, as the current record.
					JSONObject histry_first = JSONHelper.json(historydata_list,
							0);// current
					
					String nickName = JSONHelper.getString(histry_first,
							"nickName");
					
					// An empty nickName falls back to the logged-in user name.
					return getItem(1,
							AppUtil.isEmpty(nickName) ? LoginActivity.getusername() : nickName,
									JSONHelper.getInt(histry_first,
											"lifestyleIndexValue"),
											JSONHelper.getInt(histry_first,
													"wellNessValue"),
													JSONHelper.getInt(histry_first,
															"activityValue"),
															JSONHelper.getInt(histry_first,
																	"moodSwingsValue"),
																	AppUtil.getDateCurrentTimeZone1(JSONHelper
																			.getLong(histry_first,
																					"measureTimestamp")));
				}
			} catch (Exception e) {
			}
		}

		// Reached when no history is stored, info is empty, or parsing throws and the exception is
		// dropped; the result has value 0 and a fixed date string.
		return getItem(1, LoginActivity.getusername(), 0,
				"05/26/2017");
	}

	/**
	 * Both colours are assigned on each load before the value and label cells that use them are
	 * built.
	 */
	private int labelColor;
	private int valueColor;
	/**
	 * Set in onCreate before the adapter or addItem first use it.
	 */
	private LayoutInflater inflater;
	/**
	 * Set by the size callback and used as each value column's width.
	 */
	private int itemWidth;

	/**
	 * One icon per label row, in the same order as labels.
	 */
	int[] resIds = { R.drawable.lifestyle_icon_bloodpres,
			R.drawable.lifestyle_icon_bloodpres,
			R.drawable.lifestyle_icon_heartrate, R.drawable.lifestyle_icon_breath,
			R.drawable.lifestyle_icon_mood, R.drawable.lifestyle_icon_energy,
			R.drawable.lifestyle_icon_sleep, R.drawable.lifestyle_icon_steps

	};
}
