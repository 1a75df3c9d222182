package com.hh85.liyiquan;

import static com.hh85.liyiquan.Apps.login;
import static com.hh85.liyiquan.Apps.open;
import static com.hh85.liyiquan.Apps.pageFailsThenLoads;
import static com.hh85.liyiquan.Apps.refreshFails;
import static com.hh85.liyiquan.Apps.scrollToEnd;
import static com.hh85.liyiquan.Apps.started;
import static com.hh85.liyiquan.Apps.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.hh85.liyiquan.activity.HomeActivity;
import com.hh85.liyiquan.activity.find.FindDongtaiActivity;
import com.hh85.liyiquan.activity.find.FindQunActivity;
import com.hh85.liyiquan.activity.find.FindUserActivity;
import com.hh85.liyiquan.activity.find.FindYuehuiActivity;
import com.hh85.liyiquan.activity.forum.SelectAddressActivity;
import com.hh85.liyiquan.activity.user.AddPhotoActivity;
import com.hh85.liyiquan.activity.user.AddYuehuiActivity;
import com.hh85.liyiquan.activity.user.UserPhotoActivity;
import com.hh85.liyiquan.activity.yuehui.ViewYuehuiActivity;
import com.hh85.liyiquan.view.MyRefreshLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import standin.Looping;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class PostingTest {

    /**
     * The backend that Apps.start returns for each test; tests read its stored state and add paths
     * to its failing set.
     */
    private StandInServer server;

    /** The device's gallery: every picked image is the one file written by picture(). */
    public static class Gallery extends ContentProvider {
        /**
         * Static because Robolectric builds the provider instance itself, so the test can only
         * hand it the path through the class.
         */
        static String path;
        /**
         * Keeps the latest cursor so addTwoPhotos can assert that the screen closed it after
         * reading the path.
         */
        static Cursor last;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // One column, the DATA column that holds a file path, and one row: any URI, projection
            // or selection gets this same answer.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{path});
            return last = cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Every URI is reported as PNG, matching the bytes picture() writes.
            return "image/png";
        }

        /**
         * The gallery is read-only here: inserts, deletes and updates change nothing.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void setUp() throws Exception {
        server = Apps.start();
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
    }

    /**
     * Writes a real 40x30 PNG at the given path, creating its folders first, so the screens have
     * an image they can read and upload.
     */
    private static void picture(File file) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Idles the main looper so the pending chooser dialog is shown, clicks the given row of its
     * list, then idles again so the click's posted work has run before the caller inspects it. Row
     * 0 leads to the gallery pick and row 1 to the camera, as addTwoPhotos uses them.
     */
    private static void tapSheetRow(int row) {
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, row, row);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Adds one photo from the gallery, answering the permission request, and one from the camera. */
    private void addTwoPhotos(Activity screen) throws Exception {
        GridView photos = screen.findViewById(R.id.photo_list);
        // Tapping the first cell opens the source chooser; once both photos are in, the adapter
        // holds three cells.
        photos.performItemClick(photos.getChildAt(0), 0, 0);
        tapSheetRow(0);
        // The gallery row asks for a permission first: granting it on the shadow app and then
        // calling onRequestPermissionsResult replays what the system would deliver, after which
        // the screen launches the pick.
        ShadowActivity.PermissionsRequest ask = shadowOf(screen).getLastRequestedPermission();
        shadowOf(screen.getApplication()).grantPermissions(ask.requestedPermissions);
        screen.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The file sits under the public Pictures directory, so its path looks like one a device's
        // gallery would return.
        Gallery.path = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "a.png").getPath();
        picture(new File(Gallery.path));
        // The returned URI only needs the media authority; Gallery answers with path whatever the
        // id is.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        // The screen must close the cursor it read the path from.
        assertTrue(Gallery.last.isClosed());

        // Camera permission is granted up front, so the camera row starts the capture without a
        // request.
        shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        photos.performItemClick(photos.getChildAt(0), 0, 0);
        tapSheetRow(1);
        Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
        // The screen chooses where the capture goes; the test writes the image there and then
        // returns RESULT_OK with no data, as a camera app does when given EXTRA_OUTPUT.
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        picture(new File(output.getPath()));
        // the screens name an upload by the millisecond: the second one must come later
        Thread.sleep(2);
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals(3, photos.getAdapter().getCount());
        // Uploads run asynchronously; waiting until the server holds two files ensures both photos
        // have arrived before the caller posts.
        Looping.waitFor(() -> server.state().files.size() == 2);
    }

    /**
     * Native graphics mode makes Bitmap compress and decode work on real pixels, which the photo
     * upload needs.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void postPhotos_noTextOrNoPhotoIsRefused() throws Exception {
        login("3");
        AddPhotoActivity post = open(AddPhotoActivity.class);
        // Empty text is refused with the minimum-length toast; text without a photo then gets the
        // missing-photo toast, so the text check comes first.
        post.findViewById(R.id.nav_right).performClick();
        assertEquals("动态内容不少于2个字符", ShadowToast.getTextOfLatestToast());
        ((EditText) post.findViewById(R.id.id_info)).setText("今天的晚霞");
        post.findViewById(R.id.nav_right).performClick();
        assertEquals("请选择图片最少一张", ShadowToast.getTextOfLatestToast());

        addTwoPhotos(post);
        // With the upload path failing, posting shows the network-error toast and the screen stays
        // open; once the failure is cleared, a second post must go through.
        server.failing.add("/index/user/addphoto");
        post.findViewById(R.id.nav_right).performClick();
        waitForToast("请求网络出错");
        server.failing.clear();
        post.findViewById(R.id.nav_right).performClick();
        // A successful post finishes the screen with RESULT_OK.
        Looping.waitFor(post::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(post).getResultCode());
        JSONObject stored = server.state().where("photos", "uid", "3").get(0);
        assertEquals(2, stored.getJSONArray("photo").length());
        // The stored photo entries are full URLs; stripping the storage host leaves the key under
        // which the server's files map holds the upload.
        String key = stored.getJSONArray("photo").getString(0).replace("http://app-photos.oss-cn-hangzhou.aliyuncs.com/", "");
        assertTrue(server.state().files.containsKey(key));
        // The user's photo list shows the post as one row although it carries two pictures.
        ListView list = open(UserPhotoActivity.class, "userid", "3").findViewById(R.id.photolist);
        assertEquals(1, list.getCount());
    }

    @Test
    public void postADateAndViewIt_aMissingPlaceOrDayIsRefused() throws Exception {
        login("3");
        AddYuehuiActivity post = open(AddYuehuiActivity.class);
        ((EditText) post.findViewById(R.id.id_info)).setText("一起去看电影吧");
        // With text but no place, the place is the first thing asked for.
        post.findViewById(R.id.nav_right).performClick();
        assertEquals("选择约会地址", ShadowToast.getTextOfLatestToast());

        post.findViewById(R.id.select_address).performClick();
        // The for-result intent is taken before the picker opens, so the picker's answer can be
        // delivered back to that same request.
        Intent request = shadowOf(post).getNextStartedActivityForResult().intent;
        SelectAddressActivity places = open(started(post, SelectAddressActivity.class), SelectAddressActivity.class);
        ListView list = places.findViewById(R.id.listview);
        // Picking the first place sets the picker's result; handing its code and intent to the
        // post screen stands in for returning from the picker.
        list.performItemClick(list.getChildAt(0), 0, 0);
        shadowOf(post).receiveResult(request, shadowOf(places).getResultCode(), shadowOf(places).getResultIntent());
        assertEquals("杭州东站", ((TextView) post.findViewById(R.id.id_address)).getText().toString());
        post.findViewById(R.id.nav_right).performClick();
        // Once a place is set, the missing day is the next refusal.
        assertEquals("选择约会时间", ShadowToast.getTextOfLatestToast());

        post.findViewById(R.id.select_shijian).performClick();
        DatePickerDialog day = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Picker months are 0-based, so month 0 is shown as 1 in the label, and neither month nor
        // day is zero-padded.
        day.updateDate(2027, 0, 9);
        day.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        // Idle so the date listener's work has run before the label is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2027-1-9", ((TextView) post.findViewById(R.id.id_shijian)).getText().toString());

        addTwoPhotos(post);
        post.findViewById(R.id.nav_right).performClick();
        Looping.waitFor(post::isFinishing);
        // The server assigns the new date's id; it is read back to open the view screen.
        String id = server.state().where("yuehui", "uid", "3").get(0).getString("id");

        ViewYuehuiActivity date = open(ViewYuehuiActivity.class, "id", id);
        assertEquals("阿明", ((TextView) date.findViewById(R.id.id_nickname)).getText().toString());
        // The view screen prefixes the place with its city and district in brackets.
        assertEquals("[杭州-上城区]杭州东站", ((TextView) date.findViewById(R.id.id_address)).getText().toString());
        // Tapping the poster opens HomeActivity for uid 3.
        date.findViewById(R.id.id_viewuser).performClick();
        assertEquals("3", started(date, HomeActivity.class).getStringExtra("userid"));

        // The new date also appears first in the nearby list, where the row's user button opens
        // the same profile.
        FindYuehuiActivity dates = open(FindYuehuiActivity.class);
        ListView nearby = dates.findViewById(R.id.find_yuehui_list);
        assertEquals("阿明", ((TextView) nearby.getChildAt(0).findViewById(R.id.id_nickname)).getText().toString());
        nearby.getChildAt(0).findViewById(R.id.viewuser).performClick();
        assertEquals("3", started(dates, HomeActivity.class).getStringExtra("userid"));
    }

    @Test
    public void nearbyDatesPage() throws Exception {
        // Ten dates from user 4 are seeded, and the first load shows all ten rows.
        for (int i = 0; i < 10; i++) {
            server.state().insert("yuehui", new JSONObject().put("uid", "4").put("info", "约会" + i)
                    .put("photo", new JSONArray()).put("city", "上海").put("district", "黄浦区").put("address", "外滩"));
        }
        FindYuehuiActivity dates = open(FindYuehuiActivity.class);
        ListView nearby = dates.findViewById(R.id.find_yuehui_list);
        assertEquals(10, nearby.getCount());
        // The shared helpers check paging and pull-to-refresh against the near endpoint, each
        // given the path it should make fail.
        pageFailsThenLoads(nearby, "/index/yuehui/near", 11);
        MyRefreshLayout refresh = dates.findViewById(R.id.refresh);
        refreshFails(refresh, "/index/yuehui/near");
    }

    @Test
    public void nearbyPostsPageAndARowOpensItsUser() throws Exception {
        // Seven posts are added to those the server already holds; the first load shows ten rows.
        for (int i = 0; i < 7; i++) {
            server.state().insert("dongtai", new JSONObject().put("uid", "4").put("msg", "附近" + i).put("photo", new JSONArray()));
        }
        FindDongtaiActivity posts = open(FindDongtaiActivity.class);
        ListView list = posts.findViewById(R.id.find_dongtai_list);
        assertEquals(10, list.getCount());
        pageFailsThenLoads(list, "/index/dongtai/near", 11);
        MyRefreshLayout refresh = posts.findViewById(R.id.refresh);
        refreshFails(refresh, "/index/dongtai/near");
        // A refresh while the next page is on its way: each answer ends its own indicator.
        scrollToEnd(list);
        Apps.refresh(refresh);
        Looping.settle(server);
        // loading is a private field of MyRefreshLayout, read through reflection; it and the
        // refresh spinner must both be off once both answers are back.
        assertFalse(ReflectionHelpers.<Boolean>getField(refresh, "loading"));
        assertFalse(refresh.isRefreshing());
        // Back at the top, after the server settles, the first row's button opens its poster, user
        // 4.
        list.setSelection(0);
        Looping.settle(server);
        list.getChildAt(0).findViewById(R.id.viewdongtai).performClick();
        assertEquals("4", started(posts, HomeActivity.class).getStringExtra("userid"));
    }

    @Test
    public void nearbyUsersPageAndARowOpensTheirPage() throws Exception {
        for (int i = 5; i <= 11; i++) {
            // Each copy is rebuilt from user 4's JSON text, so changing its uid to 5..11 leaves
            // user 4's own object untouched.
            server.state().table("users").put(new JSONObject(server.state().user("4").toString()).put("uid", "" + i));
        }
        FindUserActivity users = open(FindUserActivity.class);
        ListView list = users.findViewById(R.id.find_user_list);
        assertEquals(10, list.getCount());
        pageFailsThenLoads(list, "/index/user/near", 11);
        refreshFails(users.findViewById(R.id.refresh), "/index/user/near");
        list.setSelection(0);
        Looping.settle(server);
        list.getChildAt(0).findViewById(R.id.viewuser).performClick();
        // The first row is user 11, the last one stored.
        assertEquals("11", started(users, HomeActivity.class).getStringExtra("userid"));
    }

    @Test
    public void joinAGroup() throws Exception {
        login("3");
        FindQunActivity groups = open(FindQunActivity.class);
        ListView list = groups.findViewById(R.id.find_user_list);
        // Two groups are listed; the second row's button still offers to join.
        assertEquals(2, list.getCount());
        TextView join = list.getChildAt(1).findViewById(R.id.jiaru);
        assertEquals("立即加入", join.getText().toString());
        join.performClick();
        waitForToast("加入成功");
        // After the join, both the tapped button and a freshly built view for that row read as
        // joined, so the adapter's data changed and not only the widget.
        assertEquals("已加入", join.getText().toString());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("已加入", ((TextView) row.findViewById(R.id.jiaru)).getText().toString());
        // The membership is stored for group 1 with user 3 as its member.
        assertEquals("3", server.state().where("qun_members", "groupId", "1").get(0).getString("uid"));
        // A newly opened screen reads the joined state back from the server.
        TextView again = open(FindQunActivity.class).<ListView>findViewById(R.id.find_user_list).getChildAt(1).findViewById(R.id.jiaru);
        assertEquals("已加入", again.getText().toString());

        // A refresh while a load-more waits for its turn: the first page replaces the rows.
        MyRefreshLayout refresh = groups.findViewById(R.id.refresh);
        // Starts the next-page request without waiting for its answer.
        Apps.startLoadMore(list);
        // The server answers nothing until the load-more has gone out too.
        synchronized (server) {
            // Idling the main looper for 1.5 seconds inside the lock lets the refresh request go
            // out while neither request has an answer yet.
            Apps.refresh(refresh);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        }
        Looping.settle(server);
        // Only the first page's two rows remain and the spinner is off, so the late load-more
        // answer did not add rows to the refreshed list.
        assertEquals(2, list.getCount());
        assertFalse(refresh.isRefreshing());
        refreshFails(refresh, "/index/qun/find");
    }
}
