/*
 * Robolectric tests for the forum screens: a post's likes and paged replies, the no-replies
 * footer, publishing a post with category, photos, place and talk, the place and talk pickers,
 * talk replies, and articles with comments. Every test gets a fresh server from setUp, seeds rows
 * with server.state().insert, and forces request errors by adding paths to server.failing.
 * picture() writes PNG files where the photo album reads them, and pick() finishes a picker screen
 * and hands its result back to AddForumActivity, standing in for what the system does between two
 * activities.
 */
package com.hh85.liyiquan;

import static com.hh85.liyiquan.Apps.login;
import static com.hh85.liyiquan.Apps.open;
import static com.hh85.liyiquan.Apps.pageFailsThenLoads;
import static com.hh85.liyiquan.Apps.started;
import static com.hh85.liyiquan.Apps.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.hh85.liyiquan.activity.UserCenterActivity;
import com.hh85.liyiquan.activity.article.ArticleActivity;
import com.hh85.liyiquan.activity.article.ViewArticleActivity;
import com.hh85.liyiquan.activity.forum.AddForumActivity;
import com.hh85.liyiquan.activity.forum.ForumListActivity;
import com.hh85.liyiquan.activity.forum.SelectAddressActivity;
import com.hh85.liyiquan.activity.forum.SelectTalkActivity;
import com.hh85.liyiquan.activity.forum.TalkListActivity;
import com.hh85.liyiquan.activity.forum.TalkReplyActivity;
import com.hh85.liyiquan.activity.forum.ViewForumActivity;
import com.hh85.liyiquan.activity.forum.ViewTalkActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;

