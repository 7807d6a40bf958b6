/*
 * Supplies notification rows to a list view from an in-memory list that starts empty. The add,
 * remove and clear methods change only that list and never call notifyDataSetChanged, so the
 * caller refreshes the view. getView reuses rows through a ViewHolder kept in the view tag. It
 * writes each row's text as HTML, with the time appended in small gray, and tags the row's cross
 * view with its position so the shared listener can tell which row was tapped.
 */
package com.braveto.lifestyleindex.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.braveto.lifestyleindex.R;
import com.braveto.lifestyleindex.model.LifeStyleNotificationModel;
import com.braveto.lifestyleindex.utils.AppUtil;
import com.braveto.lifestyleindex.utils.FontHelper;

import java.util.ArrayList;

public class NotificationAdapter extends BaseAdapter {
    ArrayList<LifeStyleNotificationModel> list;
    public View.OnClickListener listener;
    private LayoutInflater inflater;
    /**
     * Opening tags for the gray, small time suffix; getView closes them after model.time_ago.
     */
    private String font_color = "<small><font color=\"" + AppUtil.colorTohex(Color.GRAY) + "\">";

    public NotificationAdapter(Activity activity) {
        inflater = activity.getLayoutInflater();
        list = new ArrayList<LifeStyleNotificationModel>();
    }

    public void remove(int position) {
        list.remove(position);
    }

    public void clear() {
        list.clear();
    }

    public void add(LifeStyleNotificationModel object) {
        list.add(object);
    }

    public void addAll(ArrayList<LifeStyleNotificationModel> objects) {
        list.addAll(objects);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public LifeStyleNotificationModel getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.notification_item, parent, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        TextView text = holder.content;
        // Set on each bind, not only on inflate, because a reused row may now show a different
        // position.
        holder.cross.setTag(position);
        LifeStyleNotificationModel model = getItem(position);

        String content = model.content + " " + font_color + model.time_ago + "</font></small>";
        text.setText(Html.fromHtml(content));

        return view;
    }

    class ViewHolder {

        TextView content, cross;

        public ViewHolder(View v) {
            content = (TextView) v.findViewById(R.id.content);
            cross = (TextView) v.findViewById(R.id.cross);
            FontHelper.apply(content, cross);
            // The listener is read when the holder is built, so it must be assigned before the
            // first row is inflated. Rows built earlier keep whatever value it had then.
            cross.setOnClickListener(listener);
        }

    }
}
