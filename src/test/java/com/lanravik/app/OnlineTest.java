/*
 * Robolectric tests of online mode in MainBrowserActivity and WebBrowserActivity. They cover the
 * agency search page in a WebView and its error panel, the options and slider menus, switching
 * between online and offline, and posting the device location. Page loads are simulated by calling
 * the WebView's client callbacks by hand, and URLs are read back from the Robolectric WebView
 * shadow, so the tests check what the app asked to load rather than what a page showed.
 */
package com.lanravik.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.lanravik.app.activity.MainActivity;
import com.lanravik.app.activity.MainBrowserActivity;
import com.lanravik.app.activity.WebBrowserActivity;
import com.lanravik.app.utils.MySharedPreference;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

public class OnlineTest extends AppTest {

    private static String loaded(Activity activity) {
        // This is the URL the WebView was last asked to load. After a refresh with no network it
        // stays at the previous value, which shows that nothing was reloaded.
        return shadowOf((WebView) activity.findViewById(R.id.web_view)).getLastLoadedUrl();
    }

    /** Plays the web engine's part: the page load fails, then finishes. */
    private static void failLoad(Activity activity) {
        WebView webView = activity.findViewById(R.id.web_view);
        String url = shadowOf(webView).getLastLoadedUrl();
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // The callbacks run in the order a real failed load produces them: started, error,
        // finished. The assertions then require that the finished callback does not hide the error
        // panel again.
        client.onPageStarted(webView, url, null);
        // A main-frame GET of the same URL that failed with a host lookup error.
        client.onReceivedError(webView, new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        }, new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
            public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
        });
        client.onPageFinished(webView, url);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_error).getVisibility());
        assertEquals(View.GONE, webView.getVisibility());
    }

    private static RecyclerView sliderEntries(Activity main) {
        // The search runs inside frame_layout, because the main screen may hold another view with
        // the id recycler_view. The laid out size makes the view holders exist for the menu rows.
        RecyclerView entries = main.findViewById(R.id.frame_layout).findViewById(R.id.recycler_view);
        entries.measure(0, 0);
        entries.layout(0, 0, 600, 2000);
        return entries;
    }

    private static void answerDialog(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        settle();
    }

    @Test
    public void onlineMainShowsAgencySearchPageAndErrorPanelWithoutNetwork() {
        MainBrowserActivity main = open(MainBrowserActivity.class, loginAgent());
        assertEquals("Sunrise Recovery Agency", ((TextView) main.findViewById(R.id.text_title)).getText().toString());
        assertEquals("Sunrise Recovery Agency - report every recovered vehicle the same day",
                ((TextView) main.findViewById(R.id.text_sub_title)).getText().toString());
        // The search page URL carries the agent's agency_id of 1.
        assertEquals("http://127.0.0.1/pages/search?agency_id=1", loaded(main));
        failLoad(main);

        network(false);
        ((WebView) main.findViewById(R.id.web_view)).loadUrl("about:blank");
        // The menu is filled after setup, so the test waits for both of its items before using it.
        waitUntil(() -> ((Toolbar) main.findViewById(R.id.tool_bar)).getMenu().size() == 2);
        ((Toolbar) main.findViewById(R.id.tool_bar)).getMenu().performIdentifierAction(R.id.action_refersh, 0);
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_error).getVisibility());
        assertEquals("about:blank", loaded(main));
        network(true);
        click(main, R.id.btn_refersh);
        assertEquals("http://127.0.0.1/pages/search?agency_id=1", loaded(main));
        ((WebView) main.findViewById(R.id.web_view)).loadUrl("about:blank");
        // The slider's refresh row must reload the search page just like the error panel's button.
        click(main, R.id.text_refersh);
        assertEquals("http://127.0.0.1/pages/search?agency_id=1", loaded(main));
    }

    @Test
    public void optionsMenuLogoutClearsLoginAndEndsProcess() {
        MainBrowserActivity main = open(MainBrowserActivity.class, loginAgent());
        Toolbar toolbar = main.findViewById(R.id.tool_bar);
        waitUntil(() -> toolbar.getMenu().size() == 2);
        // Logout from the options menu ends the process, and the stored user must be gone as well
        // as the login flag.
        expectProcessEnd(() -> toolbar.getMenu().performIdentifierAction(R.id.action_logout, 0));
        assertFalse(MySharedPreference.isUserlogin());
        assertEquals(null, MySharedPreference.getUser());
    }

    @Test
    public void sliderMenuEntriesOpenBrowserAndShowAgainFromSavedCopy() {
        Intent mainIntent = loginAgent();
        MainBrowserActivity main = open(MainBrowserActivity.class, mainIntent);
        waitUntil(() -> sliderEntries(main).getAdapter() != null && sliderEntries(main).getAdapter().getItemCount() == 3);
        // The slider's menu entries come from a menu request sent with the agent's id.
        assertEquals(501, lastRequest("menu").optInt("agent_id"));
        RecyclerView entries = sliderEntries(main);
        TextView second = entries.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.text_menu);
        assertEquals("Daily Report", second.getText().toString());
        second.performClick();
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals("http://127.0.0.1/pages/report", browser.getStringExtra("url"));
        assertEquals("Daily Report", browser.getStringExtra("title"));

        network(false);
        // The screen is opened again with the network off, yet it must still list the three
        // entries, taken from the copy saved on the first load.
        MainBrowserActivity again = Robolectric.buildActivity(MainBrowserActivity.class, mainIntent).setup().get();
        assertEquals(3, sliderEntries(again).getAdapter().getItemCount());
        again.drawerLayout.openDrawer(GravityCompat.START, false);
        View screen = again.getWindow().getDecorView();
        // The whole window is measured at an exact 720 by 1280 with the drawer opened without
        // animation, so each slider row gets a real size. A row with zero width would mean it is
        // hidden or pushed out of the drawer, and its resource name becomes the failure message.
        screen.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 720, 1280);
        for (int row : new int[]{R.id.layout_notification, R.id.text_switch_mode, R.id.text_refersh, R.id.text_update_app, R.id.text_logout}) {
            assertTrue(again.getResources().getResourceEntryName(row), again.findViewById(row).getWidth() > 0);
        }

        click(again, R.id.text_update_app);
        assertEquals("https://play.google.com/store/apps/details?id=com.lanravik.app",
                shadowOf(again).getNextStartedActivity().getData().toString());
        // Logout from the slider also ends the process.
        expectProcessEnd(() -> again.findViewById(R.id.text_logout).performClick());
        assertFalse(MySharedPreference.isUserlogin());
    }

    @Test
    public void agencyProfileOpensFromSlider() {
        MainBrowserActivity main = open(MainBrowserActivity.class, loginAgency());
        // For an agency login the offline block in the slider is hidden.
        assertEquals(View.GONE, main.findViewById(R.id.layout_offline).getVisibility());
        click(main, R.id.layout_profile);
        WebBrowserActivity profile = open(WebBrowserActivity.class, shadowOf(main).getNextStartedActivity());
        assertEquals("My Profile", ((TextView) profile.findViewById(R.id.text_title)).getText().toString());
        assertEquals("http://127.0.0.1/pages/profile?agency_id=1", loaded(profile));
    }

    @Test
    public void inAppBrowserLoadsShowsErrorAndClosesOnGoogleLink() {
        loginAgent();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebBrowserActivity.class)
                .putExtra("url", "http://127.0.0.1/pages/help").putExtra("title", "Help");
        WebBrowserActivity browser = Robolectric.buildActivity(WebBrowserActivity.class, intent).setup().get();
        assertEquals("http://127.0.0.1/pages/help", loaded(browser));
        WebView webView = browser.findViewById(R.id.web_view);
        // A page that finishes without an error leaves the WebView visible.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "http://127.0.0.1/pages/help");
        assertEquals(View.VISIBLE, webView.getVisibility());
        failLoad(browser);

        network(false);
        click(browser, R.id.btn_refersh);
        assertEquals(View.VISIBLE, browser.findViewById(R.id.layout_error).getVisibility());
        assertEquals(View.GONE, webView.getVisibility());

        // A link to the app's own server returns false, so the WebView loads it in place. A
        // google.com link returns true instead, and it closes the browser with RESULT_OK.
        assertFalse(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "http://127.0.0.1/pages/records"));
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://www.google.com/?q=done"));
        assertTrue(browser.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(browser).getResultCode());
    }

    @Test
    public void switchModeBetweenOnlineAndOffline() {
        MainBrowserActivity online = open(MainBrowserActivity.class, loginAgent());
        TextView goOffline = online.findViewById(R.id.text_switch_mode);
        assertEquals("Go Offline", goOffline.getText().toString());
        goOffline.performClick();
        // Declining the dialog keeps online mode. Accepting it does not switch yet, either: the
        // mode changes only once location permission is granted.
        answerDialog(AlertDialog.BUTTON_NEGATIVE);
        assertEquals("online", MySharedPreference.getMode());
        goOffline.performClick();
        answerDialog(AlertDialog.BUTTON_POSITIVE);
        assertEquals("online", MySharedPreference.getMode());
        String[] asked = shadowOf(online).getLastRequestedPermission().requestedPermissions;
        // Permission is granted in the shadow before the result is delivered by hand, so the
        // activity finds it granted. 104 is the request code passed back along with the
        // permissions that were asked for.
        grantLocation();
        online.onRequestPermissionsResult(104, asked, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals("offline", MySharedPreference.getMode());
        assertTrue(online.isFinishing());
        Intent offlineIntent = waitForStart(online);
        // The offline screen is started with "refersh" set to true, so it offers a fresh sync.
        assertTrue(offlineIntent.getBooleanExtra("refersh", false));

        MainActivity offline = open(MainActivity.class, offlineIntent);
        TextView goOnline = offline.findViewById(R.id.text_switch_mode);
        assertEquals("Go Online", goOnline.getText().toString());
        goOnline.performClick();
        answerDialog(AlertDialog.BUTTON_POSITIVE);
        assertEquals("online", MySharedPreference.getMode());
        // Going online needs no permission step: accepting the dialog switches the mode and starts
        // MainBrowserActivity at once.
        assertEquals(MainBrowserActivity.class.getName(), shadowOf(offline).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void locationFixIsStoredAndPostedOnce() throws Exception {
        grantLocation();
        MainBrowserActivity main = open(MainBrowserActivity.class, loginAgent());
        // onConnected is called by hand, since there is no real location client to call it. The
        // reading is then passed straight to onLocationChanged.
        main.onConnected(null);
        int posted = count("location");
        Location fix = new Location("fused");
        fix.setLatitude(18.52);
        fix.setLongitude(73.85);
        main.onLocationChanged(fix);
        // The test waits on the sent flag because the post is asynchronous. The stored location
        // must match what was sent, with latitude 18.52.
        waitUntil(MySharedPreference::isLocationSend);
        assertEquals(posted + 1, count("location"));
        JSONObject sent = lastRequest("location");
        assertEquals(18.52, sent.getDouble("latitude"), 0.001);
        assertTrue(sent.getBoolean("is_login"));
        assertEquals(1, sent.getInt("agency_id"));
        assertEquals(18.52, MySharedPreference.getLocation().getDouble("latitude"), 0.001);

        // The same reading given a second time must not post again, because the sent flag is
        // already set; the count stays at one more than before.
        main.onLocationChanged(fix);
        settle();
        assertEquals(posted + 1, count("location"));
    }
}
