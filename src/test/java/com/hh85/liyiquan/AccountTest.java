/*
 * Drives the account screens against the test server from Apps: profile edits, partner
 * requirements, wallet top-up and gold records, VIP state and purchase, paging of who viewed me,
 * and the service sign-up. Each test logs in by storing a uid and auth, opens screens with
 * Apps.open, and checks both the views and the rows the server kept. Payment goes through
 * PayActivity, whose PayTask outcome follows a static paid flag that the tests switch on and
 * unpaid switches off after each test.
 */
package com.hh85.liyiquan;

import static com.hh85.liyiquan.Apps.earnGold;
import static com.hh85.liyiquan.Apps.login;
import static com.hh85.liyiquan.Apps.open;
import static com.hh85.liyiquan.Apps.started;
import static com.hh85.liyiquan.Apps.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.hh85.liyiquan.activity.user.BaomingActivity;
import com.hh85.liyiquan.activity.HomeActivity;
import com.hh85.liyiquan.activity.user.EditUserActivity;
import com.hh85.liyiquan.activity.user.GoldsActivity;
import com.hh85.liyiquan.activity.user.PayActivity;
import com.hh85.liyiquan.activity.user.VipActivity;
import com.hh85.liyiquan.activity.user.WalletActivity;
import com.hh85.liyiquan.activity.user.ZeouActivity;
import com.hh85.liyiquan.activity.user.ZuanzhuanActivity;
import com.hh85.liyiquan.activity.vip.LookActivity;

