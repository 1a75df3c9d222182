package com.hh85.liyiquan;

import static com.hh85.liyiquan.Apps.login;
import static com.hh85.liyiquan.Apps.open;
import static com.hh85.liyiquan.Apps.scrollToEnd;
import static com.hh85.liyiquan.Apps.started;
import static com.hh85.liyiquan.Apps.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.hh85.liyiquan.activity.UserCenterActivity;
import com.hh85.liyiquan.activity.article.ArticleActivity;
import com.hh85.liyiquan.activity.huodong.HuodongActivity;
import com.hh85.liyiquan.activity.huodong.ViewHuodongActivity;
import com.hh85.liyiquan.fragments.HomeFragment;
import com.hh85.liyiquan.fragments.NearFragment;
import com.hh85.liyiquan.utils.AppTools;
import com.hh85.liyiquan.view.IndicatorViewPager;
import com.hh85.liyiquan.view.MyRefreshLayout;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import standin.Looping;
import standin.StandInServer;

/**
 * Robolectric runs the activities, fragments and main looper in the JVM, so the tests drive the
 * main looper themselves through shadowOf(Looper.getMainLooper()).
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTabTest {

    /**
     * Replaced before every test. Tests seed rows through its state, pass it to Looping.settle
     * after each step, and lock it to hold back its answers.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // The row counts asserted below come from the data this server starts with, plus whatever
        // a test inserts.
        server = Apps.start();
    }

    /** The home tab's page, after tapping its title in the tab strip. */
    private View page(MainActivity main, int index) {
        ((IndicatorViewPager) main.findViewById(R.id.indicator)).getChildAt(index).performClick();
        // Settles before the scroll is forced, so any work the tap starts is done first.
        Looping.settle(server);
        // The pager's slide to the page ends, as drawing the screen ends it.
        ViewPager pager = main.findViewById(R.id.id_viewpager);
        // Idling one second of main-looper time lets the slide's scroller run out, and
        // computeScroll then applies its end position.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        pager.computeScroll();
        pager.computeScroll();
        // The page that has just come into view may start its own load, so the server is settled
        // again before the view is read.
        Looping.settle(server);
        // FragmentPagerAdapter tags each page "android:switcher:<pager id>:<index>", so page 2 is
        // found under the pager id followed by ":2".
        Fragment fragment = Apps.tab(main, HomeFragment.class).getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.id_viewpager + ":" + index);
        return fragment.getView();
    }

    @Test
    public void theFirstTabStartsOnNewUsersAndTheStripShowsTheFeed() {
        MainActivity main = open(MainActivity.class);
        ViewPager pager = main.findViewById(R.id.id_viewpager);
        // Before any tap the pager sits on page 1, the new users page.
        assertEquals(1, pager.getCurrentItem());
        assertTrue(pager.isShown());
        ListView feed = page(main, 2).findViewById(R.id.dongtai_list);
        assertEquals(2, pager.getCurrentItem());
        // ListView.getCount counts the header view too, so the feed's four posts give 1 + 4.
        assertEquals(1 + 4, feed.getCount());

        // The same index again taps the title already shown, so the pager stays on page 2 and the
        // same feed is used.
        MyRefreshLayout refresh = page(main, 2).findViewById(R.id.refresh);
        // Starts with a refresh whose /dongtai/index request fails, before the refresh and
        // load-more race below.
        Apps.refreshFails(refresh, "/dongtai/index");
        // A refresh while a load-more waits for its turn: the first page replaces the feed.
        Apps.startLoadMore(feed);
        // The server answers nothing until the load-more has gone out too.
        synchronized (server) {
            // Under the lock the refresh starts and 1.5 seconds of looper time pass, so the
            // load-more and the refresh are both sent before either is answered.
            Apps.refresh(refresh);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        }
        // Settling after the lock is released delivers both answers.
        Looping.settle(server);
        // Still 1 + 4 rows: the load-more's page did not end up appended after the refreshed first
        // page, and the refresh spinner has stopped.
        assertEquals(1 + 4, feed.getCount());
        assertFalse(refresh.isRefreshing());
    }

    @Test
    public void followFeedShowsAFollowMadeOnAProfile_noneShowsEmpty() throws Exception {
        // User 3 follows nobody yet, so the follow feed starts on its empty view.
        login("3");
        MainActivity before = open(MainActivity.class);
        assertEquals(View.VISIBLE, page(before, 0).findViewById(R.id.id_empty).getVisibility());

        // The follow is made on user 2's profile screen, and the success toast shows that the
        // server accepted it.
        open(UserCenterActivity.class, "userid", "2").findViewById(R.id.guanzhu).performClick();
        waitForToast("关注成功");
        // A new MainActivity loads the follow feed again, this time with the follow in it.
        MainActivity main = open(MainActivity.class);
        View follow = page(main, 0);
        assertEquals(View.GONE, follow.findViewById(R.id.id_empty).getVisibility());
        RecyclerView list = follow.findViewById(R.id.recyclerview);
        // title, the user, title, their two posts
        assertEquals(5, list.getAdapter().getItemCount());
        // Scrolling to row 3 and idling makes the RecyclerView bind and lay out that post's
        // holder, which is null until then.
        list.scrollToPosition(3);
        shadowOf(Looper.getMainLooper()).idle();
        // A post row must be shorter than the list itself, so it does not stretch to fill the
        // screen.
        assertTrue(list.findViewHolderForAdapterPosition(3).itemView.getHeight() < list.getHeight());
        // Row 1 is the followed user, and its avatar opens that user's profile.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.id_avatar).performClick();
        assertEquals("2", started(main, UserCenterActivity.class).getStringExtra("userid"));

        // Shown again before the first answer came: the rows are there once.
        Fragment tab = Apps.tab(main, HomeFragment.class).getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.id_viewpager + ":0");
        // Both hints come before Looping.settle, so the second one arrives while the first load is
        // still unanswered.
        tab.setUserVisibleHint(true);
        tab.setUserVisibleHint(true);
        Looping.settle(server);
        assertEquals(5, list.getAdapter().getItemCount());
    }

    @Test
    public void newUsersPageOnLoadMoreAndARowOpensTheProfile() throws Exception {
        // Adds eight users, uids 5 to 12, each a copy of user 2's record with a new uid and
        // nickname, so the list runs past its first page of ten.
        for (int i = 5; i <= 12; i++) {
            server.state().table("users").put(new JSONObject(server.state().user("2").toString())
                    .put("uid", "" + i).put("nickname", "新人" + i));
        }
        MainActivity main = open(MainActivity.class);
        ListView users = page(main, 1).findViewById(R.id.user_list);
        assertEquals(10, users.getCount());
        // A load-more that fails first and then succeeds must bring the list to 12 users.
        Apps.pageFailsThenLoads(users, "/user/newuser", 12);
        // Switching to page 3 and back must keep the paged rows rather than dropping back to the
        // first page.
        page(main, 3);
        assertEquals(12, ((ListView) page(main, 1).findViewById(R.id.user_list)).getCount());
        // Row 0 is uid 12, the last one added, so the newest users come first.
        users.performItemClick(users.getChildAt(0), 0, 0);
        Intent profile = started(main, UserCenterActivity.class);
        assertEquals("12", profile.getStringExtra("userid"));
        assertEquals("新人12", profile.getStringExtra("nickname"));
        // Last of all, a refresh of the same page fails on /user/newuser.
        Apps.refreshFails(page(main, 1).findViewById(R.id.refresh), "/user/newuser");
    }

    @Test
    public void latestPostsWithPhotoGridsAndTheHeadersLinks() throws Exception {
        MainActivity main = open(MainActivity.class);
        View feed = page(main, 2);
        ListView list = feed.findViewById(R.id.dongtai_list);
        // Selecting position 2 skips the header and the first post, so child 0 is the second post,
        // the one with two photos.
        list.setSelection(1 + 1);
        Looping.settle(server);
        View postWithTwoPhotos = list.getChildAt(0);
        assertEquals(2, ((GridView) postWithTwoPhotos.findViewById(R.id.photobox)).getCount());

        ((android.widget.ViewFlipper) feed.findViewById(R.id.marquee)).getCurrentView().performClick();
        started(main, ArticleActivity.class);
        // The header's good_user_list holds activities, and the first row's cover opens the
        // activity with id 1.
        ListView activities = feed.findViewById(R.id.good_user_list);
        activities.getChildAt(0).findViewById(R.id.id_cover).performClick();
        assertEquals("1", started(main, ViewHuodongActivity.class).getStringExtra("id"));

        // While logged out, the add button sends the user to LoginActivity. After login("3") the
        // same button opens the publish screen.
        feed.findViewById(R.id.id_add_good).performClick();
        started(main, LoginActivity.class);
        login("3");
        feed.findViewById(R.id.id_add_good).performClick();
        started(main, HuodongActivity.class);
    }

    @Test
    public void aPublishedActivityShowsInTheHeader_anEmptyTitleIsRefused() throws Exception {
        login("3");
        HuodongActivity publish = open(HuodongActivity.class);
        // An empty title is refused at once, so the toast is read without waiting.
        publish.findViewById(R.id.id_submit).performClick();
        assertEquals("请填写活动标题", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        ((EditText) publish.findViewById(R.id.id_title)).setText("周末读书会");
        ((EditText) publish.findViewById(R.id.id_address)).setText("杭州图书馆");
        publish.findViewById(R.id.id_submit).performClick();
        // With a title and an address filled in, the server accepts the activity and the publish
        // screen closes itself.
        waitForToast("发布成功");
        assertTrue(publish.isFinishing());

        // The header now lists two activities, the one with id 1 and the new one, which opens
        // under id 2.
        ListView activities = page(open(MainActivity.class), 2).findViewById(R.id.good_user_list);
        assertEquals(2, activities.getCount());
        ViewHuodongActivity view = open(ViewHuodongActivity.class, "id", "2");
        assertEquals("周末读书会", ((android.widget.TextView) view.findViewById(R.id.id_title)).getText().toString());
    }

    /**
     * Drives page 3 from its location prompt to a permission answer and returns its user list. The
     * prompt's positive button leads to a runtime permission request. Robolectric shows no system
     * dialog, so the helper reads the recorded request and answers it by calling
     * onRequestPermissionsResult with result for every requested permission.
     */
    private ListView sameCity(MainActivity main, int result) {
        View near = page(main, 3);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        if (result == PackageManager.PERMISSION_GRANTED) {
            // Granting in the shadow application as well makes later permission checks agree with
            // the answer passed below.
            shadowOf(main.getApplication()).grantPermissions(request.requestedPermissions);
        }
        int[] results = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(results, result);
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        Looping.settle(server);
        // near was taken before the prompt, and the list is read from that same page view.
        return near.findViewById(R.id.user_list);
    }

    @Test
    public void sameCityUsesTheLocationFixOnceLocationIsGranted() throws Exception {
        MainActivity main = open(MainActivity.class);
        ListView users = sameCity(main, PackageManager.PERMISSION_GRANTED);
        // With location granted the page ends up listing three users; the wait covers the fix and
        // the request that follows it.
        Looping.waitFor(() -> users.getCount() == 3);
        // The fix's city, district and latitude are kept in shared values, which the failed fix
        // below must leave untouched.
        AppTools tools = new AppTools(main);
        assertEquals("杭州", tools.getSharedVal("city"));
        assertEquals("西湖区", tools.getSharedVal("district"));
        assertEquals("30.2741", tools.getSharedVal("lat"));
        Apps.refreshFails(page(main, 3).findViewById(R.id.refresh), "/user/near");

        // A fix that fails keeps the stored place and says so.
        String settings = System.getProperty("stub.location");
        try {
            File failed = File.createTempFile("location", ".properties");
            Files.write(failed.toPath(), "lat=4.9E-324\nlng=4.9E-324\n".getBytes(StandardCharsets.UTF_8));
            System.setProperty("stub.location", failed.getPath());
            // Marking page 3 visible again asks for a new fix, this time from the file written
            // above.
            Apps.tab(main, HomeFragment.class).getChildFragmentManager()
                    .findFragmentByTag("android:switcher:" + R.id.id_viewpager + ":3").setUserVisibleHint(true);
            waitForToast("获取位置失败");
        } finally {
            System.setProperty("stub.location", settings);
        }
        assertEquals("杭州", tools.getSharedVal("city"));
        assertEquals("30.2741", tools.getSharedVal("lat"));

        // Told it is shown before it has a view, it waits for one.
        new NearFragment().setUserVisibleHint(true);
    }

    @Test
    public void sameCityWithLocationRefusedSaysSo() {
        MainActivity main = open(MainActivity.class);
        ListView users = sameCity(main, PackageManager.PERMISSION_DENIED);
        assertEquals("你禁用了位置权限，请在设置中打开", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals(0, users.getCount());
    }

    @Test
    public void photoWallPagesAndACellOpensTheProfile() throws Exception {
        // Adds nine one-photo posts for user 4, so the wall holds more than its first page of ten
        // cells.
        for (int i = 0; i < 9; i++) {
            server.state().insert("photos", new JSONObject().put("uid", "4").put("info", "照片" + i)
                    .put("photo", new JSONArray().put("https://app.example/img/photo4.png")));
        }
        MainActivity main = open(MainActivity.class);
        GridView wall = page(main, 4).findViewById(R.id.photolist);
        assertEquals(10, wall.getCount());
        // A load-more of /photo/index that fails first and then succeeds brings the wall to 12.
        Apps.pageFailsThenLoads(wall, "/photo/index", 12);
        wall.performItemClick(wall.getChildAt(0), 0, 0);
        assertEquals("4", started(main, UserCenterActivity.class).getStringExtra("userid"));
        Fragment photos = Apps.tab(main, HomeFragment.class).getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.id_viewpager + ":4");
        // A view rebuilt for the same fragment starts again at the first page of ten rather than
        // keeping the twelve loaded above.
        assertEquals(10, Apps.recreateView(photos).<GridView>findViewById(R.id.photolist).getCount());
    }
}
