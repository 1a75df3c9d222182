/*
 * Robolectric tests for the second bottom tab of MainActivity (QuanHomeFragment) and the category
 * post list it opens, run against a server that setUp starts fresh for each test. circle() clicks
 * child 1 of the bottom tab strip and then settles the looper together with the server, so the
 * tab's requests have been answered before any assertion reads a view. The tests check that the
 * tab strip moves the ViewPager, that the home page's grids and list fill from server data, and
 * that each tap starts the right screen with the right extras. Posts are seeded with
 * server.state().insert, and request failures are forced through the Apps paging and refresh
 * helpers.
 */
package com.hh85.liyiquan;

import static com.hh85.liyiquan.Apps.login;
import static com.hh85.liyiquan.Apps.open;
import static com.hh85.liyiquan.Apps.pageFailsThenLoads;
import static com.hh85.liyiquan.Apps.refreshFails;
import static com.hh85.liyiquan.Apps.started;
import static com.hh85.liyiquan.Apps.waitForToast;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.hh85.liyiquan.activity.forum.AddForumActivity;
import com.hh85.liyiquan.activity.forum.ForumListActivity;
import com.hh85.liyiquan.activity.forum.TalkListActivity;
import com.hh85.liyiquan.activity.forum.ViewForumActivity;
import com.hh85.liyiquan.activity.forum.ViewTalkActivity;
import com.hh85.liyiquan.fragments.QuanHomeFragment;
import com.hh85.tabview.TabView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Looping;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class CircleTabTest {

    /**
     * Reassigned by setUp before every test; the tests use it to seed rows and to settle pending
     * requests.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = Apps.start();
    }

    /** MainActivity on its 圈子 tab. */
    private MainActivity circle() {
        MainActivity main = open(MainActivity.class);
        ((android.view.ViewGroup) main.findViewById(R.id.main_tabs)).getChildAt(1).performClick();
        // Without this settle the fragment's network loads would still be pending and the counts
        // below would read zero.
        Looping.settle(server);
        return main;
    }

    @Test
    public void theCircleTabsStripSwitchesItsThreePages() {
        MainActivity main = circle();
        View home = Apps.tab(main, QuanHomeFragment.class).getView();
        assertEquals(true, home.isShown());
        TabView tabs = home.findViewById(R.id.quan_menu);
        ViewPager pager = home.findViewById(R.id.quan_view_pager);
        assertEquals("最新", ((TextView) tabs.getChildAt(0)).getText().toString());
        // A strip made from a style draws, before its tabs are added and after.
        TabView styled = new TabView(main, null, 0);
        android.graphics.Canvas canvas = new android.graphics.Canvas(
                android.graphics.Bitmap.createBitmap(100, 40, android.graphics.Bitmap.Config.ARGB_8888));
        styled.draw(canvas);
        styled.addView(new TextView(main));
        styled.draw(canvas);
        // Counting down from 2 means every click moves the pager, since it starts on page 0;
        // clicking page 0 first would pass even if clicks did nothing.
        for (int i = 2; i >= 0; i--) {
            tabs.getChildAt(i).performClick();
            assertEquals(i, pager.getCurrentItem());
        }
        tabs.getChildAt(2).performClick();
        // Page 2 builds its content lazily, so its requests must be settled before its indicator
        // can be counted.
        Looping.settle(server);
        // FragmentPagerAdapter tags each page fragment as "android:switcher:<pager
        // id>:<position>", which is how the test reaches a page without touching the adapter.
        Fragment articles = Apps.tab(main, QuanHomeFragment.class).getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.quan_view_pager + ":2");
        assertEquals(2, ((android.view.ViewGroup) articles.getView().findViewById(R.id.indicator1)).getChildCount());
    }

    @Test
    public void circleHomeLoadsAndEachTapOpensItsScreen() throws Exception {
        MainActivity main = circle();
        View page = Apps.tab(main, QuanHomeFragment.class).getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.quan_view_pager + ":0").getView();
        GridView cates = page.findViewById(R.id.quan_list);
        GridView talks = page.findViewById(R.id.tag_list);
        ListView posts = page.findViewById(R.id.listview);
        // These counts come from the rows the server starts with: 3 categories, 2 talks and 3
        // posts.
        assertEquals(3, cates.getCount());
        assertEquals(2, talks.getCount());
        assertEquals(3, posts.getCount());
        // A row view handed back for another row shows that row's name.
        View reused = cates.getAdapter().getView(1, cates.getChildAt(0), cates);
        assertEquals("交友", ((TextView) reused.findViewById(R.id.id_name)).getText().toString());

        // Row 1 is the category with id "2", and both its id and its name travel to
        // ForumListActivity as string extras.
        cates.performItemClick(cates.getChildAt(1), 1, 1);
        Intent category = started(main, ForumListActivity.class);
        assertEquals("2", category.getStringExtra("id"));
        assertEquals("交友", category.getStringExtra("name"));
        talks.performItemClick(talks.getChildAt(0), 0, 0);
        assertEquals("2", started(main, ViewTalkActivity.class).getStringExtra("id"));
        page.findViewById(R.id.more_talk).performClick();
        started(main, TalkListActivity.class);
        posts.performItemClick(posts.getChildAt(0), 0, 0);
        assertEquals("3", started(main, ViewForumActivity.class).getStringExtra("id"));
        page.findViewById(R.id.ad_view).performClick();
        assertEquals("https://app.example/index/hongniang", started(main, WebActivity.class).getStringExtra("url"));
        // Logged out, the add button sends the user to LoginActivity; after login("3") the same
        // button opens AddForumActivity.
        page.findViewById(R.id.id_add_forum).performClick();
        started(main, LoginActivity.class);
        login("3");
        page.findViewById(R.id.id_add_forum).performClick();
        started(main, AddForumActivity.class);
    }

    @Test
    public void aCategorysPostsPage() throws Exception {
        // Ten posts in category 2 fill exactly one page; the paging helper then expects 11 rows
        // once the next page arrives.
        for (int i = 0; i < 10; i++) {
            server.state().insert("forum", new JSONObject().put("uid", "3").put("cid", "2").put("info", "帖子" + i)
                    .put("photo", new JSONArray()).put("city", "杭州").put("district", "上城区")
                    .put("zan", "0").put("hits", "0").put("comment", "0").put("talk_id", ""));
        }
        ForumListActivity list = open(ForumListActivity.class, "id", "2", "name", "交友");
        assertEquals("交友", ((TextView) list.findViewById(R.id.nav_title)).getText().toString());
        ListView posts = list.findViewById(R.id.listview);
        assertEquals(10, posts.getCount());
        pageFailsThenLoads(posts, "/forum/getlist", 11);
        refreshFails(list.findViewById(R.id.refresh), "/forum/getlist");
        // A refresh that fails leaves the list empty rather than keeping the rows loaded before
        // it.
        assertEquals(0, posts.getCount());
    }
}
