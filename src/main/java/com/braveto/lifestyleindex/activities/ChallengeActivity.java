/*
 * Shows the user's own lifestyle index entry together with their challenges as one ranked list.
 * Rows come from stored history and the local database, are loaded on a background task, and can
 * be deleted, accepted or rejected from buttons on each row. onCreate reads the stored index
 * value, registers a local receiver for RELOAD_CHALLENGE, attaches the adapter and starts the
 * first load; reload() sends that broadcast so other code can trigger a clearing reload. The
 * adapter keeps rows sorted and recomputes each row's win flag against the own entry. Once a
 * measured view reports its width, setupscale draws one bar placing the index value on a ten-step
 * scale, and scale() maps the same value to one of ten level labels.
 */
package com.braveto.lifestyleindex.activities;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.braveto.lifestyleindex.App;
import com.braveto.lifestyleindex.R;
import com.braveto.lifestyleindex.db.DBHelper;
import com.braveto.lifestyleindex.interfaces.IChScaleDimListener;
import com.braveto.lifestyleindex.model.LifeStyleModel;
import com.braveto.lifestyleindex.utils.AppUtil;
import com.braveto.lifestyleindex.utils.ChallengeHelper;
import com.braveto.lifestyleindex.utils.FontHelper;
import com.braveto.lifestyleindex.utils.JSONHelper;
import com.braveto.lifestyleindex.utils.LifeStylePreferences;
import com.braveto.lifestyleindex.utils.Logs;
import com.braveto.lifestyleindex.utils.NotificationHelper;
import com.braveto.lifestyleindex.views.PopupUtil;
import com.braveto.lifestyleindex.widgets.LayoutMeasure;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONObject;

public class ChallengeActivity extends BaseActivity{

    private ListView listView;
    private ChallengeAdapter adapter;

    /**
     * Set in onPreExecute and cleared in onPostExecute; the receiver skips a reload while it is
     * true, so a broadcast that arrives during a load is dropped, not queued.
     */
    private boolean loading;

    /**
     * Stored lifestyle index value, read in onCreate and overwritten by loadMydata; setupscale
     * draws nothing while it is 0.
     */
    private int index_value;

    /**
     * Ten label ids indexed by the level 0 to 9 that scale() computes, so their order must match
     * those levels.
     */
    public static final int[] levels=new int[]{
            R.string.label_scale_1, R.string.label_scale_2, R.string.label_scale_3, R.string.label_scale_4, R.string.label_scale_5, R.string.label_scale_6,
            R.string.label_scale_7, R.string.label_scale_8, R.string.label_scale_9, R.string.label_scale_10
    };

