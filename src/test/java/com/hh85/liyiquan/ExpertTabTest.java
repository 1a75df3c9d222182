/*
 * Robolectric tests for the third bottom tab of MainActivity (TeacherFragment), whose two pager
 * pages list questions and experts, and for the ask, view-question and expert-profile screens
 * reached from it. experts() clicks child 2 of the bottom strip and settles the server. page()
 * then switches the inner strip and returns the page's view through its FragmentPagerAdapter tag.
 * Asking needs a logged-in user and one gold: earnGold() adds five, gold(uid) reads the balance,
 * and a user with none is offered a reward video instead.
 */
package com.hh85.liyiquan;

import static com.hh85.liyiquan.Apps.earnGold;
import static com.hh85.liyiquan.Apps.gold;
import static com.hh85.liyiquan.Apps.login;
import static com.hh85.liyiquan.Apps.open;
import static com.hh85.liyiquan.Apps.scrollToEnd;
import static com.hh85.liyiquan.Apps.started;
import static com.hh85.liyiquan.Apps.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.hh85.liyiquan.activity.teacher.AskActivity;
import com.hh85.liyiquan.activity.teacher.ViewAskActivity;
import com.hh85.liyiquan.activity.teacher.ViewTeacherActivity;
import com.hh85.liyiquan.fragments.TeacherFragment;
import com.hh85.tabview.TabView;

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
public class ExpertTabTest {

