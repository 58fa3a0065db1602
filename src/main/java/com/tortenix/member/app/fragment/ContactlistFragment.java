/*
 * Shows the chat contacts that ChatterDBHelper has stored, with each contact's name and role, and
 * opens ChatActivity for the row that is tapped. The fragment and its inner adapter share one
 * list: onResume empties it and refills it from the database, and the adapter reads its count,
 * items and rows from that same list. onResume uses the adapter that initView creates, so initView
 * has to run first. A tap passes the Chatter at that position to ChatActivity as the "chatterInfo"
 * parcelable extra.
 */
package com.tortenix.member.app.fragment;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.tortenix.common.utils.IntentUtil;
import com.tortenix.dao.member.Chatter;
import com.tortenix.member.R;
import com.tortenix.member.app.activity.ChatActivity;
import com.tortenix.member.app.base.BaseFragment;
import com.tortenix.member.app.util.ChatterDBHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 联系人：启动和登录时存下的医生与家庭管理账号及其角色；点击进入聊天
 */
public class ContactlistFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    /**
     * Owned by the fragment and read directly by ContactAdapter. It is cleared and refilled rather
     * than replaced, so the adapter always sees the current contents.
     */
    private final List<Chatter> chatters = new ArrayList<Chatter>();
    private ContactAdapter adapter;

    @Override
    public int getLayoutId() {
        return R.layout.frg_contact_list;
    }

    @Override
    public void initView(View view) {
        ListView lv = (ListView) view.findViewById(R.id.lv_contact);
        adapter = new ContactAdapter();
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clearing first stops the contacts from being listed twice when the screen resumes more
        // than once.
        chatters.clear();
        chatters.addAll(ChatterDBHelper.getInstance(getActivity()).findAll());
        // Without this call the ListView keeps the old row count and could ask for positions past
        // the end of the refilled list.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Bundle bd = new Bundle();
        // The position is used as an index into chatters, which works because the adapter maps its
        // rows one to one onto that list.
        bd.putParcelable("chatterInfo", chatters.get(position));
        IntentUtil.gotoActivity(getActivity(), ChatActivity.class, bd);
    }

    private class ContactAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return chatters.size();
        }

        @Override
        public Chatter getItem(int position) {
            return chatters.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is the position itself, so ids do not stay with a contact when the list is
            // refilled.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused as it is, and only its two texts are written again below.
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.row_contact, parent, false);
            }
            ((TextView) convertView.findViewById(R.id.tv_contact_name)).setText(getItem(position).getName());
            ((TextView) convertView.findViewById(R.id.tv_contact_role)).setText(getItem(position).getRole());
            return convertView;
        }
    }
}
