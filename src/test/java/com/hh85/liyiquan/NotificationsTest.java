/*
 * Covers entry points outside the screens and the update check. Opened push notifications and IM
 * notification clicks are each sent as a broadcast to the app package, and MainActivity runs the
 * update check when it opens. openPush sends the push SDK's opened-notification broadcast with a
 * JSON extra, idles the main looper and returns the activity that the receiver started. The update
 * tests change the first row of the server's version table, open MainActivity, and follow the
 * offer dialog through UpdateService to the install intent and the downloaded file.
 */
package com.hh85.liyiquan;

import static com.hh85.liyiquan.Apps.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.hh85.liyiquan.activity.HomeActivity;
import com.hh85.liyiquan.activity.forum.ViewForumActivity;
import com.hh85.liyiquan.model.UpdateInformation;
import com.hh85.liyiquan.service.UpdateService;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import cn.jpush.android.api.JPushInterface;
import io.rong.push.notification.PushMessageReceiver;
import standin.Looping;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    private StandInServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = Apps.start();
        // Broadcasts, started activities and started services all go through the application's
        // shadow and are read back from it.
        app = RuntimeEnvironment.getApplication();
    }

    /** Opens a push as the push SDK broadcasts it, and returns the screen that it started. */
    private Intent openPush(String extra) {
        // The JSON in EXTRA_EXTRA carries types and, depending on that, an id or a url. setPackage
        // keeps the broadcast to this app's receivers.
        app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).setPackage(app.getPackageName())
                .putExtra(JPushInterface.EXTRA_EXTRA, extra).putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, 7));
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void anOpenedPushStartsTheScreenOfItsType() {
        // liwu and tongcheng both open the user's HomeActivity, with the push's id as userid and a
        // jpush marker extra.
        for (String type : new String[]{"liwu", "tongcheng"}) {
            Intent home = openPush("{\"types\":\"" + type + "\",\"id\":\"2\"}");
            assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
            assertEquals("2", home.getStringExtra("userid"));
            assertEquals("jpush", home.getStringExtra("jpush"));
        }
        Intent web = openPush("{\"types\":\"url\",\"url\":\"https://app.example/index/hongniang\"}");
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://app.example/index/hongniang", web.getStringExtra("url"));
        Intent forum = openPush("{\"types\":\"forum\",\"id\":\"3\"}");
        assertEquals(ViewForumActivity.class.getName(), forum.getComponent().getClassName());
        assertEquals("3", forum.getStringExtra("id"));
        // A type not handled above falls back to MainActivity.
        assertEquals(MainActivity.class.getName(), openPush("{\"types\":\"other\"}").getComponent().getClassName());
    }

    @Test
    public void anImNotificationClickStartsTheApp() {
        app.sendBroadcast(new Intent(PushMessageReceiver.MESSAGE_CLICKED).setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        Intent start = shadowOf(app).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), start.getComponent().getClassName());
        // Only this flag bit is tested, since other flags may be set alongside it.
        assertTrue((start.getFlags() & Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS) != 0);
    }

    private JSONObject version() throws Exception {
        // JSONArray.getJSONObject returns the stored object, so a put on it changes what the
        // server answers next.
        return server.state().table("version").getJSONObject(0);
    }

    private File leftover() {
        // The downloaded package is saved in the download directory under external storage, named
        // after the app_name string.
        return new File(new File(Environment.getExternalStorageDirectory(), UpdateInformation.downloadDir),
                app.getString(R.string.app_name) + ".apk");
    }

    @Test
    public void aNewerVersionIsOfferedDownloadedAndInstalled_theSameVersionDeletesTheLeftover() throws Exception {
        // External storage is marked as mounted so the download has somewhere to be written.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // serverVersion 2 makes the app offer the update with the server's message.
        version().put("serverVersion", 2);
        open(MainActivity.class);
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("修复了一些问题，体验更流畅", shadowOf(offer).getMessage().toString());
        assertTrue(offer.isShowing());
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent download = shadowOf(app).getNextStartedService();
        assertEquals(UpdateService.class.getName(), download.getComponent().getClassName());
        assertEquals("https://app.example/download/liyiquan.apk", download.getStringExtra("appurl"));

        // Robolectric only records started services, so the service is built and started by hand
        // with the download intent.
        Robolectric.buildService(UpdateService.class, download).create().startCommand(0, 1);
        Looping.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("stand-in package of version 2", new String(Files.readAllBytes(leftover().toPath()), StandardCharsets.UTF_8));

        // With serverVersion 1, opening MainActivity removes the package left over from the
        // download above.
        version().put("serverVersion", 1);
        open(MainActivity.class);
        assertFalse(leftover().exists());
    }

    @Test
    public void flagTwoForcesTheUpdate() throws Exception {
        // serverFlag 2 turns the offer into a forced one: its negative button reads 退出, and the
        // dialog cannot be cancelled.
        version().put("serverVersion", 2).put("serverFlag", 2);
        open(MainActivity.class);
        AlertDialog forced = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("退出", forced.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        assertFalse(shadowOf(forced).isCancelable());
    }
}
