package com.hh85.liyiquan;

import static com.hh85.liyiquan.Apps.earnGold;
import static com.hh85.liyiquan.Apps.gold;
import static com.hh85.liyiquan.Apps.login;
import static com.hh85.liyiquan.Apps.open;
import static com.hh85.liyiquan.Apps.started;
import static com.hh85.liyiquan.Apps.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.ImageView;

import com.hh85.liyiquan.activity.UserCenterActivity;
import com.hh85.liyiquan.activity.contact.PhoneActivity;
import com.hh85.liyiquan.activity.contact.QqActivity;
import com.hh85.liyiquan.activity.contact.WeixinActivity;
import com.hh85.liyiquan.activity.im.AddMoreActivity;
import com.hh85.liyiquan.activity.im.ChatActivity;
import com.hh85.liyiquan.activity.user.ShowContactActivity;
import com.hh85.liyiquan.activity.user.UserPhotoActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * The URL the profile of user 2 loads; the cookies are looked up for this same URL.
     */
    private static final String PAGE = "https://app.sample-site.example/user/home?uid=2";
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = Apps.start();
    }

    private UserCenterActivity profileOf2() {
        // Opens the profile with user 2's id and nickname extras.
        return open(UserCenterActivity.class, "userid", "2", "nickname", "小雨");
    }

    @Test
    public void openingAProfileLoadsItsPageWithTheLoginCookiesAndRecordsTheVisit() throws Exception {
        login("3");
        UserCenterActivity profile = profileOf2();
        assertEquals(PAGE, shadowOf((WebView) profile.findViewById(R.id.webview)).getLastLoadedUrl());
        String cookies = CookieManager.getInstance().getCookie(PAGE);
        // The cookies carry the viewer's uid and the auth token the server holds for user 3.
        assertTrue(cookies.contains("uid=3"));
        assertTrue(cookies.contains("auth=" + server.state().authOf("3")));
        // Opening the profile stores a visit from user 3 to user 2.
        assertEquals("3", server.state().where("visits", "userid", "2").get(0).getString("uid"));
    }

    @Test
    public void followTurnsTheHeartAndIsStored_loggedOutOpensLogin() throws Exception {
        UserCenterActivity loggedOut = profileOf2();
        // Logged out, the heart leads to the login screen instead of following.
        loggedOut.findViewById(R.id.guanzhu).performClick();
        started(loggedOut, LoginActivity.class);

        login("3");
        UserCenterActivity profile = profileOf2();
        ImageView heart = profile.findViewById(R.id.guanzhu);
        heart.performClick();
        waitForToast("关注成功");
        // On success the heart's image switches to the love2 mipmap.
        assertEquals(R.mipmap.love2, shadowOf(heart.getDrawable()).getCreatedFromResId());
        assertEquals("2", server.state().where("follows", "uid", "3").get(0).getString("userid"));
    }

    /**
     * Taps a paid button and confirms with the dialog's left button; the outcome arrives
     * asynchronously, so callers wait for a toast or for a started activity.
     */
    private UserCenterActivity tapPaidButton(int button) {
        UserCenterActivity profile = profileOf2();
        profile.findViewById(button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_left).performClick();
        return profile;
    }

    @Test
    public void chatNeedsOneGold() throws Exception {
        login("3");
        tapPaidButton(R.id.id_chat);
        // Without gold, the confirmed chat is refused with the not-enough-gold toast.
        waitForToast("金币不足，请先做任务赚金币");

        earnGold();
        UserCenterActivity profile = tapPaidButton(R.id.id_chat);
        // The chat screen starts only after the server answers, so the test waits for it before
        // reading the intent.
        standin.Looping.waitFor(() -> shadowOf(profile).peekNextStartedActivity() != null);
        Intent chat = started(profile, ChatActivity.class);
        assertEquals("2", chat.getStringExtra("userid"));
        // The server settles before gold is read, so the charge is stored; four left means one
        // gold was spent.
        standin.Looping.settle(server);
        assertEquals(4, gold("3"));
    }

    @Test
    public void addFriendNeedsOneGold() throws Exception {
        login("3");
        tapPaidButton(R.id.add_friend);
        waitForToast("金币不足，请先做任务赚金币");

        earnGold();
        UserCenterActivity profile = tapPaidButton(R.id.add_friend);
        standin.Looping.waitFor(() -> shadowOf(profile).peekNextStartedActivity() != null);
        // With true as the default, a missing isGroup extra would fail this check, so the screen
        // must send false.
        assertFalse(started(profile, AddMoreActivity.class).getBooleanExtra("isGroup", true));
        standin.Looping.settle(server);
        assertEquals(4, gold("3"));
    }

    /** Calls the page's bridge as the page's script does. */
    private static void callBridge(Object bridge, String method, String... args) throws Exception {
        // Every bridge method takes only strings, so the lookup uses one String parameter per
        // argument; setAccessible lets the call through even when the bridge class is not public.
        Class<?>[] types = new Class<?>[args.length];
        java.util.Arrays.fill(types, String.class);
        Method m = bridge.getClass().getMethod(method, types);
        m.setAccessible(true);
        m.invoke(bridge, (Object[]) args);
    }

    @Test
    public void thePagesBridgeOpensTheScreensItNames() throws Exception {
        UserCenterActivity profile = profileOf2();
        // The bridge object the profile registered under the name the page's script uses.
        Object bridge = shadowOf((WebView) profile.findViewById(R.id.webview)).getJavascriptInterface("liyiquan");
        String[] methods = {"showContact", "showPhone", "showWeixin", "showQQ", "showPhotoList"};
        Class<?>[] screens = {ShowContactActivity.class, PhoneActivity.class, WeixinActivity.class,
                QqActivity.class, UserPhotoActivity.class};
        // Each method, given user id 4, opens its screen with that id.
        for (int i = 0; i < methods.length; i++) {
            callBridge(bridge, methods[i], "4");
            assertEquals("4", started(profile, screens[i]).getStringExtra("userid"));
        }
        callBridge(bridge, "hongniang");
        assertEquals("https://app.sample-site.example/index/hongniang", started(profile, WebActivity.class).getStringExtra("url"));

        // callPhone opens the dialer with the number; it does not place the call.
        callBridge(bridge, "callPhone", "13800000002");
        Intent dial = shadowOf(profile.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13800000002", dial.getDataString());
        // qq builds a join link whose data ends with the given key.
        callBridge(bridge, "qq", "groupkey");
        Intent join = shadowOf(profile.getApplication()).getNextStartedActivity();
        assertTrue(join.getDataString().startsWith("mqqopensdkapi://bizAgent/qm/qr?url="));
        assertTrue(join.getDataString().endsWith("groupkey"));
    }
}
