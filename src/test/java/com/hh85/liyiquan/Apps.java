package com.hh85.liyiquan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;

import androidx.fragment.app.Fragment;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.hh85.liyiquan.activity.renwu.RenwuActivity;
import com.hh85.liyiquan.utils.AppTools;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import standin.Looping;
import standin.StandInServer;

/** The tests' way into the app: the stand-in server, a logged-in user, screens and toasts. */
public class Apps {

    static StandInServer server;

    static StandInServer start() throws Exception {
        return server = StandInServer.start();
    }

    /** Stores the uid and auth that logging in as this user stores. */
    static void login(String uid) throws Exception {
        AppTools tools = new AppTools(RuntimeEnvironment.getApplication());
        tools.setSharedVal("uid", uid);
        tools.setSharedVal("auth", server.state().authOf(uid));
    }

    /** Starts the screen with string extras given as key, value, …, and lets the network settle. */
    static <T extends Activity> T open(Class<T> screen, String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return open(intent, screen);
    }

    /** Starts the screen with the intent that another screen started it with. */
    static <T extends Activity> T open(Intent intent, Class<T> screen) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        Looping.settle(server);
        return activity;
    }

    /** The next screen that the activity started; fails when it is not of this class. */
    static Intent started(Activity from, Class<?> screen) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next == null ? null : next.getComponent().getClassName());
        return next;
    }

    static void waitForToast(String text) {
        Looping.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Watches the task screen's reward video, which earns 5 gold. */
    static void earnGold() {
        open(RenwuActivity.class).findViewById(R.id.id_video).performClick();
        waitForToast("赚到了5个金币");
    }

    static int gold(String uid) throws Exception {
        return server.state().user(uid).getInt("gold");
    }

    /** Scrolls the list to its end and lets it stop there, as a finger does; load-more waits 1.5 s. */
    static void scrollToEnd(AbsListView list) {
        startLoadMore(list);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
    }

    /** Scrolls the list to its end and lets it stop there; the load-more it starts still waits. */
    static void startLoadMore(AbsListView list) {
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        AbsListView.OnScrollListener listener = ReflectionHelpers.getField(list, "mOnScrollListener");
        listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** MainActivity's fragment of this class, one of its bottom tabs. */
    static <T extends Fragment> T tab(MainActivity main, Class<T> type) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Takes the fragment's view down and makes it again, as leaving and coming back does; returns it. */
    static View recreateView(Fragment fragment) {
        fragment.requireFragmentManager().beginTransaction().detach(fragment).commitNow();
        fragment.requireFragmentManager().beginTransaction().attach(fragment).commitNow();
        Looping.settle(server);
        return fragment.getView();
    }

    /** Pulls the layout down, as a finger does. */
    static void refresh(SwipeRefreshLayout layout) {
        layout.setRefreshing(true);
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(layout, "mListener").onRefresh();
    }

    /**
     * With the path failing, a refresh shows the network error and stops its spinner; the path then
     * answers again.
     */
    static void refreshFails(SwipeRefreshLayout layout, String path) {
        server.failing.add(path);
        refresh(layout);
        waitForToast("请求网络出错");
        assertFalse(layout.isRefreshing());
        server.failing.remove(path);
    }

    /**
     * With the path failing, the next page shows the network error; scrolling to the end again asks
     * for that page once the path answers, and the list grows to count.
     */
    static void pageFailsThenLoads(AbsListView list, String path, int count) {
        server.failing.add(path);
        scrollToEnd(list);
        waitForToast("请求网络出错");
        server.failing.remove(path);
        ShadowToast.reset();
        scrollToEnd(list);
        Looping.waitFor(() -> list.getCount() == count);
    }
}
