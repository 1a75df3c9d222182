/*
 * Logs in through the real login screen, then checks the chat with user 2. The two earlier
 * messages load and show, an empty message is refused, and a sent message appears with its avatar
 * and is stored. The report screen stores a report against that user.
 */
package com.hh85.liyiquan;

import static com.hh85.liyiquan.Apps.open;
import static com.hh85.liyiquan.Apps.started;
import static com.hh85.liyiquan.Apps.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.hh85.liyiquan.activity.im.ChatActivity;
import com.hh85.liyiquan.activity.user.JubaoActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Looping;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = Apps.start();
        // Unlike Apps.login, this goes through LoginActivity and the server's login, so the stored
        // uid and auth come from a real answer, and this phone number logs in as user 3.
        LoginActivity login = open(LoginActivity.class);
        ((EditText) login.findViewById(R.id.id_username)).setText("13800000003");
        ((EditText) login.findViewById(R.id.id_password)).setText("abc12345");
        login.findViewById(R.id.btn_login).performClick();
        Looping.waitFor(login::isFinishing);
    }

    @Test
    public void earlierMessagesLoadAndASentOneIsStoredAndShown() throws Exception {
        ChatActivity chat = open(ChatActivity.class, "userid", "2", "nickname", "小雨");
        RecyclerView list = chat.findViewById(R.id.msg_list);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(1, list.getAdapter().getItemViewType(1));
        // Idling lets the RecyclerView lay out its rows so that the child views and their
        // positions can be checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, list.getChildCount());
        // The last row's bottom lies within the list, so the list is showing its end.
        assertTrue(list.getChildAt(1).getBottom() <= list.getHeight());

        EditText msg = chat.findViewById(R.id.id_msg);
        msg.setText("");
        chat.findViewById(R.id.id_send).performClick();
        assertEquals("消息不能为空", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

        msg.setText("好");
        chat.findViewById(R.id.id_send).performClick();
        // Sending is asynchronous, so the test waits for the third item instead of checking at
        // once.
        Looping.waitFor(() -> list.getAdapter().getItemCount() == 3);
        assertEquals(0, list.getAdapter().getItemViewType(0));
        android.widget.ImageView avatar = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.id_avatar);
        // The avatar image loads later still, which is why there is a second wait.
        Looping.waitFor(() -> avatar.getDrawable() != null);
        assertEquals("", msg.getText().toString());
        assertEquals("好", server.state().where("messages", "from", "3").get(0).getString("msg"));
        // The two earlier messages plus the new one make three stored rows.
        assertEquals(3, server.state().where("messages", null, null).size());
    }

    @Test
    public void reportingAUserFromTheChatIsStored() throws Exception {
        ChatActivity chat = open(ChatActivity.class, "userid", "2", "nickname", "小雨");
        assertEquals("举报", ((TextView) chat.findViewById(R.id.nav_right)).getText().toString());
        chat.findViewById(R.id.nav_right).performClick();
        // The report screen is opened from the intent the chat started, so it knows which user is
        // being reported.
        JubaoActivity report = open(started(chat, JubaoActivity.class), JubaoActivity.class);
        ((EditText) report.findViewById(R.id.id_reason)).setText("发广告");
        report.findViewById(R.id.id_submit).performClick();
        waitForToast("举报成功");
        assertTrue(report.isFinishing());
        assertEquals("2", server.state().where("reports", "uid", "3").get(0).getString("userid"));
    }
}
