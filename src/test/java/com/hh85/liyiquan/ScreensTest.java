/*
 * Robolectric checks of screens with little behaviour. Layout-only screens must open and be shown,
 * the contacts add dialog's negative button must open AddMoreActivity for a group, and the native
 * profile's credit link must open the credit web page for that user. Apps.start runs before each
 * test, though none of these tests reads its server.
 */
package com.hh85.liyiquan;

import static com.hh85.liyiquan.Apps.open;
import static com.hh85.liyiquan.Apps.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;

import com.hh85.liyiquan.activity.HomeActivity;
import com.hh85.liyiquan.activity.contact.PhoneActivity;
import com.hh85.liyiquan.activity.contact.QqActivity;
import com.hh85.liyiquan.activity.contact.WeixinActivity;
import com.hh85.liyiquan.activity.im.AddMoreActivity;
import com.hh85.liyiquan.activity.im.BlackListActivity;
import com.hh85.liyiquan.activity.im.ContactActivity;
import com.hh85.liyiquan.activity.im.GroupListActivity;
import com.hh85.liyiquan.activity.im.NewFriendActivity;
import com.hh85.liyiquan.activity.user.ChengxinActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Before
    public void setUp() throws Exception {
        Apps.start();
    }

    @Test
    public void theLayoutOnlyScreensOpen() {
        // These screens only inflate a layout, so opening each one and finding its decor view
        // shown is the whole check.
        Class<?>[] screens = {PhoneActivity.class, QqActivity.class, WeixinActivity.class, AddMoreActivity.class,
                BlackListActivity.class, NewFriendActivity.class, GroupListActivity.class};
        for (Class<?> screen : screens) {
            Activity activity = open(screen.asSubclass(Activity.class));
            assertTrue(activity.getWindow().getDecorView().isShown());
        }
    }

    @Test
    public void contactsAddDialogOpensAddMoreForAFriendOrAGroup() {
        ContactActivity contacts = open(ContactActivity.class);
        contacts.findViewById(R.id.nav_right).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button is the group choice; with false as the default, a missing isGroup
        // extra would fail the check.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idle so the click's started activity is recorded before it is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(started(contacts, AddMoreActivity.class).getBooleanExtra("isGroup", false));
    }

    @Test
    public void theNativeProfilesCreditLinkOpensTheCreditPage() {
        HomeActivity home = open(HomeActivity.class, "userid", "2");
        home.findViewById(R.id.renzheng).performClick();
        // The credit screen loads its page for the profile's uid 2.
        ChengxinActivity credit = open(started(home, ChengxinActivity.class), ChengxinActivity.class);
        assertEquals("https://api.service.example/index/user/credit?uid=2",
                shadowOf((WebView) credit.findViewById(R.id.webview)).getLastLoadedUrl());
    }
}
