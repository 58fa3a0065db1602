package com.tortenix.member.app;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.tortenix.dao.member.Chatter;
import com.tortenix.member.R;
import com.tortenix.member.TestSupport;
import com.tortenix.member.app.activity.ChatActivity;
import com.tortenix.member.app.fragment.ChatAllHistoryFragment;
import com.tortenix.member.app.fragment.ContactlistFragment;
import com.tortenix.member.app.util.ChatterDBHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    @Before
    public void signIn() {
        TestSupport.signIn();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String row(ListView lv, int position, int id) {
        return text(lv.getAdapter().getView(position, null, lv), id);
    }

    /** A message from the account, handed to the stand-in as the SDK hands in a received one. */
    static void receive(String from, String text) {
        EMMessage m = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
        m.setFrom(from);
        m.addBody(new TextMessageBody(text));
        EMChatManager.getInstance().receiveMessage(m);
    }

    static Chatter chatter(String account, String name, String role) {
        return new Chatter(null, "", account, "", name, role);
    }

    private static Fragment host(Fragment fragment) {
        FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    @Test
    public void chatShowsTheConversationSendsTextAndClearsUnread() {
        receive("dr102", "今天血压量了吗");
        EMConversation conversation = EMChatManager.getInstance().getConversation("dr102");
        assertEquals(1, conversation.getUnreadMsgCount());
        Intent intent = new Intent().putExtra("chatterInfo", chatter("dr102", "李晓梅", "值班医生"));
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        ListView lv = (ListView) chat.findViewById(R.id.lv_chat_message);
        int count = lv.getAdapter().getCount();
        assertEquals("今天血压量了吗", row(lv, count - 1, R.id.tv_chat_content));
        assertEquals(0, conversation.getUnreadMsgCount());

        EditText input = (EditText) chat.findViewById(R.id.et_chat_input);
        input.setText("  ");
        chat.findViewById(R.id.btn_chat_send).performClick();
        assertEquals(count, lv.getAdapter().getCount());
        input.setText("量过了，130/85");
        chat.findViewById(R.id.btn_chat_send).performClick();
        assertEquals(count + 1, lv.getAdapter().getCount());
        assertEquals("量过了，130/85", row(lv, count, R.id.tv_chat_content));
        assertEquals("", input.getText().toString());
        assertEquals("量过了，130/85", ((TextMessageBody) conversation.getLastMessage().getBody()).getMessage());
    }

    @Test
    public void conversationsShowNameLastMessageAndUnreadAndContactsOpenTheChat() {
        ChatterDBHelper db = ChatterDBHelper.getInstance(AppContext.getInstance());
        db.removeAll();
        db.insertAllChatter(Arrays.asList(chatter("dr101", "王建国", "主管医生"), chatter("13800000003", "张敏", "家庭管理")));
        EMChatManager.getInstance().getConversation("dr101").resetUnreadMsgCount();
        receive("dr101", "记得明早空腹测血糖");
        receive("dr101", "结果发给我");

        Fragment history = host(new ChatAllHistoryFragment());
        ListView lv = (ListView) history.getView().findViewById(R.id.lv_chat_history);
        assertEquals("王建国", row(lv, 0, R.id.tv_chat_name));
        assertEquals("结果发给我", row(lv, 0, R.id.tv_chat_last_msg));
        assertEquals("2", row(lv, 0, R.id.tv_chat_unread));
        lv.performItemClick(null, 0, 0);
        Intent intent = shadowOf(history.getActivity()).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("dr101", ((Chatter) intent.getParcelableExtra("chatterInfo")).getChatter());

        Fragment contacts = host(new ContactlistFragment());
        lv = (ListView) contacts.getView().findViewById(R.id.lv_contact);
        assertEquals(2, lv.getAdapter().getCount());
        assertEquals("张敏", row(lv, 1, R.id.tv_contact_name));
        assertEquals("家庭管理", row(lv, 1, R.id.tv_contact_role));
        lv.performItemClick(null, 1, 1);
        intent = shadowOf(contacts.getActivity()).getNextStartedActivity();
        assertEquals("13800000003", ((Chatter) intent.getParcelableExtra("chatterInfo")).getChatter());
    }
}
