package com.hh85.liyiquan;

import static com.hh85.liyiquan.Apps.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.widget.EditText;

import com.hh85.liyiquan.utils.AppTools;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import io.rong.imkit.RongIM;
import standin.Looping;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private StandInServer server;
    private LoginActivity login;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        // setup() takes the activity through create, start and resume, so its views can be filled
        // in straight away.
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private void submit(String phone, String password) {
        ((EditText) login.findViewById(R.id.id_username)).setText(phone);
        ((EditText) login.findViewById(R.id.id_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
    }

    @Test
    public void seededUserLogsIn() throws Exception {
        submit("13800000003", "abc12345");
        Looping.waitFor(login::isFinishing);

        AppTools tools = new AppTools(login);
        assertEquals("3", tools.getSharedVal("uid"));
        // The tokens are compared with the server's own record for user 3 rather than with fixed
        // strings.
        assertEquals(server.state().authOf("3"), tools.getSharedVal("auth"));
        assertEquals(server.state().imTokenOf("3"), tools.getSharedVal("imToken"));
        assertEquals("阿明", tools.getSharedVal("nickname"));
        assertTrue(tools.checkLogin());
        assertEquals("3", login.getSharedPreferences("jpush", Context.MODE_PRIVATE).getString("alias", ""));
        assertEquals(server.state().imTokenOf("3"), RongIM.getToken());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndStoresNothing() {
        submit("13800000003", "123456");
        // The answer arrives asynchronously, so the test waits for any toast before checking its
        // text.
        Looping.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(new AppTools(login).checkLogin());
        assertFalse(login.isFinishing());
    }

    @Test
    public void aFailedNetworkIsShown() {
        // Adding the path to failing makes the server fail that request.
        server.failing.add("/index/user/login");
        submit("13800000003", "abc12345");
        waitForToast("请求网络出错");
        assertFalse(new AppTools(login).checkLogin());
    }

    @Test
    public void shortPhoneOrPasswordIsRefusedBeforeSending() {
        // A six-digit phone and a five-character password are each refused with their own toast.
        submit("138000", "abc12345");
        assertEquals("手机号码错误", ShadowToast.getTextOfLatestToast());
        submit("13800000003", "abc12");
        assertEquals("密码不少于6位", ShadowToast.getTextOfLatestToast());
        // Settling first means that any request already sent would be in server.calls before it is
        // checked for being empty.
        Looping.settle(server);
        assertTrue(server.calls.isEmpty());
    }
}
