/*
 * Robolectric tests of the two-step login. Step one checks an agency code with an agency_verify
 * request. Step two takes a login id and password. A good login stores the user and login type in
 * MySharedPreference and opens either MainBrowserActivity or MainActivity. The screens are driven
 * through helpers inherited from AppTest, and each test checks both what the screen shows and
 * which requests were recorded.
 */
package com.lanravik.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import com.lanravik.app.activity.LoginActivity1;
import com.lanravik.app.activity.LoginActivity2;
import com.lanravik.app.activity.MainActivity;
import com.lanravik.app.activity.MainBrowserActivity;
import com.lanravik.app.utils.MySharedPreference;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTest {

    @Test
    public void knownAgencyCodeOpensStepTwoWithAgencyName() {
        LoginActivity2 step2 = agencyStep("sunrise", true);
        assertEquals("Sunrise Recovery Agency", ((TextView) step2.findViewById(R.id.text_agency_name)).getText().toString());
        assertEquals("Enter Agent Login Id", ((TextView) step2.findViewById(R.id.edit_pancard)).getHint().toString());
        // The code was typed as "sunrise", but the request must carry "SUNRISE", so step one is
        // expected to upper-case it before sending.
        assertEquals("SUNRISE", lastRequest("agency_verify").optString("agency_code"));
    }

    @Test
    public void unknownOrEmptyAgencyCodeShowsMessage() {
        LoginActivity1 step1 = Robolectric.buildActivity(LoginActivity1.class).setup().get();
        // The count is read before the click so that the next assertion proves an empty code is
        // refused on the device, with no request sent.
        int sent = count("agency_verify");
        click(step1, R.id.btn_login);
        assertEquals("Please Enter Agency Code", ShadowToast.getTextOfLatestToast());
        assertEquals(sent, count("agency_verify"));

        type(step1, R.id.edit_agency_name, "NOSUCH");
        click(step1, R.id.btn_login);
        // An unknown code does reach the server, so its message arrives later and has to be waited
        // for; step one must stay open for another try.
        waitForToast("Invalid Agency Code");
        assertFalse(step1.isFinishing());
    }

    @Test
    public void agentLoginStoresUserAndOpensMainTitledWithAgency() {
        // Agent 501 belongs to agency 1, and that agency's name becomes the main screen's title.
        MainBrowserActivity main = open(MainBrowserActivity.class, loginAgent());
        assertTrue(MySharedPreference.isUserlogin());
        assertEquals("AGENT", MySharedPreference.getLoginType());
        assertEquals(501, MySharedPreference.getUser().agent_id);
        assertEquals(1, MySharedPreference.getUser().agency_id);
        assertEquals("Sunrise Recovery Agency", ((TextView) main.findViewById(R.id.text_title)).getText().toString());
    }

    @Test
    public void agencyLoginOpensStoredOfflineMode() {
        LoginActivity2 step2 = agencyStep("HIGHWAY", false);
        // The mode is stored as offline before logging in, which is why this login leads to
        // MainActivity rather than MainBrowserActivity.
        MySharedPreference.setMode("offline");
        type(step2, R.id.edit_pancard, "hwadmin");
        type(step2, R.id.edit_password, "highway123");
        click(step2, R.id.btn_login);
        MainActivity main = open(MainActivity.class, waitForStart(step2));
        assertEquals("AGENCY", MySharedPreference.getLoginType());
        assertEquals(201, MySharedPreference.getUser().uid);
        assertEquals("Highway Asset Recovery", ((TextView) main.findViewById(R.id.text_title)).getText().toString());
    }

    @Test
    public void fixedAgencyCodeLocksItsIdAndLeavesThePasswordToTheUser() {
        // For this code the id field comes filled with the code itself and locked, so only the
        // password is typed. The stored uid 301 shows it logged in as an agency.
        LoginActivity2 step2 = agencyStep("ABCDE1234F", true);
        EditText id = step2.findViewById(R.id.edit_pancard), password = step2.findViewById(R.id.edit_password);
        assertEquals("ABCDE1234F", id.getText().toString());
        assertFalse(id.isEnabled());
        assertEquals("", password.getText().toString());
        assertTrue(password.isEnabled());
        type(step2, R.id.edit_password, "fixed1234");
        click(step2, R.id.btn_login);
        waitForStart(step2);
        assertEquals("AGENCY", MySharedPreference.getLoginType());
        assertEquals(301, MySharedPreference.getUser().uid);
    }

    @Test
    public void wrongPasswordOrEmptyFieldsShowMessages() {
        LoginActivity2 step2 = agencyStep("SUNRISE", true);
        // Fields are checked in order. With both empty, the id message shows first, and the
        // password message appears only once an id is typed. A wrong password reaches the server
        // and must leave no login stored.
        click(step2, R.id.btn_login);
        assertEquals("Please Enter Agent Id", ShadowToast.getTextOfLatestToast());
        type(step2, R.id.edit_pancard, "ABCPK1234L");
        click(step2, R.id.btn_login);
        assertEquals("Password can't be empty", ShadowToast.getTextOfLatestToast());
        type(step2, R.id.edit_password, "wrong");
        click(step2, R.id.btn_login);
        waitForToast("Invalid Login Id or Password");
        assertFalse(MySharedPreference.isUserlogin());
    }
}