    /**
     * Action of the local broadcast the receiver listens for; reload() sends it.
     */
    public static final String RELOAD_CHALLENGE="reload_challenge";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_challenge);

        // Must be set before the adapter is attached, because getView inflates rows through it.
        inflater=getLayoutInflater();

        title(getString(R.string.life_style_challenge), new View.OnClickListener(){
            @Override
            public void onClick(View v){
                finish();
            }

        });

        ChallengeHelper.resync("Challenge Activity");

        // Reads info[0].lifestyleIndexValue from the stored history JSON through chained
        // JSONHelper lookups, so the scale can be drawn before loadChallenges finishes.
        index_value=JSONHelper.getInt(JSONHelper.json(JSONHelper.json(JSONHelper.json(
                LifeStylePreferences.getInstance().getHistorydata()), "info"), 0), "lifestyleIndexValue");

        listView= (ListView) findViewById(R.id.listview);
        scaleLayout= (RelativeLayout) findViewById(R.id.scale_layout1);


        IntentFilter filter=new IntentFilter();
        filter.addAction(RELOAD_CHALLENGE);

        // Registered here and unregistered in onDestroy, so broadcasts reach only a live activity.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);

        adapter=new ChallengeAdapter();

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id){
                // Request rows carry no index to show, so tapping them opens no info popup.
                int type=adapter.getItemViewType(position);
                if(type==LifeStyleModel.TYPE_REQUEST_RECEIVED || type==LifeStyleModel.TYPE_REQUEST_SENT){
                    return;
                }
                LifeStyleModel model=adapter.getItem(position);
                PopupUtil.showInfoPopup(ChallengeActivity.this, view, model);
            }
        });

        // No clear on the first load, since the adapter starts empty.
        loadChallenges(false);

        ((LayoutMeasure) findViewById(R.id.challenge_scale1)).setdelegate1(new IChScaleDimListener(){
            @Override
            public void onDim(int height, int width){
                // setupscale returns early once drawn is set, so repeated size callbacks add the
                // bar only once.
                scale_width=width;
                setupscale();
            }
        });

    }

    @Override
    protected void onDestroy(){
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);

        // Pairs with the startTask call the receiver makes when pending challenges exist.
        App.getInstance().cancelTask();

        super.onDestroy();
    }

    /**
     * On each RELOAD_CHALLENGE broadcast it starts the app task if the database has pending
     * challenges, then reloads with clear=true unless a load is already running.
     */
    BroadcastReceiver receiver=new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent){
            if(DBHelper.getInstance().hasPendingChallenges()){
                Logs.v("LifeStyle", "has pending challenges");
                App.getInstance().startTask();
            }
            if(!loading){
                loadChallenges(true);
            }
        }
    };

    RelativeLayout layout;
    RelativeLayout scaleLayout;

    /**
     * Holds the rows in datalist. Every mutation re-sorts them, and add and addAll also recompute
     * win; callers still have to call notifyDataSetChanged themselves.
     */
    class ChallengeAdapter extends BaseAdapter{

        /**
         * getItemViewType returns model.type directly, and ListView requires that value to lie in
         * 0 to getViewTypeCount()-1, so every model type must fall in 0 to 3.
         */
        public static final int MAX_TYPE=4;

        ArrayList<LifeStyleModel> datalist=new ArrayList<>();

        /**
         * Neither re-sorts nor notifies; onPostExecute follows it with addAll and
         * notifyDataSetChanged.
         */
        public void clear(){
            datalist.clear();
        }

        /**
         * Synchronized like remove and addAll, so a mutation and its re-sort run together on this
         * adapter.
         */
        public synchronized void add(LifeStyleModel model){
            datalist.add(model);
            updateStatus();
            sort();
        }

        /**
         * Removing shifts later positions down; getView rebinds the button tags on every call.
         */
        public synchronized void remove(int pos){
            // Does not recompute win, so the remaining rows keep the flags they had.
            datalist.remove(pos);
            sort();
        }


        public synchronized void addAll(ArrayList<LifeStyleModel> datalist){
            this.datalist.addAll(datalist);
            updateStatus();
            sort();
        }

        @Override
        public int getCount(){
            return datalist.size();
        }

        @Override
        public LifeStyleModel getItem(int pos){
            return datalist.get(pos);
        }

        @Override
        public long getItemId(int position){
            return 0;
        }

        /**
         * Two passes: the first finds the first TYPE_OWN row and takes its value, or 0 if there is
         * none; the second sets win when that value is at least the row's value. With own value
         * 90, a row of 95 loses and a row of 90 wins, and the own row always wins against itself.
         */
        public void updateStatus(){
            int myValue=0;
            for(int i=0; i<getCount(); i++){
                LifeStyleModel model=getItem(i);
                if(model.type==LifeStyleModel.TYPE_OWN){
                    myValue=model.value;
                    break;
                }
            }

            for(int i=0; i<getCount(); i++){
                LifeStyleModel model=getItem(i);
                // Skips null entries instead of failing on them.
                if(model!=null){
                    if(myValue>=model.value){
                        model.win=true;
                    }else {
                        model.win=false;
                    }
                }
            }
        }

        /**
         * Ranks by index value, highest first; requests go last (LifeStyleModel.RANKING).
         */
        public void sort(){
            Collections.sort(datalist, LifeStyleModel.RANKING);
        }

        @Override
        public int getItemViewType(int position){
            // The row's model type drives both view recycling and the branches in getView.
            return getItem(position).type;
        }

        @Override
        public int getViewTypeCount(){
            return MAX_TYPE;
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent){

            ViewHolder holder;
            // A row is inflated once, and its views are looked up once and cached in a ViewHolder
            // stored as the view's tag.
            if(convertView==null){
                holder=new ViewHolder();
                convertView=inflater.inflate(R.layout.challenge_list_item1, parent, false);
                holder.init(convertView);
                convertView.setTag(holder);
            }else {
                holder=(ViewHolder) convertView.getTag();
            }

            LifeStyleModel model=getItem(position);

            // A recycled row may have shown another position (after a reload, a sort or remove()),
            // so the trash, yes and no tags are rebound to the current position on every call.
            holder.initbuttons(convertView, position);

            int type=getItemViewType(position);

            RoundedImageView imageView=holder.imageView;
            TextView txtName=holder.txtName;
            TextView txtIndexValue=holder.txtIndexValue;
            TextView text_level=holder.text_level;
            TextView txtDate=holder.txtDate;
            TextView txtWaitingAccept=holder.txtWaitingAccept;
            LinearLayout layout=holder.layout;
            if(type==LifeStyleModel.TYPE_REQUEST_RECEIVED || type==LifeStyleModel.TYPE_REQUEST_SENT){
                // no life style index yet: show the request state instead
                layout.setVisibility(View.GONE);
                txtIndexValue.setVisibility(View.GONE);
                txtWaitingAccept.setVisibility(View.VISIBLE);
                // Sent requests show the pending text; received ones show the waiting text.
                if(type==LifeStyleModel.TYPE_REQUEST_SENT){
                    txtWaitingAccept.setText(R.string.life_style_challenge_request_pending);
                }else {
                    txtWaitingAccept.setText(R.string.life_style_challenge_request_waiting);
                }

            }
            // Name, value, date and picture are bound for every type, including request rows whose
            // index views are hidden.
            txtName.setText(model.name);
            txtIndexValue.setText(model.value+"");
            txtDate.setText(model.date);
            imageView.setImageBitmap(model.bitmap);

            if(model.win){
                updateLevel(text_level, model.value);
                text_level.setTextColor(AppUtil.getColor(R.color.life_style_color_green));
            }else {
                updateLevel(text_level, model.value);
                text_level.setTextColor(AppUtil.getColor(R.color.life_style_color_green));
            }

            // The own row gets the green background and no delete button, received requests get
            // accept and reject buttons, and every other type gets the delete button.
            if(type==LifeStyleModel.TYPE_OWN){
                convertView.setBackgroundColor(AppUtil.getColor(R.color.life_style_color_green));
                holder.delete_layout.setVisibility(View.INVISIBLE);
            }else if(type==LifeStyleModel.TYPE_REQUEST_RECEIVED){
                holder.accept_reject_layout.setVisibility(View.VISIBLE);
            }else {
                holder.delete_layout.setVisibility(View.VISIBLE);
            }
            return convertView;
        }
    }


    /**
     * Builds the own entry from info[0] of the stored history and refreshes index_value. With
     * empty history, no "info" or an exception while parsing, it returns an own entry with value 0
     * and an empty date. It runs inside doInBackground, so it writes index_value off the main
     * thread.
     */
    private LifeStyleModel loadMydata(){
        String historydata=LifeStylePreferences.getInstance().getHistorydata();
        if(!TextUtils.isEmpty(historydata)){
            try{
                JSONObject json=new JSONObject(historydata);
                if(!JSONHelper.isEmpty(json, "info")){
                    JSONObject item=JSONHelper.json(JSONHelper.json(json, "info"), 0);
                    index_value=JSONHelper.getInt(item, "lifestyleIndexValue");
                    return getItem(
                            LifeStyleModel.TYPE_OWN,
                            getString(R.string.life_style_text_your),
                            JSONHelper.getInt(item, "lifestyleIndexValue"),
                            JSONHelper.getInt(item, "wellNessValue"),
                            JSONHelper.getInt(item, "activityValue"),
                            JSONHelper.getInt(item, "moodSwingsValue"),
                            AppUtil.getDateCurrentTimeZone1(JSONHelper.getLong(item, "measureTimestamp"))
                    );
                }
            }catch(Exception e){
                // unreadable history: fall back to an empty entry
            }
        }
        return getItem(LifeStyleModel.TYPE_OWN, getString(R.string.life_style_text_your), 0, "");
    }

    /**
     * Fills the given model from the stored data for key, reading info[0] when "info" is present
     * and otherwise the same fields at the top level of the object. It returns the same instance,
     * changed in place. With empty data or an exception while reading the fields, it returns the
     * model unchanged.
     */
    public static LifeStyleModel loadMydata(LifeStyleModel model, String key){
        String mydata=LifeStylePreferences.getInstance().getMydata(key);
        if(!TextUtils.isEmpty(mydata)){
            try{
                JSONObject json=new JSONObject(mydata);
                if(!JSONHelper.isEmpty(json, "info")){
                    JSONObject item=JSONHelper.json(JSONHelper.json(json, "info"), 0);
                    return getItem(model,
                            JSONHelper.getInt(item, "lifestyleIndexValue"),
                            JSONHelper.getInt(item, "wellNessValue"),
                            JSONHelper.getInt(item, "activityValue"),
                            JSONHelper.getInt(item, "moodSwingsValue"),
                            AppUtil.getDateCurrentTimeZone1(JSONHelper.getLong(item, "measureTimestamp"))
                        );
                }

                return getItem(model,
                        JSONHelper.getInt(json, "lifestyleIndexValue"),
                        JSONHelper.getInt(json, "wellNessValue"),
                        JSONHelper.getInt(json, "activityValue"),
                        JSONHelper.getInt(json, "moodSwingsValue"),
                        AppUtil.getDateCurrentTimeZone1(JSONHelper.getLong(json, "measureTimestamp"))
                );
            }catch(Exception e){
                return model;
            }
        }
        return model;
    }

    /**
     * Builds an entry with all three sub-scores set to 0 and the default face picture; each call
     * decodes the drawable again.
     */
    public LifeStyleModel getItem(int type, String name, int value, String date){
        LifeStyleModel model=new LifeStyleModel();
        model.name=name;
        model.value=value;
        model.date=date;
        model.type=type;
        model.lfIndex.wellness=0;
        model.lfIndex.activity=0;
        model.lfIndex.mood_swing=0;
        model.bitmap=BitmapFactory.decodeResource(getResources(), R.drawable.ic_face_image);
        return model;
    }

    /**
     * Same as the four-argument form, but it also fills the three sub-scores.
     */
    private LifeStyleModel getItem(int type, String name, int value, int wellness, int activity, int mood_swing, String date){
        LifeStyleModel model=new LifeStyleModel();
        model.name=name;
        model.value=value;
        model.date=date;
        model.type=type;
        model.lfIndex.wellness=wellness;
        model.lfIndex.activity=activity;
        model.lfIndex.mood_swing=mood_swing;
        model.bitmap=BitmapFactory.decodeResource(getResources(), R.drawable.ic_face_image);
        return model;
    }

    /**
     * Changes the passed model in place and keeps its name and type; being static, it decodes the
     * picture through the App instance's resources.
     */
    private static LifeStyleModel getItem(LifeStyleModel model, int value, int wellness, int activity, int mood_swing, String date){
        model.value=value;
        model.date=date;
        model.lfIndex.wellness=wellness;
        model.lfIndex.activity=activity;
        model.lfIndex.mood_swing=mood_swing;
        model.bitmap=BitmapFactory.decodeResource(App.getInstance().getResources(), R.drawable.ic_face_image);
        return model;
    }

    private LayoutInflater inflater;

    /**
     * Set by setupscale once the bar is added, so it is added at most once per activity.
     */
    private boolean drawn;

    /**
     * In the background it puts the own entry first, then adds the database challenges.
     * onPostExecute runs on the main thread, clears the adapter when asked and calls addAll, which
     * recomputes win and sorts, then notifies the list. Reloads from the receiver pass true so
     * rows are not duplicated.
     */
    private void loadChallenges(final boolean clear){


        AsyncTask<Void, Void, ArrayList<LifeStyleModel>> task=new AsyncTask<Void, Void, ArrayList<LifeStyleModel>>(){

            @Override
            protected void onPreExecute(){
                super.onPreExecute();
                loading=true;
            }

            @Override
            protected ArrayList<LifeStyleModel> doInBackground(Void... params){
                ArrayList<LifeStyleModel> list=new ArrayList<>();

                LifeStyleModel mine=loadMydata();
                if(mine != null){
                    list.add(mine);
                }

                list.addAll(DBHelper.getInstance().loadChallenges());
                return list;
            }

            @Override
            protected void onPostExecute(ArrayList<LifeStyleModel> list){
                super.onPostExecute(list);

                if(clear){
                    adapter.clear();
                }

                adapter.addAll(list);
                adapter.notifyDataSetChanged();

                loading=false;
            }
        };

        task.execute();
    }

    /**
     * Shared by the trash, yes and no buttons of every row; the position comes from the tag
     * initbuttons set at the last bind.
     */
    View.OnClickListener rowButtonListener=new View.OnClickListener(){
        @Override
        public void onClick(View view){
            // The tag is the Integer boxed by set(), unboxed here.
            int pos= (int) view.getTag();
            if(view.getId() == R.id.trash_button){
                // The model is read before remove(), since removing shifts later positions. The
                // server delete uses model.id and the local delete uses model._id.
                LifeStyleModel model=adapter.getItem(pos);
                adapter.remove(pos);
                adapter.notifyDataSetChanged();
                ChallengeHelper.deleteChallenge(model.id + "");
                DBHelper.getInstance().deleteChallengeId(model._id + "");

            }
            // accepting a pending challenge
            else if(view.getId() == R.id.yes_button){
                LifeStyleModel model=adapter.getItem(pos);
                // Type 0 makes the entry a normal, ranked challenge, so win is recomputed, the list
                // is ranked again and the local row and server status (1) are updated to match.
                model.type=LifeStyleModel.TYPE_CHALLENGE;
                adapter.updateStatus();
                adapter.sort();
                adapter.notifyDataSetChanged();
                //For removing the Notification when challenge is accepted
                NotificationHelper.cancelChallengeNotification(App.getInstance());
                // The local row is matched by id, the same value sent to the server just after.
                ContentValues values=new ContentValues();
                values.put("challengeStatus", ChallengeHelper.CHALLENGE_ACCEPT);
                values.put("type", LifeStyleModel.TYPE_CHALLENGE);
                String[] args={String.valueOf(model.id)};
                DBHelper.getInstance().update("table_challenges", values, "id=?", args);
                ChallengeHelper.updateStatus(model.id, ChallengeHelper.CHALLENGE_ACCEPT);

            }
            // rejecting a pending challenge
            else if(view.getId() == R.id.no_button){
                // The row leaves the list at once; the server is told CHALLENGE_REJECT by id, and
                // the local row is deleted by _id.
                LifeStyleModel model=adapter.getItem(pos);
                adapter.remove(pos);
                adapter.notifyDataSetChanged();
                //For removing the Notification when challenge is rejected
                NotificationHelper.cancelChallengeNotification(App.getInstance());
                ChallengeHelper.updateStatus(model.id, ChallengeHelper.CHALLENGE_REJECT);
                DBHelper.getInstance().deleteChallengeId(model._id + "");
            }
        }
    };

    /**
     * Opens AddToChallenge when the add_friends view is clicked; any other id is ignored.
     */
    public void onClick(View view){
        if(view.getId() == R.id.add_friends){
            startActivity(new Intent(this, AddToChallenge.class));
        }
    }

    /**
     * Caches a row's views so getView looks them up only when a row is first inflated.
     */
    class ViewHolder{
        RoundedImageView imageView;
        TextView txtName;
        TextView txtIndexValue;
        TextView text_level;
        TextView txtDate;
        TextView txtWaitingAccept;
        LinearLayout layout;

        LinearLayout accept_reject_layout;
        LinearLayout delete_layout;

        public void init(View convertView){
            imageView=(RoundedImageView) convertView.findViewById(R.id.picture);
            txtName=(TextView) convertView.findViewById(R.id.text_name);
            txtIndexValue=(TextView) convertView.findViewById(R.id.text_index_value);
            text_level=(TextView) convertView.findViewById(R.id.text_level);
            txtDate=(TextView) convertView.findViewById(R.id.index_value_date);
            txtWaitingAccept=(TextView) convertView.findViewById(R.id.text_waiting_accept);
            layout=(LinearLayout) convertView.findViewById(R.id.l_1);
            delete_layout=(LinearLayout) convertView.findViewById(R.id.delete_layout);
            accept_reject_layout=(LinearLayout) convertView.findViewById(R.id.accept_reject_layout);

            // Fonts are applied once per inflated row, not on each rebind.
            FontHelper.apply(txtName, txtIndexValue, txtDate);
        }

        /**
         * All three buttons share rowButtonListener, which tells them apart by view id.
         */
        public void initbuttons(View convertView, int position){
            ImageView trash=(ImageView) convertView.findViewById(R.id.trash_button);
            set(trash, position);

            ImageView yes_button=(ImageView) convertView.findViewById(R.id.yes_button);
            set(yes_button, position);

            ImageView reject=(ImageView) convertView.findViewById(R.id.no_button);
            set(reject, position);
        }

        private void set(ImageView button, int position){
            button.setTag(position);
            button.setOnClickListener(rowButtonListener);
        }
    }

    /**
     * Width in pixels from the LayoutMeasure callback; setupscale splits it into ten steps.
     */
    int scale_width;

    /**
     * Turns index_value into a bar length. Steps 7, 8 and 9 are fixed lengths for values from 100
     * upward. Below that, the length is the step offset for the matching range plus an in-step
     * part. For example, with width 1000 the step is 100 and yellow_width is 100/18, about 5.56.
     * For index 90, 90 % 14.285 is about 4.29 and times 5.56 is about 23.8, which truncates to 23.
     * If islowerbound(90, 85, 100) holds, 600 is added, giving 623 px.
     */
    private void setupscale(){
        if(drawn){
            return;
        }

        // A value of 0 draws nothing and leaves drawn false, so a later size callback can still
        // draw.
        if(index_value == 0){
            return;
        }

        drawn=true;

        // scale_width is an int, so this divides as integers before the result becomes a float; a
        // width of 1005 still gives a step of 100.
        float sclwidth=scale_width/10;

        float yellow_width=sclwidth/18;

        float value=0;

        if(index_value >= 110){
            value=9*sclwidth;
        }else if(AppUtil.islowerbound(index_value, 105f, 110f)){
            value=8*sclwidth;
        }else if(AppUtil.islowerbound(index_value, 100f, 105f)){
            value=7*sclwidth;
        }else {
            // The remainder modulo 14.285 places the value inside its step, scaled by 1/18 of a
            // step; the int cast drops the fraction.
            value=(int) (yellow_width*(index_value % 14.285f));
            if(AppUtil.islowerbound(index_value, 85, 100)){
                value+=6*sclwidth;
            }else if(AppUtil.islowerbound(index_value, 71, 85)){
                value+=5*sclwidth;
            }else if(AppUtil.islowerbound(index_value, 57, 71)){
                value+=4*sclwidth;
            }else if(AppUtil.islowerbound(index_value, 42, 57)){
                value+=3*sclwidth;
            }else if(AppUtil.islowerbound(index_value, 28, 42)){
                value+=2*sclwidth;
            }else if(AppUtil.islowerbound(index_value, 14, 28)){
                value+=sclwidth;
            }else if(AppUtil.islowerbound(index_value, 0, 14)){

            }
        }

        int leftMargin=AppUtil.dptopxl(5);
        TextView indexValueScale1=new TextView(this);
        indexValueScale1.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
        indexValueScale1.setBackgroundResource(R.drawable.round_button);

        // The width is value minus leftMargin, so with a left margin of leftMargin the bar's right
        // edge ends value px from the layout's left edge.
        RelativeLayout.LayoutParams layoutParams=new RelativeLayout.LayoutParams((int) (value-leftMargin), AppUtil.dptopxl(18));
        layoutParams.leftMargin=leftMargin;
        layoutParams.topMargin=0;
        layoutParams.bottomMargin=AppUtil.dptopxl(20);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        indexValueScale1.setLayoutParams(layoutParams);
        indexValueScale1.setPadding(0, 0, 10, 0);
        indexValueScale1.setTextColor(AppUtil.getColor(R.color.life_style_color_green));
        FontHelper.apply(indexValueScale1);
        indexValueScale1.setText(index_value+"");
        scaleLayout.addView(indexValueScale1);

    }

    /**
     * Shows the level label that scale() picks for index_value.
     */
    public static void updateLevel(TextView text, int index_value){
        text.setText(scale(index_value));
    }

    /**
     * Lets any context ask an open ChallengeActivity to reload; with no receiver registered, the
     * broadcast does nothing.
     */
    public static void reload(Context context){
        Intent intent=new Intent(RELOAD_CHALLENGE);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Maps an index to level 0 to 9 and returns that label: any value of 110 or more gives level
     * 9, and if islowerbound(90, 85, 100) holds, 90 gives level 6. Any value no branch matches
     * keeps level 0, the first label.
     */
    public static String scale(int index){
        int level=0;
        if(index >= 110){
            level=9;
        }else if(AppUtil.islowerbound(index, 105, 110)){
            level=8;
        }else if(AppUtil.islowerbound(index, 100, 105)){
            level=7;
        }else if(AppUtil.islowerbound(index, 85, 100)){
            level=6;
        }else if(AppUtil.islowerbound(index, 71, 85)){
            level=5;
        }else if(AppUtil.islowerbound(index, 57, 71)){
            level=4;
        }else if(AppUtil.islowerbound(index, 42, 57)){
            level=3;
        }else if(AppUtil.islowerbound(index, 28, 42)){
            level=2;
        }else if(AppUtil.islowerbound(index, 14, 28)){
            level=1;
        }else if(AppUtil.islowerbound(index, 0, 14)){

        }
        return App.getInstance().getString(levels[level]);
    }

}
