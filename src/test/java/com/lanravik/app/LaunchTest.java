/*
 * Checks where the splash screen leads and what it does on the way, using Robolectric with the
 * main looper's clock moved by hand. The logged-in cases first log in through the login screens
 * and then change the stored user, so that the effect of the status reply can be seen. The
 * not-logged-in and permission cases skip login.
 */
package com.lanravik.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.google.android.material.tabs.TabLayout;
import com.lanravik.app.activity.LoginActivity1;
import com.lanravik.app.activity.MainBrowserActivity;
import com.lanravik.app.activity.SplashActivity;
import com.lanravik.app.model.UserModel;
import com.lanravik.app.utils.MySharedPreference;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class LaunchTest extends AppTest {

    @Test
    public void notLoggedInOpensLoginAfterTwoSeconds() {
        grantLocation();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // At 1.9 s nothing has started yet; 0.2 s more passes the two-second mark, and the login
        // screen is started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        LoginActivity1 login = open(LoginActivity1.class, shadowOf(splash).getNextStartedActivity());
        TabLayout tabs = login.findViewById(R.id.tab_layout);
        assertEquals(2, tabs.getTabCount());
        // Finishing is checked only after a further 0.6 s, 2.7 s in total.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void refusedLocationShowsToastAndCloses() {
        // Location is not granted here, so the splash asks for it.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        String[] asked = shadowOf(splash).getLastRequestedPermission().requestedPermissions;
        // Both requested permissions are answered as denied and passed straight to the activity's
        // result callback.
        splash.onRequestPermissionsResult(104, asked, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals("Please Allow Permission To Use This Application.", ShadowToast.getTextOfLatestToast());
        assertTrue(splash.isFinishing());
        // Three seconds is past the two-second delay, so any screen the splash still meant to open
        // would show up by now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        for (Intent started; (started = shadowOf(splash).getNextStartedActivity()) != null; ) {
            assertNull(started.getComponent()); // only the permission request, no screen
        }
    }

    @Test
    public void agentStatusOpensMainWithUpdatedUser() {
        loginAgent();
        UserModel user = MySharedPreference.getUser();
        // Stale values are stored so the checks below prove the stored user was replaced from the
        // check_status reply.
        user.marquee = "old marquee";
        user.file_path = "";
        MySharedPreference.setUserDetail(user);
        grantLocation();
        Intent main = waitForStart(Robolectric.buildActivity(SplashActivity.class).setup().get());
        assertEquals(MainBrowserActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(main.getBooleanExtra("refersh", false));
        assertEquals(501, lastRequest("check_status").optInt("agent_id"));
        assertEquals("Sunrise Recovery Agency - report every recovered vehicle the same day", MySharedPreference.getUser().marquee);
        assertEquals("http://127.0.0.1/files/vehicles.zip", MySharedPreference.getUser().file_path);
    }

    @Test
    public void agencyStatusOpensMainWithUpdatedUser() {
        loginAgency();
        UserModel user = MySharedPreference.getUser();
        // Zeroed so that the 11 seen afterwards can only come from the agency_status reply.
        user.data_search_id = 0;
        MySharedPreference.setUserDetail(user);
        grantLocation();
        Intent main = waitForStart(Robolectric.buildActivity(SplashActivity.class).setup().get());
        assertEquals(MainBrowserActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(101, lastRequest("agency_status").optInt("uid"));
        assertEquals(11, MySharedPreference.getUser().data_search_id);
    }

    @Test
    public void newerAppVersionShowsUpdateDialog() {
        loginAgent();
        grantLocation();
        // Set for this test alone and cleared in finally, so later tests in the same JVM don't see
        // it.
        System.setProperty("backend.app_version", "28");
        try {
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                    && "New Update Available!".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            // The negative button is the one expected to start an intent whose data ends with the
            // app's details link and to finish the splash.
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            settle();
            assertTrue(shadowOf(splash).getNextStartedActivity().getData().toString().endsWith("details?id=com.lanravik.app"));
            assertTrue(splash.isFinishing());
        } finally {
            System.clearProperty("backend.app_version");
        }
    }

    @Test
    public void inactiveAccountIsLoggedOutToLogin() {
        loginAgent();
        UserModel user = MySharedPreference.getUser();
        // Only the stored agent id changes; with 503 the test expects the status check to end the
        // session, sending the user to login logged out.
        user.agent_id = 503;
        MySharedPreference.setUserDetail(user);
        grantLocation();
        Intent next = waitForStart(Robolectric.buildActivity(SplashActivity.class).setup().get());
        assertEquals(LoginActivity1.class.getName(), next.getComponent().getClassName());
        assertFalse(MySharedPreference.isUserlogin());
    }
}
