/*
 * Robolectric tests of chat. Before each test, TestSupport signs in the seed patient. The tests
 * pass messages to the chat SDK as if they had been received, drive MainActivity and ChatActivity,
 * and read the texts on screen. One test follows the home tab's latest-message line and unread
 * badge into a chat, sends a text there and checks that the unread count clears. The other
 * switches the doctor tab between its conversation list and its contact list and checks that each
 * row opens ChatActivity for the right account.
 */
package com.tortenix.member.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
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
import com.tortenix.member.app.activity.MainActivity;
import com.tortenix.member.app.activity.SplashActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    /**
     * Runs before each test, so every test starts with the patient ids, the doctor profile and the
     * chat login already stored.
     */
    @Before
    public void signIn() {
        TestSupport.signIn();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Builds a new row view for the position without a recycled view and reads one text from it,
     * so the result does not depend on which rows the list has laid out.
     */
    static String row(ListView lv, int position, int id) {
        return text(lv.getAdapter().getView(position, null, lv), id);
    }

    /** A message from the account, handed to the stand-in as the SDK hands in a received one. */
    static void receive(String from, String text) {
        // createReceiveMessage marks the message as incoming, so it counts toward the sender's
        // unread total once the SDK takes it in.
        EMMessage m = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
        m.setFrom(from);
        m.addBody(new TextMessageBody(text));
        EMChatManager.getInstance().receiveMessage(m);
    }

    /**
     * Idles the main looper until the view with this id shows exactly this text.
     * TestSupport.waitFor fails the test after ten seconds.
     */
    private static void waitText(final Activity a, final int id, final String text) {
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(text(a.getWindow().getDecorView(), id));
            }
        });
    }

    @Test
    public void homeTabShowsTheDoctorsMessageAndTheChatSendsTextAndClearsUnread() {
        EMConversation conversation = EMChatManager.getInstance().getConversation("dr101");
        // Resetting the count first means the badge counts only the single message received below,
        // so it must read 1.
        conversation.resetUnreadMsgCount();
        receive("dr101", "明天上午来复诊");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity m = main.get();
        waitText(m, R.id.tv_latest_msg, "明天上午来复诊");
        assertEquals("1", text(m.getWindow().getDecorView(), R.id.unread_msg_number));

        m.findViewById(R.id.rl_doctor_msg).performClick();
        Intent intent = shadowOf(m).getNextStartedActivity();
        // The main screen is paused and stopped while the chat is open, so that the restart and
        // resume below behave like returning from the chat.
        main.pause().stop();
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        ListView lv = (ListView) chat.findViewById(R.id.lv_chat_message);
        int count = lv.getAdapter().getCount();
        // The message just received is the last row, at count - 1.
        assertEquals("明天上午来复诊", row(lv, count - 1, R.id.tv_chat_content));
        // Opening the chat is enough to set the conversation's unread count back to zero.
        assertEquals(0, conversation.getUnreadMsgCount());
        EditText input = (EditText) chat.findViewById(R.id.et_chat_input);
        // A text made only of spaces must not be sent, so the row count does not change.
        input.setText("  ");
        chat.findViewById(R.id.btn_chat_send).performClick();
        assertEquals(count, lv.getAdapter().getCount());
        input.setText("好的，我会准时到");
        chat.findViewById(R.id.btn_chat_send).performClick();
        // A real text adds exactly one row, at index count, and leaves the input empty.
        assertEquals(count + 1, lv.getAdapter().getCount());
        assertEquals("好的，我会准时到", row(lv, count, R.id.tv_chat_content));
        assertEquals("", input.getText().toString());

        // After returning to the main screen, the latest line shows the text just sent, and the
        // badge is hidden because nothing is unread.
        main.restart().start().resume();
        waitText(m, R.id.tv_latest_msg, "好的，我会准时到");
        assertFalse(m.findViewById(R.id.unread_msg_number).isShown());
    }

    /** The row of the list whose view id shows the text. */
    static int position(ListView lv, int id, String text) {
        // Builds a new view for every row. If no row shows the text, the test fails with an
        // AssertionError that names the text.
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            if (text.equals(row(lv, i, id))) {
                return i;
            }
        }
        throw new AssertionError(text + " not listed");
    }

    private static String opened(Activity from) {
        // Takes the next started intent, checks that it targets ChatActivity, and returns the chat
        // account of the Chatter passed under "chatterInfo".
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), intent.getComponent().getClassName());
        return ((Chatter) intent.getParcelableExtra("chatterInfo")).getChatter();
    }

    @Test
    public void doctorTabSwitchesBetweenConversationsAndContactsWhoseRowsOpenTheChat() throws Exception {
        StartTest.next(Robolectric.buildActivity(SplashActivity.class).setup().get());
        // The count is reset and then two messages arrive, so the row must show the later message
        // as its last one and an unread count of 2.
        EMChatManager.getInstance().getConversation("dr102").resetUnreadMsgCount();
        receive("dr102", "记得明早空腹测血糖");
        receive("dr102", "结果发给我");
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        m.changeTab(1);
        // Idling the main looper runs the work the tab switch posted, so the list is filled before
        // it is read.
        shadowOf(Looper.getMainLooper()).idle();
        ListView lv = (ListView) m.findViewById(R.id.lv_chat_history);
        assertTrue(lv.isShown());
        // The row is found by the name it shows rather than by a fixed index, so the test does not
        // depend on the order of the list.
        int p = position(lv, R.id.tv_chat_name, "李晓梅");
        assertEquals("结果发给我", row(lv, p, R.id.tv_chat_last_msg));
        assertEquals("2", row(lv, p, R.id.tv_chat_unread));
        lv.performItemClick(null, p, p);
        assertEquals("dr102", opened(m));
        m.changeTab(0);
        shadowOf(Looper.getMainLooper()).idle();
        // A message from another account arrives while the other tab is shown. Going back to the
        // doctor tab must list it, which shows that the list is rebuilt each time the tab is
        // shown; position fails if the message is missing.
        receive("13800000003", "今天降温注意保暖");
        m.changeTab(1);
        shadowOf(Looper.getMainLooper()).idle();
        position(lv, R.id.tv_chat_last_msg, "今天降温注意保暖");

        ((ViewGroup) m.findViewById(R.id.seg_patient)).getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(lv.isShown());
        lv = (ListView) m.findViewById(R.id.lv_contact);
        // The seed data gives three contacts. The contact with the family-manager role must open a
        // chat with that contact's own account.
        assertEquals(3, lv.getAdapter().getCount());
        p = position(lv, R.id.tv_contact_name, "张敏");
        assertEquals("家庭管理", row(lv, p, R.id.tv_contact_role));
        lv.performItemClick(null, p, p);
        assertEquals("13800000003", opened(m));
    }
}
