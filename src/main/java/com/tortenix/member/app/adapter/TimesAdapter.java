/*
 * Lists reminder times, numbering them from 第1次提醒 up, and shows the hour and minute cut out of
 * each remindTime string.
 */
package com.tortenix.member.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.tortenix.member.R;
import com.tortenix.member.app.bean.TimesBean;

import java.util.List;

/**
 * One row per reminder time: its number and the HH:mm of remindTime ("2000-01-01 HH:mm:00").
 */
public class TimesAdapter extends ArrayAdapter<TimesBean> {
    private int resource;

    public TimesAdapter(Context context, int resource, List<TimesBean> objects) {
        super(context, resource, objects);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(resource, parent, false);
        }
        String time = getItem(position).getRemindTime();
        // Finds the first colon. If there is none, or fewer than two characters come before it,
        // the time shows empty. For "2000-01-01 08:30:00" the colon is at 13, so substring(11, 16)
        // gives 08:30.
        int at = time == null ? -1 : time.indexOf(':');
        ((TextView) convertView.findViewById(R.id.tv_times_index)).setText("第" + (position + 1) + "次提醒");
        ((TextView) convertView.findViewById(R.id.tv_time)).setText(at < 2 ? "" : time.substring(at - 2, at + 3));
        return convertView;
    }
}