    /**
     * Replaced in setUp for every test; used to seed asks, force failures and settle requests.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = Apps.start();
    }

    private MainActivity experts() {
        MainActivity main = open(MainActivity.class);
        ((android.view.ViewGroup) main.findViewById(R.id.main_tabs)).getChildAt(2).performClick();
        Looping.settle(server);
        return main;
    }

    /**
     * Only the main looper is idled here, not the server, so callers that need the page's data
     * settle the server themselves afterwards.
     */
    private static View page(MainActivity main, int index) {
        ((TabView) Apps.tab(main, TeacherFragment.class).getView().findViewById(R.id.tab_menu)).getChildAt(index).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return Apps.tab(main, TeacherFragment.class).getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + index).getView();
    }

    @Test
    public void theExpertTabsStripSwitchesQuestionsAndExperts() {
        MainActivity main = experts();
        assertTrue(Apps.tab(main, TeacherFragment.class).getView().isShown());
        ViewPager pager = Apps.tab(main, TeacherFragment.class).getView().findViewById(R.id.view_pager);
        page(main, 1);
        assertEquals(1, pager.getCurrentItem());
        page(main, 0);
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void questionsPageAndOneShowsItsThreadAndTakesAFollowUp() throws Exception {
        // Nine inserted questions fill the first page of 10; the paging helper then expects 11
        // once the next page loads.
        for (int i = 0; i < 9; i++) {
            server.state().insert("asks", new JSONObject().put("uid", "4").put("tid", "1").put("info", "问题" + i).put("reply", ""));
        }
        MainActivity main = experts();
        ListView asks = page(main, 0).findViewById(R.id.ask_list);
        Looping.settle(server);
        assertEquals(10, asks.getCount());
        Apps.pageFailsThenLoads(asks, "/teacher/asklist", 11);
        // A ListView only holds views for visible rows, so row 10 is scrolled into view and its
        // child index is found by subtracting the first visible position.
        asks.setSelection(10);
        Looping.settle(server);
        asks.performItemClick(asks.getChildAt(10 - asks.getFirstVisiblePosition()), 10, 10);
        assertEquals("1", started(main, ViewAskActivity.class).getStringExtra("id"));
        Fragment questions = Apps.tab(main, TeacherFragment.class).getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.view_pager + ":0");
        // Rebuilding the fragment's view shows 10 rows again, meaning the first page is reloaded
        // rather than the 11 rows held before.
        assertEquals(10, Apps.recreateView(questions).<ListView>findViewById(R.id.ask_list).getCount());

        login("2");
        ViewAskActivity ask = open(ViewAskActivity.class, "id", "1");
        ListView thread = ask.findViewById(R.id.listview);
        // The thread list has one row for the question itself plus two answers, and row 0 carries
        // the expert's reply text.
        assertEquals(1 + 2, thread.getCount());
        assertEquals("情感专家答复:干净得体就好，做自己。", ((TextView) thread.getChildAt(0).findViewById(R.id.id_reply)).getText().toString());

        EditText followUp = ask.findViewById(R.id.box_ask).findViewById(R.id.id_info);
        followUp.setText("谢谢");
        // A four-character follow-up is refused with a toast before any request goes out, because
        // the minimum is five characters.
        followUp.onEditorAction(EditorInfo.IME_ACTION_SEND);
        assertEquals("咨询字符不少于5个字符", ShadowToast.getTextOfLatestToast());
        followUp.setText("还想问问约会地点");
        // While this path is in failing, the server fails the post and the screen shows the
        // failure dialog; once cleared, the same text posts and a reopened thread has 1 + 3 rows.
        server.failing.add("/teacher/addask");
        followUp.onEditorAction(EditorInfo.IME_ACTION_SEND);
        Looping.settle(server);
        assertEquals("发布失败", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        server.failing.clear();
        followUp.onEditorAction(EditorInfo.IME_ACTION_SEND);
        Looping.settle(server);
        assertEquals("发布成功", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        assertEquals(1 + 3, ((ListView) open(ViewAskActivity.class, "id", "1").findViewById(R.id.listview)).getCount());
    }

    @Test
    public void expertsOpenTheirProfileWithTheirQuestionsPaged() throws Exception {
        // With 21 added questions, the profile shows 1 header row plus 10, reaches 1 + 20 after
        // scrolling to the end, and 1 + 22 after the failing-then-loading page.
        for (int i = 0; i < 21; i++) {
            server.state().insert("asks", new JSONObject().put("uid", "4").put("tid", "1").put("info", "问题" + i).put("reply", ""));
        }
        MainActivity main = experts();
        ListView experts = page(main, 1).findViewById(R.id.listview);
        Looping.settle(server);
        assertEquals(2, experts.getCount());
        experts.performItemClick(experts.getChildAt(0), 0, 0);
        // Opening the activity from the intent that was started keeps the expert's extras, so the
        // profile loads the expert that was tapped.
        ViewTeacherActivity expert = open(started(main, ViewTeacherActivity.class), ViewTeacherActivity.class);
        ListView questions = expert.findViewById(R.id.listview);
        assertEquals("王老师", ((TextView) questions.getChildAt(0).findViewById(R.id.t_nickname)).getText().toString());
        assertEquals(1 + 10, questions.getCount());
        scrollToEnd(questions);
        Looping.waitFor(() -> questions.getCount() == 1 + 20);
        Apps.pageFailsThenLoads(questions, "/index/teacher/view", 1 + 22);
    }

    @Test
    public void askingCostsOneGoldAndTheQuestionIsStored() throws Exception {
        // Logged out, the ask button starts LoginActivity before any gold check.
        MainActivity loggedOut = experts();
        Apps.tab(loggedOut, TeacherFragment.class).getView().findViewById(R.id.id_ask).performClick();
        started(loggedOut, LoginActivity.class);

        login("3");
        // earnGold leaves user 3 with 5 gold, and opening the ask screen spends one, which is why
        // the balance reads 4 below.
        earnGold();
        MainActivity main = experts();
        Apps.tab(main, TeacherFragment.class).getView().findViewById(R.id.id_ask).performClick();
        // The gold is spent through a server call before AskActivity starts, so the test waits for
        // the start instead of checking right away.
        Looping.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        AskActivity ask = open(started(main, AskActivity.class), AskActivity.class);
        assertEquals(4, gold("3"));

        ask.findViewById(R.id.id_send).performClick();
        // An empty question is refused with a toast, and the screen stays open.
        assertEquals("请填写咨询内容", ShadowToast.getTextOfLatestToast());
        ((EditText) ask.findViewById(R.id.id_info)).setText("异地恋怎么维持？");
        ask.findViewById(R.id.id_send).performClick();
        // The ask screen finishes only after a successful post; the new question then shows as row
        // 0 of a fresh questions page.
        Looping.waitFor(ask::isFinishing);
        ListView asks = page(experts(), 0).findViewById(R.id.ask_list);
        Looping.settle(server);
        assertEquals("异地恋怎么维持？", ((TextView) asks.getChildAt(0).findViewById(R.id.id_info)).getText().toString());
    }

    @Test
    public void withoutGoldTheDialogOffersTheVideoWhichEarnsGold() throws Exception {
        login("3");
        MainActivity main = experts();
        Apps.tab(main, TeacherFragment.class).getView().findViewById(R.id.id_ask).performClick();
        Looping.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("咨询需要一个金币,您的账户金币不足", shadowOf(offer).getMessage().toString());
        offer.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        waitForToast("赚到了五个金币");
        // gold() throws checked exceptions, which the waitFor predicate cannot, so they are
        // rethrown unchecked.
        Looping.waitFor(() -> {
            try {
                return gold("3") == 5;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });

        // The next offer plays a new video; one closed before its reward earns nothing.
        ShadowToast.reset();
        ReflectionHelpers.callInstanceMethod(Apps.tab(main, TeacherFragment.class), "showAd");
        waitForToast("赚到了五个金币");
        // Closing after the reward has been earned keeps it: 5 + 5 leaves the balance at 10.
        Apps.tab(main, TeacherFragment.class).onADClose();
        Looping.settle(server);
        assertEquals(10, gold("3"));
    }
}
