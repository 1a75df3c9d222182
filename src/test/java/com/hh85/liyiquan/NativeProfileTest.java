package com.hh85.liyiquan;

import static com.hh85.liyiquan.Apps.login;
import static com.hh85.liyiquan.Apps.open;
import static com.hh85.liyiquan.Apps.started;
import static com.hh85.liyiquan.Apps.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.hh85.liyiquan.activity.BrowsPhotoActivity;
import com.hh85.liyiquan.activity.HomeActivity;
import com.hh85.liyiquan.activity.member.MemberActivity;
import com.hh85.liyiquan.activity.user.UserPhotoActivity;
import com.hh85.liyiquan.view.IndicatorViewPager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Looping;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class NativeProfileTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = Apps.start();
    }

    private static String text(TextView view) {
        return view.getText().toString();
    }

    @Test
    public void headerPostsWithPagingFollowLikeAndTheVipGates() throws Exception {
        // Ten added posts for user 2 fill the first page. With the two posts user 2 already has
        // there are twelve in all, hence 1 + 12 after paging.
        for (int i = 0; i < 10; i++) {
            server.state().insert("dongtai", new JSONObject().put("uid", "2").put("msg", "动态" + i)
                    .put("photo", new JSONArray()));
        }
        login("3");
        HomeActivity home = open(HomeActivity.class, "userid", "2");
        ListView list = home.findViewById(R.id.listview);
        assertEquals("小雨", text(home.findViewById(R.id.id_nickname)));
        assertEquals("学历：硕士", text(home.findViewById(R.id.user_xueli)));
        // One header row plus the first page of ten posts.
        assertEquals(1 + 10, list.getCount());
        // Opening another user's profile records one visit row for userid 2.
        assertEquals(1, server.state().where("visits", "userid", "2").size());

        Apps.pageFailsThenLoads(list, "/index/dongtai/my", 1 + 12);

        home.findViewById(R.id.tab_guanzhu).performClick();
        waitForToast("关注成功");
        home.findViewById(R.id.tab_dashang).performClick();
        // The reward tab's text changes once the server answers, so the test waits for that text
        // rather than for a toast.
        Looping.waitFor(() -> text(home.findViewById(R.id.tab_dashang)).equals(" 谢谢支持！"));
        // User 3 is not a VIP, so the phone and chat tabs are refused with toasts.
        home.findViewById(R.id.id_phone).performClick();
        waitForToast("开通VIP才能查看联系方式");
        home.findViewById(R.id.tab_chat).performClick();
        waitForToast("开通VIP才能聊天");
    }

    @Test
    public void photoPostsOpenTheBrowserAtTheTappedPhoto() {
        UserPhotoActivity photos = open(UserPhotoActivity.class, "userid", "2");
        ListView list = photos.findViewById(R.id.photolist);
        assertEquals(2, list.getCount());
        // Row 1 is a post with three photos. Tapping the third sends index 2 as a string extra
        // along with all three photo addresses.
        GridView grid = list.getChildAt(1).findViewById(R.id.photolist);
        assertEquals(3, grid.getCount());
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        android.content.Intent browse = started(photos, BrowsPhotoActivity.class);
        assertEquals("2", browse.getStringExtra("index"));
        assertEquals(3, browse.getStringArrayListExtra("photos").size());

        // Opening the started intent shows the browser on page 2 of three, which is the tapped
        // photo.
        BrowsPhotoActivity browser = open(browse, BrowsPhotoActivity.class);
        ViewPager pager = browser.findViewById(R.id.view_pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(2, pager.getCurrentItem());

        Apps.refreshFails(photos.findViewById(R.id.refresh), "/index/user/userphoto");
    }

    @Test
    public void memberPageTabsShowTheUsersPosts() {
        MemberActivity member = open(MemberActivity.class, "userid", "2");
        IndicatorViewPager tabs = member.findViewById(R.id.indicator);
        // There are four tab titles, and tapping the last moves the pager to page 3, where user
        // 2's two posts load.
        assertEquals(4, tabs.getChildCount());
        tabs.getChildAt(3).performClick();
        Looping.settle(server);
        ViewPager pager = member.findViewById(R.id.id_viewpager);
        assertEquals(3, pager.getCurrentItem());
        ListView posts = member.findViewById(R.id.listview);
        Looping.waitFor(() -> posts.getCount() == 2);
        assertEquals(true, tabs.getChildAt(3).isSelected());
        // After idling, the pager must have a height and both rows must be laid out, so the page
        // is drawn and not just filled.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(pager.getHeight() > 0);
        assertEquals(2, posts.getChildCount());
    }
}
