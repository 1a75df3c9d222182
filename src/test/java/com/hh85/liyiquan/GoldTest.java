/*
 * Robolectric tests for the gold balance: earning five gold from the task screen's video, and
 * spending one gold to reveal another user's contact details on ShowContactActivity. setUp starts
 * a fresh server and logs in user 3 before every test, so each request is made as that user. In
 * the contact dialog the left button spends gold, while the right button opens the task screen,
 * whose video reward also reveals the contacts.
 */
package com.hh85.liyiquan;

import static com.hh85.liyiquan.Apps.earnGold;
import static com.hh85.liyiquan.Apps.gold;
import static com.hh85.liyiquan.Apps.login;
import static com.hh85.liyiquan.Apps.open;
import static com.hh85.liyiquan.Apps.started;
import static com.hh85.liyiquan.Apps.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.TextView;

import com.hh85.liyiquan.activity.renwu.RenwuActivity;
import com.hh85.liyiquan.activity.user.ShowContactActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.Looping;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class GoldTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = Apps.start();
        login("3");
    }

    @Test
    public void theTaskScreensVideoEarnsFiveGold() throws Exception {
        // One video adds 5 gold to a balance that starts at zero and writes a ledger row of type
        // "video".
        earnGold();
        assertEquals(5, gold("3"));
        assertEquals("video", server.state().where("golds", "uid", "3").get(0).getString("type"));
    }

    private static String shown(ShowContactActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void contactsAreRefusedWithoutGoldAndRevealedForOne() throws Exception {
        ShowContactActivity screen = open(ShowContactActivity.class, "userid", "2");
        // With no gold, the spend button is refused with a toast and the phone field keeps its
        // placeholder.
        screen.findViewById(R.id.id_phone).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_left).performClick();
        waitForToast("账户金币不足");
        assertEquals("点击查看", shown(screen, R.id.id_phone));

        // After earning 5, one spend reveals phone, QQ and WeChat together, even though only the
        // QQ field was tapped, and leaves 5 - 1 = 4.
        earnGold();
        screen.findViewById(R.id.id_qq).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_left).performClick();
        Looping.waitFor(() -> shown(screen, R.id.id_phone).equals("13800000002"));
        assertEquals("20002", shown(screen, R.id.id_qq));
        assertEquals("xiaoyu26", shown(screen, R.id.id_weixin));
        assertEquals(4, gold("3"));
    }

    @Test
    public void contactsThatFailedToLoadShowAsNotGiven() throws Exception {
        // While the contact request fails, the fields fall back to their not-given text after the
        // spend.
        server.failing.add("/contact/show");
        ShowContactActivity screen = open(ShowContactActivity.class, "userid", "2");
        earnGold();
        screen.findViewById(R.id.id_phone).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_left).performClick();
        Looping.waitFor(() -> shown(screen, R.id.id_phone).equals("没有填写"));
    }

    @Test
    public void theVideoOfferEarnsAndReveals() throws Exception {
        ShowContactActivity screen = open(ShowContactActivity.class, "userid", "3");
        // A video closed before its reward earns and reveals nothing.
        screen.onADClose();
        Looping.settle(server);
        // The server records each path it is called with, so the absence of the earn path shows
        // that no reward was claimed.
        assertFalse(server.calls.contains("/golds/earn"));
        screen.findViewById(R.id.id_weixin).performClick();
        // The right button starts the task screen, and the reward that follows writes two ledger
        // rows, one "video" and one "contact", leaving 5 - 1 = 4.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_right).performClick();
        started(screen, RenwuActivity.class);
        Looping.waitFor(() -> shown(screen, R.id.id_weixin).equals("没有填写"));
        // User 3's own contact fields show two different empty texts, one for the phone and one
        // for WeChat, while the QQ number is shown.
        assertEquals("未填", shown(screen, R.id.id_phone));
        assertEquals("30003", shown(screen, R.id.id_qq));
        Looping.settle(server);
        java.util.List<org.json.JSONObject> ledger = server.state().where("golds", "uid", "3");
        assertEquals(2, ledger.size());
        assertEquals("video", ledger.get(1).getString("type"));
        assertEquals("contact", ledger.get(0).getString("type"));
        assertEquals(4, gold("3"));
    }
}
