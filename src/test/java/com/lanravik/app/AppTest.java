package com.lanravik.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.EditText;

import com.google.android.material.tabs.TabLayout;
import com.lanravik.app.activity.LoginActivity1;
import com.lanravik.app.activity.LoginActivity2;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Drives the app's own screens against the backend stand-in (stubs/backend): replies arrive on the
 * main looper, so waits idle it until the expected screen or toast shows.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * Frames run only as the clock moves, as on a device: the bell and update animations restart
     * each other forever, which an idle that also runs frames would never get past.
     */
    @Before
    public void pauseFrames() {
        ShadowChoreographer.setPaused(true);
    }

    /** Lets one frame's worth of time pass on the main looper (a frame also lifts layout's sync barrier). */
    static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            settle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    static void waitForToast(String text) {
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Waits for the next screen the activity starts (permission requests aside) and returns its intent. */
    static Intent waitForStart(Activity from) {
        Intent[] next = new Intent[1];
        waitUntil(() -> {
            Intent i = shadowOf(from).getNextStartedActivity();
            if (i != null && i.getComponent() != null) next[0] = i;
            return next[0] != null;
        });
        return next[0];
    }

    static <A extends Activity> A open(Class<A> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static void grantLocation() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** Takes the network away (false) or brings Wi-Fi back (true), as the system would report it. */
    static void network(boolean up) {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(up ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** Runs code that ends the process as written (System.exit), keeping the test JVM alive. */
    @SuppressWarnings("removal")
    static void expectProcessEnd(Runnable code) {
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            code.run();
            fail("the process was not ended");
        } catch (SecurityException expected) {
        } finally {
            System.setSecurityManager(previous);
        }
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        settle();
    }

    /** Login step 1 through its own screen: tab, agency code, Continue, then the step 2 it opens. */
    static LoginActivity2 agencyStep(String code, boolean agentTab) {
        LoginActivity1 step1 = Robolectric.buildActivity(LoginActivity1.class).setup().get();
        ((TabLayout) step1.findViewById(R.id.tab_layout)).getTabAt(agentTab ? 1 : 0).select();
        type(step1, R.id.edit_agency_name, code);
        click(step1, R.id.btn_login);
        return open(LoginActivity2.class, waitForStart(step1));
    }

    /** Logs in through both login screens and returns the intent of the main screen it opens. */
    static Intent login(String code, boolean agent, String id, String password) {
        LoginActivity2 step2 = agencyStep(code, agent);
        type(step2, R.id.edit_pancard, id);
        type(step2, R.id.edit_password, password);
        click(step2, R.id.btn_login);
        return waitForStart(step2);
    }

    static Intent loginAgent() {
        return login("SUNRISE", true, "ABCPK1234L", "agent123");
    }

    static Intent loginAgency() {
        return login("SUNRISE", false, "SUNADMIN", "sunrise123");
    }

    /** What the stand-in received at an endpoint and answered, oldest first. */
    static JSONArray received(String endpoint) {
        try (InputStream in = new URL("http://127.0.0.1/stub/requests?endpoint=" + endpoint).openStream()) {
            return new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static int count(String endpoint) {
        return received(endpoint).length();
    }

    /** The last request an endpoint received (its reply under "response" of the same entry). */
    static JSONObject lastRequest(String endpoint) {
        return last(endpoint, "request");
    }

    static JSONObject lastResponse(String endpoint) {
        return last(endpoint, "response");
    }

    private static JSONObject last(String endpoint, String part) {
        JSONArray all = received(endpoint);
        return all.length() == 0 ? new JSONObject() : all.optJSONObject(all.length() - 1).optJSONObject(part);
    }
}
