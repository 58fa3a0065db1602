/*
 * Lists chat conversations that have at least one message, newest last message first, and opens
 * the chat screen for the one tapped. The list is rebuilt from the chat manager on every resume
 * and whenever the fragment becomes visible again, and the inner adapter reads that same list.
 * Each row looks up the contact in the local contact table by account, falling back to the account
 * name. It shows a digest of the last message with emoji spans, and the unread count.
 */
package com.tortenix.member.app.fragment;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.tortenix.common.utils.IntentUtil;
import com.tortenix.common.utils.StringUtils;
import com.tortenix.dao.member.Chatter;
import com.tortenix.easemob.util.SmileUtils;
import com.tortenix.member.R;
import com.tortenix.member.app.activity.ChatActivity;
import com.tortenix.member.app.base.BaseFragment;
import com.tortenix.member.app.util.ChatterDBHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 会话列表：联系人名字（联系人表）、最后一条消息、未读数；点击进入聊天
 */
public class ChatAllHistoryFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    /**
     * Shared by refresh, the click handler and the adapter. refresh clears and refills it in
     * place, so the adapter sees the new contents after notifyDataSetChanged.
     */
    private final List<EMConversation> conversations = new ArrayList<EMConversation>();
    private ConversationAdapter adapter;

    @Override
    public int getLayoutId() {
        return R.layout.frg_chat_history;
    }

    @Override
    public void initView(View view) {
        ListView lv = (ListView) view.findViewById(R.id.lv_chat_history);
        lv.setEmptyView(view.findViewById(R.id.tv_chat_empty));
        adapter = new ConversationAdapter();
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            refresh();
        }
    }

    /** 有消息的会话，最近的在前 */
    void refresh() {
        conversations.clear();
        for (EMConversation conversation : EMChatManager.getInstance().getAllConversations().values()) {
            // Conversations with no last message are dropped, which also keeps the sort below from
            // reading a null message.
            if (conversation.getLastMessage() != null) {
                conversations.add(conversation);
            }
        }
        Collections.sort(conversations, new Comparator<EMConversation>() {
            @Override
            public int compare(EMConversation a, EMConversation b) {
                // The arguments are reversed to sort in descending order: a message at time 200
                // comes before one at 100.
                return Long.compare(b.getLastMessage().getMsgTime(), a.getLastMessage().getMsgTime());
            }
        });
        adapter.notifyDataSetChanged();
    }

    private Chatter chatterOf(EMConversation conversation) {
        // Looks up the contact by the conversation's user name. When the stored record has no
        // chatter account, the user name is filled in so the row and the chat screen still have an
        // account.
        Chatter chatter = ChatterDBHelper.getInstance(getActivity()).findChatterByAccount(conversation.getUserName());
        if (chatter.getChatter() == null) {
            chatter.setChatter(conversation.getUserName());
        }
        return chatter;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Bundle bd = new Bundle();
        // The contact goes to the chat screen as a Parcelable under the key chatterInfo.
        bd.putParcelable("chatterInfo", chatterOf(conversations.get(position)));
        IntentUtil.gotoActivity(getActivity(), ChatActivity.class, bd);
    }

    /**
     * Image and voice messages show a fixed string from resources; every other type is read as a
     * text body.
     */
    private String digest(EMMessage message) {
        switch (message.getType()) {
            case IMAGE:
                return getString(R.string.picture);
            case VOICE:
                return getString(R.string.voice);
            default:
                return ((TextMessageBody) message.getBody()).getMessage();
        }
    }

    private class ConversationAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return conversations.size();
        }

        @Override
        public EMConversation getItem(int position) {
            return conversations.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.row_chat_history, parent, false);
            }
            EMConversation conversation = getItem(position);
            // Queries the contact table once for each row drawn. The name shown is the contact's
            // name, or the account when the name is empty.
            Chatter chatter = chatterOf(conversation);
            ((TextView) convertView.findViewById(R.id.tv_chat_name)).setText(
                    StringUtils.isEmpty(chatter.getName()) ? chatter.getChatter() : chatter.getName());
            ((TextView) convertView.findViewById(R.id.tv_chat_last_msg)).setText(
                    SmileUtils.getSmiledText(getActivity(), digest(conversation.getLastMessage())), TextView.BufferType.SPANNABLE);
            TextView unread = (TextView) convertView.findViewById(R.id.tv_chat_unread);
            // The count is set even when it is zero, and the view is then hidden.
            unread.setText(String.valueOf(conversation.getUnreadMsgCount()));
            unread.setVisibility(conversation.getUnreadMsgCount() > 0 ? View.VISIBLE : View.GONE);
            return convertView;
        }
    }
}