import org.junit.After;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.Looping;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // Apps.start also keeps the server in Apps.server, which open and buy settle against.
        server = Apps.start();
    }

    @After
    public void unpaid() {
        // Resetting the static flag keeps a test that made payments succeed from affecting the
        // next test.
        ReflectionHelpers.setStaticField(PayTask.class, "paid", false);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps a row of the list dialog shown last (the pickers and the action sheet). */
    private static void chooseRow(int row) {
        // Idling first lets the dialog appear, and idling afterwards runs the handlers that the
        // tap posted.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, row, row);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static EditText editTextOf(Dialog dialog) {
        // A breadth-first walk from the decor view returns the first EditText it meets, and fails
        // when the dialog has none.
        java.util.ArrayDeque<View> views = new java.util.ArrayDeque<>();
        views.add(dialog.getWindow().getDecorView());
        while (!views.isEmpty()) {
            View view = views.poll();
            if (view instanceof EditText) {
                return (EditText) view;
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    views.add(((ViewGroup) view).getChildAt(i));
                }
            }
        }
        throw new AssertionError("no text field");
    }

    @Test
    public void editMyProfileSavesANicknameAndAPickedField() throws Exception {
        login("2");
        EditUserActivity edit = open(EditUserActivity.class);
        assertEquals("小雨", text(edit, R.id.nickname));
        assertEquals("硕士", text(edit, R.id.xueli));

        edit.findViewById(R.id.set_nickname).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        editTextOf(dialog).setText("雨");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // A one-character nickname is refused with a toast and the shown name stays, before a
        // two-character name is saved.
        waitForToast("请输入昵称");
        assertEquals("小雨", text(edit, R.id.nickname));
        edit.findViewById(R.id.set_nickname).performClick();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        editTextOf(dialog).setText("雨儿");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForToast("保存成功");
        ShadowToast.reset();
        edit.findViewById(R.id.set_xueli).performClick();
        // Row 4 of the education picker is the value that the reopened screen shows afterwards.
        chooseRow(4);
        waitForToast("保存成功");
        ShadowToast.reset();
        edit.findViewById(R.id.set_shengao).performClick();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        editTextOf(dialog).setText("168");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForToast("保存成功");

        // A fresh screen reads the profile back from the server, which proves that all three saves
        // were stored, and the home page shows the new height.
        EditUserActivity again = open(EditUserActivity.class);
        assertEquals("雨儿", text(again, R.id.nickname));
        assertEquals("本科", text(again, R.id.xueli));
        assertEquals("168", text(again, R.id.shengao));
        assertTrue(text(open(HomeActivity.class, "userid", "2"), R.id.id_userinfo).contains(" 168cm "));
    }

    @Test
    public void partnerRequirementsLoadAndAPickIsSaved() throws Exception {
        login("2");
        ZeouActivity mate = open(ZeouActivity.class);
        assertEquals("26-32岁", text(mate, R.id.id_nianling));
        mate.findViewById(R.id.select_che).performClick();
        chooseRow(1);
        assertEquals("已经购车", text(mate, R.id.id_che));
        waitForToast("保存成功");
        assertEquals("已经购车", text(open(ZeouActivity.class), R.id.id_che));
        // Paths in server.failing get an error answer, so the next save shows the network-error
        // toast.
        server.failing.add("/user/setmate");
        mate.findViewById(R.id.select_che).performClick();
        chooseRow(2);
        waitForToast("请求网络出错");
    }

    /** Taps a price in the screen's sheet and pays the order in PayActivity; returns its result. */
    private static int buy(Activity screen, int button, int price) {
        // Taps the button and picks a price row in the sheet, then waits until the screen has
        // started PayActivity for a result.
        screen.findViewById(button).performClick();
        chooseRow(price);
        Looping.waitFor(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);
        Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
        // PayActivity is built from that same intent and runs until it finishes on its own.
        PayActivity pay = open(started(screen, PayActivity.class), PayActivity.class);
        Looping.waitFor(pay::isFinishing);
        // Its result code is handed back to the screen by hand, as the system would do, and the
        // screen's follow-up requests are settled before returning.
        shadowOf(screen).receiveResult(request, shadowOf(pay).getResultCode(), null);
        Looping.settle(Apps.server);
        return shadowOf(pay).getResultCode();
    }

    @Test
    public void walletTopUpStaysUnpaidUnlessPaid_andTheRecordsListEarnsAndSpends() throws Exception {
        login("3");
        // The reward video gives this user 5 gold, which is the starting balance checked next.
        earnGold();
        WalletActivity wallet = open(WalletActivity.class);
        assertEquals("5", text(wallet, R.id.id_golds));

        // With paid still false the order ends cancelled: a toast, an unchanged balance and an
        // order row stored as unpaid.
        assertEquals(Activity.RESULT_CANCELED, buy(wallet, R.id.id_chongzhi, 1));
        assertEquals("支付未完成", ShadowToast.getTextOfLatestToast());
        assertEquals("5", text(wallet, R.id.id_golds));
        assertFalse(server.state().where("orders", "uid", "3").get(0).getBoolean("paid"));

        ReflectionHelpers.setStaticField(PayTask.class, "paid", true);
        assertEquals(Activity.RESULT_OK, buy(wallet, R.id.id_chongzhi, 1));
        // Price row 1 adds 100, so the balance goes from 5 to 105 once the screen reloads.
        Looping.waitFor(() -> text(wallet, R.id.id_golds).equals("105"));

        Apps.open(com.hh85.liyiquan.activity.user.ShowContactActivity.class, "userid", "2")
                .findViewById(R.id.id_phone).performClick();
        ((Dialog) ShadowDialog.getLatestDialog()).findViewById(R.id.dialog_left).performClick();
        Looping.settle(server);

        wallet.findViewById(R.id.nav_right).performClick();
        GoldsActivity records = open(started(wallet, GoldsActivity.class), GoldsActivity.class);
        ListView list = records.findViewById(R.id.listview);
        // There are three records, newest first: the -1 spend, the +100 top-up and the 5-gold
        // video.
        assertEquals(3, list.getCount());
        assertEquals("查看联系方式", ((TextView) list.getChildAt(0).findViewById(R.id.id_title)).getText().toString());
        assertEquals("-1", ((TextView) list.getChildAt(0).findViewById(R.id.id_num)).getText().toString());
        assertEquals("+100", ((TextView) list.getChildAt(1).findViewById(R.id.id_num)).getText().toString());
        assertEquals("看视频赚金币", ((TextView) list.getChildAt(2).findViewById(R.id.id_title)).getText().toString());
    }

    @Test
    public void vipStateAndAPurchaseThatStaysUnpaid() throws Exception {
        login("1");
        VipActivity member = open(VipActivity.class);
        assertEquals("VIP会员(有效期：2027-12-31)", text(member, R.id.user_type));
        // checkActivities(true) makes any start with no matching activity fail, so opening the
        // customer-service chat falls back to a toast.
        shadowOf(member.getApplication()).checkActivities(true);
        member.findViewById(R.id.kefu).performClick();
        assertEquals("无法打开客服聊天", ShadowToast.getTextOfLatestToast());
        login("3");
        VipActivity vip = open(VipActivity.class);
        assertEquals("普通会员", text(vip, R.id.user_type));
        // User 3 is not a VIP, and an unpaid purchase of price row 0 leaves both the shown type
        // and the stored isvip flag at ordinary.
        assertEquals(Activity.RESULT_CANCELED, buy(vip, R.id.id_vip, 0));
        assertEquals("普通会员", text(vip, R.id.user_type));
        assertEquals("0", server.state().user("3").getString("isvip"));
    }

    @Test
    public void whoViewedMePagesForAVip() throws Exception {
        // Eleven visit rows with uid 2 and userid 1 make a first page of 10 plus one more row,
        // which loads after a failed first try.
        for (int i = 0; i < 11; i++) {
            server.state().insert("visits", new JSONObject().put("uid", "2").put("userid", "1"));
        }
        login("1");
        ListView list = open(LookActivity.class).findViewById(R.id.goldslist);
        assertEquals(10, list.getCount());
        Apps.pageFailsThenLoads(list, "/index/vip/lookme", 11);
    }

    @Test
    public void whoViewedMeIsRefusedWithoutVipAndOffersTheUpgrade() throws Exception {
        login("3");
        LookActivity look = open(LookActivity.class);
        // The refusal comes as an androidx AlertDialog, and its positive button opens VipActivity.
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        started(look, VipActivity.class);
    }

    @Test
    public void servicePageAndSignUp() throws Exception {
        // No login is needed for the service web page or for its sign-up button.
        ZuanzhuanActivity service = open(ZuanzhuanActivity.class);
        assertEquals("https://api.app.example/index/index/vip.html",
                shadowOf((android.webkit.WebView) service.findViewById(R.id.webview)).getLastLoadedUrl());
        service.findViewById(R.id.baoming).performClick();
        started(service, BaomingActivity.class);

        login("3");
        BaomingActivity signUp = open(BaomingActivity.class);
        ((EditText) signUp.findViewById(R.id.b_phone)).setText("1380000");
        ((EditText) signUp.findViewById(R.id.b_qq)).setText("30003");
        signUp.findViewById(R.id.publish).performClick();
        assertEquals("手机号码错误", ShadowToast.getTextOfLatestToast());
        ((EditText) signUp.findViewById(R.id.b_phone)).setText("13800000003");
        signUp.findViewById(R.id.publish).performClick();
        waitForToast("报名成功");
        // A successful sign-up finishes the screen and stores the QQ number for user 3.
        assertTrue(signUp.isFinishing());
        assertEquals("30003", server.state().where("baoming", "uid", "3").get(0).getString("qq"));
    }
}
