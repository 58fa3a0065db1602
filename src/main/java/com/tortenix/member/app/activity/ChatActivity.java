/*
 * Chat screen for one contact passed as a parcelled Chatter. initView reads the contact and wires
 * the views. initData opens the conversation keyed by the contact's chat account and binds its
 * message list to MessageAdapter. onResume clears the unread count and refreshes, and onClick
 * sends a text message and refreshes. The adapter keeps the list object returned by getAllMessages
 * rather than a copy, so each refresh shows whatever that list holds at that moment.
 */
package com.tortenix.member.app.activity;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.tortenix.common.utils.StringUtils;
import com.tortenix.dao.member.Chatter;
import com.tortenix.easemob.util.SmileUtils;
import com.tortenix.member.R;
import com.tortenix.member.app.base.BaseActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 与一个联系人（extra chatterInfo）的聊天：消息列表、输入框和发送
 */
public class ChatActivity extends BaseActivity {
    /**
     * Its chatter field is the account used both as the conversation key and as the message
     * receiver.
     */
    private Chatter chatter;
    private EMConversation conversation;
    private ListView lv_chat_message;
    private EditText et_chat_input;
    private MessageAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.aty_chat;
    }

    @Override
    public void initView() {
        chatter = getIntent().getParcelableExtra("chatterInfo");
        // The title falls back to the chat account when the name is empty.
        setActionBarTitle(StringUtils.isEmpty(chatter.getName()) ? chatter.getChatter() : chatter.getName());
        lv_chat_message = (ListView) findViewById(R.id.lv_chat_message);
        et_chat_input = (EditText) findViewById(R.id.et_chat_input);
        findViewById(R.id.btn_chat_send).setOnClickListener(this);
    }

    @Override
    public void initData() {
        // Uses the contact read in initView, so it depends on initView having run first.
        conversation = EMChatManager.getInstance().getConversation(chatter.getChatter());
        adapter = new MessageAdapter(conversation.getAllMessages());
        lv_chat_message.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The unread count is reset every time the screen comes to the front, and the refresh
        // picks up messages that arrived while it was hidden.
        conversation.resetUnreadMsgCount();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_chat_send) {
            // Input of only spaces trims to empty, and nothing is sent.
            String text = et_chat_input.getText().toString().trim();
            if (text.length() == 0) {
                return;
            }
            EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
            message.addBody(new TextMessageBody(text));
            // setReceipt sets the receiving account to the contact's chat account.
            message.setReceipt(chatter.getChatter());
            // With a null callback, no success or failure is reported here; the input is cleared
            // and the list refreshed right away.
            EMChatManager.getInstance().sendMessage(message, null);
            et_chat_input.setText("");
            adapter.notifyDataSetChanged();
            // Scrolls to the last row; for example, with 12 messages it selects position 11.
            lv_chat_message.setSelection(adapter.getCount() - 1);
        }
    }

    private class MessageAdapter extends BaseAdapter {
        private final List<EMMessage> messages;
        /**
         * Shows month, day, hour and minute, with no year.
         */
        private final SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);

        MessageAdapter(List<EMMessage> messages) {
            this.messages = messages;
        }

        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public EMMessage getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the row id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused; gravity, time and content are all set again below, so
            // nothing from a row's previous message remains.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.row_chat_message, parent, false);
            }
            EMMessage message = getItem(position);
            // 自己发的靠右，收到的靠左
            ((LinearLayout) convertView).setGravity(message.direct == EMMessage.Direct.SEND ? Gravity.RIGHT : Gravity.LEFT);
            ((TextView) convertView.findViewById(R.id.tv_chat_time)).setText(format.format(new Date(message.getMsgTime())));
            // Non-text bodies show a placeholder string: the picture text for images and the voice
            // text for every other type.
            String content = message.getBody() instanceof TextMessageBody ? ((TextMessageBody) message.getBody()).getMessage()
                    : getString(message.getType() == EMMessage.Type.IMAGE ? R.string.picture : R.string.voice);
            ((TextView) convertView.findViewById(R.id.tv_chat_content)).setText(SmileUtils.getSmiledText(ChatActivity.this, content),
                    TextView.BufferType.SPANNABLE);
            return convertView;
        }
    }
}
