/*
 * Tests the message tab of MainActivity, the fourth child of main_tabs, and the visitors screen it
 * leads to. The messages helper taps that tab, settles the server and returns MessageFragment's
 * view, and title reads a shown row's title text. The tests check the row order and refresh, and
 * where each row leads. They also check the gold unlock of a locked chat and that it is kept, the
 * service and task buttons, and that a profile visit is listed under visitors.
 */
package com.hh85.liyiquan;

import static com.hh85.liyiquan.Apps.earnGold;
import static com.hh85.liyiquan.Apps.login;
import static com.hh85.liyiquan.Apps.open;
import static com.hh85.liyiquan.Apps.started;
import static com.hh85.liyiquan.Apps.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.hh85.liyiquan.activity.UserCenterActivity;
import com.hh85.liyiquan.activity.im.ChatActivity;
import com.hh85.liyiquan.activity.renwu.RenwuActivity;
import com.hh85.liyiquan.activity.user.VisitorActivity;
import com.hh85.liyiquan.fragments.MessageFragment;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Looping;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MessagesTabTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = Apps.start();
    }

    /** MainActivity on its 消息 tab, and that tab's view. */
    private View messages(MainActivity main) {
        ((android.view.ViewGroup) main.findViewById(R.id.main_tabs)).getChildAt(3).performClick();
        // Settling lets the tab's list load before the view is returned.
        Looping.settle(server);
        return Apps.tab(main, MessageFragment.class).getView();
    }

    private static String title(ListView list, int row) {
        // Reads child views, so the row must be on screen and not only in the adapter.
        return ((TextView) list.getChildAt(row).findViewById(R.id.id_title)).getText().toString();
    }

    @Test
    public void theMessagesTabListsTheUsersConversationsAndNotices_refreshReloads() throws Exception {
        login("2");
        MainActivity main = open(MainActivity.class);
        View tab = messages(main);
        assertTrue(tab.isShown());
        ListView list = tab.findViewById(R.id.msg_list);
        // User 2 sees four rows, of which row 1 is a conversation with its lock shown.
        assertEquals(4, list.getCount());
        assertEquals("红娘牵线", title(list, 0));
        assertEquals("阿明", title(list, 1));
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.id_lock).getVisibility());
        assertEquals("评论回复", title(list, 2));
        assertEquals("谁看过我", title(list, 3));

        // A new message from user 4 to user 2 is inserted straight into the server's table, and
        // the refresh must pick it up as a fifth row.
        server.state().insert("messages", new JSONObject().put("from", "4").put("to", "2").put("msg", "在吗"));
        Apps.refresh(tab.findViewById(R.id.refresh));
        Looping.settle(server);
        assertEquals(5, list.getCount());
        // The new conversation is placed at row 1, above the older one, with one unread message.
        assertEquals("1", ((TextView) list.getChildAt(1).findViewById(R.id.id_noread)).getText().toString());
    }

    @Test
    public void eachRowOpensItsScreen_aLockedChatIsUnlockedForOneGold() throws Exception {
        // User 3 first visits user 2's profile, then the test logs in as user 2 for the rest.
        login("3");
        open(UserCenterActivity.class, "userid", "2");
        login("2");
        MainActivity main = open(MainActivity.class);
        ListView list = messages(main).findViewById(R.id.msg_list);
        assertEquals(4, list.getCount());

        // Rows 0 and 2 open WebActivity, row 2 with user 2's uid in its URL, and row 3 opens
        // VisitorActivity.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals("https://app.sample-host.example/index/hongniang", started(main, WebActivity.class).getStringExtra("url"));
        list.performItemClick(list.getChildAt(2), 2, 2);
        assertEquals("https://app.sample-host.example/notice/index?uid=2", started(main, WebActivity.class).getStringExtra("url"));
        list.performItemClick(list.getChildAt(3), 3, 3);
        started(main, VisitorActivity.class);

        // Row 1 is the locked chat, and confirming the unlock with no gold fails with a toast.
        list.performItemClick(list.getChildAt(1), 1, 1);
        AlertDialog unlock = (AlertDialog) ShadowDialog.getLatestDialog();
        unlock.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForToast("账户金币不足，请先做任务赚金币");

        // After earnGold the same confirm spends gold and opens the chat. The wait covers the
        // server round trip before the start is recorded.
        earnGold();
        list.performItemClick(list.getChildAt(1), 1, 1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Looping.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent chat = started(main, ChatActivity.class);
        assertEquals("3", chat.getStringExtra("userid"));
        assertEquals("阿明", chat.getStringExtra("nickname"));
        // User 2's balance as the server records it after the unlock.
        assertEquals(4, Apps.gold("2"));

        // A fresh MainActivity shows the chat unlocked, so the unlock lasts beyond this screen.
        ListView again = messages(open(MainActivity.class)).findViewById(R.id.msg_list);
        assertEquals(View.GONE, again.getChildAt(1).findViewById(R.id.id_lock).getVisibility());
    }

    @Test
    public void serviceAndTaskButtons() {
        MainActivity main = open(MainActivity.class);
        View tab = messages(main);
        tab.findViewById(R.id.id_kefu).performClick();
        Intent service = started(main, ChatActivity.class);
        assertEquals("1", service.getStringExtra("userid"));
        assertEquals("客服", service.getStringExtra("nickname"));
        tab.findViewById(R.id.id_renwu).performClick();
        started(main, RenwuActivity.class);
    }

    @Test
    public void aProfileVisitShowsInVisitors_noneSaysSo() throws Exception {
        login("2");
        MainActivity main = open(MainActivity.class);
        ListView rows = messages(main).findViewById(R.id.msg_list);
        rows.performItemClick(rows.getChildAt(3), 3, 3);
        // The started intent is opened as a real VisitorActivity, and with no visits yet it says
        // so in a toast.
        open(started(main, VisitorActivity.class), VisitorActivity.class);
        assertEquals("没有访客", ShadowToast.getTextOfLatestToast());

        // User 4 visiting user 2's profile is what puts a row in user 2's visitor list.
        login("4");
        open(UserCenterActivity.class, "userid", "2");
        login("2");
        VisitorActivity visitors = open(VisitorActivity.class);
        ListView list = visitors.findViewById(R.id.listview);
        assertEquals(1, list.getCount());
        assertEquals("晓月", ((TextView) list.getChildAt(0).findViewById(R.id.id_nickname)).getText().toString());
        list.performItemClick(list.getChildAt(0), 0, 0);
        // Idling lets the row click's work run before the started profile is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("4", started(visitors, UserCenterActivity.class).getStringExtra("userid"));
    }
}