import standin.Looping;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ForumTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = Apps.start();
    }

    /**
     * Reads a TextView's text as a String so assertions can compare it with plain literals.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void aPostWithItsLikeRepliesPagingAndAReply() throws Exception {
        // Eleven replies on post 2 give 1 header row plus 10 replies on the first page, and 1 + 11
        // once the next page loads.
        for (int i = 0; i < 11; i++) {
            server.state().insert("forum_replies", new JSONObject().put("pid", "2").put("uid", "4").put("info", "回复" + i));
        }
        // The reply is refused while logged out: publish starts LoginActivity instead.
        ViewForumActivity loggedOut = open(ViewForumActivity.class, "id", "2");
        ((EditText) loggedOut.findViewById(R.id.id_reply_info)).setText("我也想去");
        loggedOut.findViewById(R.id.publish).performClick();
        started(loggedOut, LoginActivity.class);

        login("4");
        ViewForumActivity post = open(ViewForumActivity.class, "id", "2");
        assertEquals("阿明", text(post, R.id.id_nickname));
        assertEquals("周末有人一起打羽毛球吗", text(post, R.id.id_info));
        ListView replies = post.findViewById(R.id.id_forum);
        assertEquals(1 + 10, replies.getCount());
        pageFailsThenLoads(replies, "/forum/reply", 1 + 11);

        post.findViewById(R.id.dianzan).performClick();
        waitForToast("点赞成功");

        ((EditText) post.findViewById(R.id.id_reply_info)).setText("我也想去");
        post.findViewById(R.id.publish).performClick();
        waitForToast("评论成功");
        // After a reply the list reloads from its first page, so it drops back to 1 + 10 rows.
        Looping.waitFor(() -> replies.getCount() == 1 + 10);
        assertEquals("我也想去", server.state().where("forum_replies", "uid", "4").get(0).getString("info"));
        ViewForumActivity again = open(ViewForumActivity.class, "id", "2");
        // Rows inserted straight into forum_replies do not change the post's counters, so after
        // one like and one reply both counters read 1.
        assertEquals("1", text(again, R.id.id_zan));
        assertEquals("1", text(again, R.id.id_comment));

        again.findViewById(R.id.id_avatar).performClick();
        // Tapping the avatar opens the poster's user center, and post 2's poster is user 3.
        assertEquals("3", started(again, UserCenterActivity.class).getStringExtra("userid"));
    }

    @Test
    public void theNoRepliesFooterShowsOnceAndGoesWithTheFirstReply() throws Exception {
        // Post 3 has no replies, so exactly one footer is shown; the like and the settle that
        // follows must not add a second footer.
        login("4");
        ViewForumActivity post = open(ViewForumActivity.class, "id", "3");
        ListView replies = post.findViewById(R.id.id_forum);
        assertEquals(1, replies.getFooterViewsCount());
        post.findViewById(R.id.dianzan).performClick();
        waitForToast("点赞成功");
        Looping.settle(server);
        assertEquals(1, replies.getFooterViewsCount());
        ((EditText) post.findViewById(R.id.id_reply_info)).setText("我也想去");
        post.findViewById(R.id.publish).performClick();
        waitForToast("评论成功");
        // The first reply removes the footer, leaving the header row plus that one reply.
        Looping.waitFor(() -> replies.getFooterViewsCount() == 0);
        assertEquals(1 + 1, replies.getCount());
    }

    private static void picture(String name) throws Exception {
        // Writes a small 40 by 30 PNG into the public Pictures directory so that the album dialog
        // has files to offer.
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(pictures, name))) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Picks in the screen that the activity started, and hands its result back. */
    private static <T extends Activity> void pick(AddForumActivity form, Class<T> screen, int row) {
        // The request intent is taken before the picker opens, so receiveResult can match the
        // picker's result to the request that AddForumActivity made.
        Intent request = shadowOf(form).getNextStartedActivityForResult().intent;
        T picker = open(started(form, screen), screen);
        // The talk picker keeps its rows in talklist, while the place picker uses listview.
        ListView list = picker.findViewById(screen == SelectTalkActivity.class ? R.id.talklist : R.id.listview);
        list.performItemClick(list.getChildAt(row), row, row);
        // Delivers the picker's result code and intent to the form, as happens when a real picker
        // finishes.
        shadowOf(form).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    @Test
    public void publishAPostWithCategoryPhotosPlaceAndTalk() throws Exception {
        picture("a.png");
        picture("b.png");
        login("3");
        // A failing category request shows a network-error toast when the form opens; the form is
        // then opened again with the server healthy.
        server.failing.add("/forum/getCate");
        open(AddForumActivity.class);
        waitForToast("请求网络出错");
        server.failing.clear();
        AddForumActivity form = open(AddForumActivity.class);

        form.findViewById(R.id.select_cate).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog sheet = (AlertDialog) ShadowDialog.getLatestDialog();
        // The category sheet is a list dialog, so clicking position 1 with a null view is enough
        // to pick the category with id "2".
        sheet.getListView().performItemClick(null, 1, 1);
        assertEquals("交友", text(form, R.id.cate));

        GridView photos = form.findViewById(R.id.photo_list);
        // Cell 0 is the add cell, and the two album picks add two photos next to it, giving 3
        // cells and 2 uploaded files.
        photos.performItemClick(photos.getChildAt(0), 0, 0);
        AlertDialog album = (AlertDialog) ShadowDialog.getLatestDialog();
        album.getListView().performItemClick(null, 0, 0);
        album.getListView().performItemClick(null, 1, 1);
        album.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, photos.getCount());
        Looping.waitFor(() -> server.state().files.size() == 2);
        // Tapping a photo removes it and deletes its upload, so the grid drops to 2 cells and the
        // server keeps 1 file.
        photos.performItemClick(photos.getChildAt(1), 1, 1);
        assertEquals(2, photos.getCount());
        Looping.waitFor(() -> server.state().files.size() == 1);

        form.findViewById(R.id.select_address).performClick();
        pick(form, SelectAddressActivity.class, 1);
        assertEquals("西溪湿地", text(form, R.id.address));
        form.findViewById(R.id.id_talk).performClick();
        pick(form, SelectTalkActivity.class, 0);
        assertEquals("美食分享", text(form, R.id.id_talk));

        EditText info = form.findViewById(R.id.forum_info);
        info.setText("周末");
        form.findViewById(R.id.nav_right).performClick();
        // Four characters is below the five-character minimum, so nothing is sent and the form
        // stays open.
        assertEquals("帖子内容不少于5个字符", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        info.setText("周末去西溪湿地看芦苇");
        form.findViewById(R.id.nav_right).performClick();
        // On success the form finishes with RESULT_OK, and the stored post holds the category, the
        // place as name|address, the talk id and the key of the one remaining photo.
        Looping.waitFor(form::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());

        JSONObject post = server.state().where("forum", "uid", "3").get(0);
        assertEquals("2", post.getString("cid"));
        assertEquals("西溪湿地|杭州市西湖区天目山路518号", post.getString("address"));
        assertEquals("2", post.getString("talk_id"));
        String key = post.getJSONArray("photo").getString(0);
        assertTrue(server.state().files.containsKey(key));

        // The new post is row 0 of its category's list.
        ForumListActivity category = open(ForumListActivity.class, "id", "2", "name", "交友");
        ListView list = category.findViewById(R.id.listview);
        assertEquals("周末去西溪湿地看芦苇", ((TextView) list.getChildAt(0).findViewById(R.id.id_info)).getText().toString());
    }

    @Test
    public void pickAPlaceByKeywordAndATalk() {
        // The picker starts with 3 places; searching a keyword through the keyboard's search
        // action narrows them to 1.
        SelectAddressActivity places = open(SelectAddressActivity.class);
        ListView list = places.findViewById(R.id.listview);
        assertEquals(3, list.getCount());
        EditText keyword = places.findViewById(R.id.keyword);
        keyword.setText("东站");
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Looping.settle(server);
        assertEquals(1, list.getCount());
        list.performItemClick(list.getChildAt(0), 0, 0);
        // Tapping a place returns RESULT_OK with its name, district and coordinates as string
        // extras.
        Intent place = shadowOf(places).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(places).getResultCode());
        assertEquals("杭州东站", place.getStringExtra("name"));
        assertEquals("上城区", place.getStringExtra("district"));
        assertEquals("30.29", place.getStringExtra("lat"));

        SelectAddressActivity offline = open(SelectAddressActivity.class);
        ListView empty = offline.findViewById(R.id.listview);
        // With the place search failing, the screen shows the error toast, closes its progress
        // dialog and adds no rows.
        server.failing.add("/forum/near");
        EditText offlineKeyword = offline.findViewById(R.id.keyword);
        offlineKeyword.setText("东站");
        offlineKeyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitForToast("请求网络出错");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, empty.getChildCount());

        SelectTalkActivity talks = open(SelectTalkActivity.class);
        ListView talkList = talks.findViewById(R.id.talklist);
        // The talk picker returns the tapped talk's id and title.
        talkList.performItemClick(talkList.getChildAt(1), 1, 1);
        assertEquals("1", shadowOf(talks).getResultIntent().getStringExtra("id"));
        assertEquals("异地恋", shadowOf(talks).getResultIntent().getStringExtra("title"));
    }

    @Test
    public void talksPageOneTalkShowsAndAReplyCarriesItsType() throws Exception {
        // Nine more talks give a first page of 10 and 11 rows once the next page loads.
        for (int i = 3; i <= 11; i++) {
            server.state().insert("talks", new JSONObject().put("title", "话题" + i).put("info", "说说" + i));
        }
        TalkListActivity talks = open(TalkListActivity.class);
        ListView list = talks.findViewById(R.id.talklist);
        assertEquals(10, list.getCount());
        pageFailsThenLoads(list, "/talk/getlist", 11);
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals("11", started(talks, ViewTalkActivity.class).getStringExtra("id"));

        ViewTalkActivity talk = open(ViewTalkActivity.class, "id", "1");
        assertEquals("异地恋", text(talk, R.id.id_title));

        login("3");
        // With the types request failing, the type buttons are clicked before any types have
        // loaded; the test only needs these clicks not to crash.
        server.failing.add("/talk/getTypes");
        TalkReplyActivity early = open(TalkReplyActivity.class, "id", "1");
        early.findViewById(R.id.left_types).performClick();
        early.findViewById(R.id.right_types).performClick();
        server.failing.clear();
        TalkReplyActivity reply = open(TalkReplyActivity.class, "id", "1");
        assertEquals("反对", text(reply, R.id.right_types));
        // The right-hand type button stores type "2" with the reply, and the screen finishes once
        // the reply is saved.
        reply.findViewById(R.id.right_types).performClick();
        ((EditText) reply.findViewById(R.id.id_info)).setText("距离不是问题");
        reply.findViewById(R.id.id_publish).performClick();
        Looping.waitFor(reply::isFinishing);
        JSONObject stored = server.state().where("talk_replies", "tid", "1").get(0);
        assertEquals("2", stored.getString("types"));
        assertEquals("距离不是问题", stored.getString("info"));
    }

    @Test
    public void articlesByCategoryAndACommentKeepsItsArticle() throws Exception {
        // A failing category request shows the error toast; reopened, the section has 2 category
        // tabs and 2 articles.
        server.failing.add("/article/getcate");
        open(ArticleActivity.class);
        waitForToast("请求网络出错");
        server.failing.clear();
        ArticleActivity section = open(ArticleActivity.class);
        assertEquals(2, ((android.view.ViewGroup) section.findViewById(R.id.indicator1)).getChildCount());
        ListView list = section.findViewById(R.id.forum_list);
        assertEquals(2, list.getCount());
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals("1", started(section, ViewArticleActivity.class).getStringExtra("id"));
        // A failing article refresh goes through the shared refresh helper.
        Apps.refreshFails(section.findViewById(R.id.refresh), "/article/getlist");

        login("3");
        ViewArticleActivity article = open(ViewArticleActivity.class, "id", "1");
        assertEquals("https://app.sample-site.example/article/view?id=1",
                shadowOf((android.webkit.WebView) article.findViewById(R.id.webview)).getLastLoadedUrl());
        article.findViewById(R.id.id_pinglun).performClick();
        // The comment popup is kept in a private field, so reflection is the only way to reach its
        // input and save button.
        PopupWindow popup = ReflectionHelpers.getField(article, "mPopWindow");
        ((EditText) popup.getContentView().findViewById(R.id.id_reply_info)).setText("很有用");
        popup.getContentView().findViewById(R.id.id_save).performClick();
        waitForToast("评论成功");
        // The second save fails with a network-error toast, and the first comment stays stored
        // with article id "1".
        server.failing.add("/article/reply");
        popup.getContentView().findViewById(R.id.id_save).performClick();
        waitForToast("请求网络出错");
        JSONObject comment = server.state().where("article_replies", "uid", "3").get(0);
        assertEquals("1", comment.getString("aid"));
        assertEquals("很有用", comment.getString("info"));
    }
}
