/*
 * Robolectric tests of the forgot and reset password flow. ForgotPasswordActivity sends the login
 * id and starts ResetPasswordActivity with the login id the server returned, and the reset screen
 * checks the OTP and new password. A successful reset returns RESULT_OK, which also closes the
 * forgot screen. OTPs are read from the recorded server responses, and a login with the new
 * password must then succeed.
 */
package com.lanravik.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.lanravik.app.activity.ForgotPasswordActivity;
import com.lanravik.app.activity.LoginActivity2;
import com.lanravik.app.activity.MainBrowserActivity;
import com.lanravik.app.activity.ResetPasswordActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class PasswordTest extends AppTest {

    /** Forgot password from login step 2, continued with the given id, up to the reset screen. */
    private static ForgotPasswordActivity forgot(String code, boolean agent, String id) {
        // The agency code and flag are handed to agencyStep, and the forgot link on step two leads
        // to the screen that takes the id.
        LoginActivity2 step2 = agencyStep(code, agent);
        click(step2, R.id.text_forgot_password);
        ForgotPasswordActivity forgot = open(ForgotPasswordActivity.class, shadowOf(step2).getNextStartedActivity());
        type(forgot, R.id.edit_pancard, id);
        click(forgot, R.id.btn_continue);
        return forgot;
    }

    private static void reset(ResetPasswordActivity reset, String otp, String password, String confirm) {
        // The three fields are filled in the order the form shows them before the change button is
        // pressed.
        type(reset, R.id.edit_otp, otp);
        type(reset, R.id.edit_password, password);
        type(reset, R.id.edit_confirm_password, confirm);
        click(reset, R.id.btn_change_password);
    }

    @Test
    public void agentResetWithIssuedOtpChangesPassword() {
        ForgotPasswordActivity forgot = forgot("SUNRISE", true, "BCDPS2345M");
        Intent resetIntent = waitForStart(forgot);
        waitForToast("OTP Sent To Your Registered Mobile Number");
        assertEquals(502, resetIntent.getIntExtra("login_id", 0));
        ResetPasswordActivity reset = open(ResetPasswordActivity.class, resetIntent);

        // The wrong OTP is chosen to differ from the one issued: if the issued OTP is "000000",
        // then "111111" is sent, and otherwise "000000". A wrong OTP must keep the screen open.
        reset(reset, "000000".equals(lastResponse("agent_forgot_password").optString("otp")) ? "111111" : "000000", "newpass1", "newpass1");
        waitForToast("Invalid OTP");
        assertFalse(reset.isFinishing());

        reset(reset, lastResponse("agent_forgot_password").optString("otp"), "newpass1", "newpass1");
        waitForToast("Password Changed Successfully");
        assertTrue(reset.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(reset).getResultCode());
        // The reset result is delivered to the forgot screen by hand, which then has to finish
        // with RESULT_OK too.
        shadowOf(forgot).receiveResult(resetIntent, Activity.RESULT_OK, null);
        assertTrue(forgot.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(forgot).getResultCode());

        // Logging in again with the new password must reach the online main screen.
        assertEquals(MainBrowserActivity.class.getName(),
                login("SUNRISE", true, "BCDPS2345M", "newpass1").getComponent().getClassName());
    }

    @Test
    public void agencyResetAfterResendTakesOnlyTheNewOtp() {
        ForgotPasswordActivity forgot = forgot("SUNRISE", false, "SUNDESK");
        Intent resetIntent = waitForStart(forgot);
        // The agency desk id SUNDESK maps to login id 102, which the resend request must carry as
        // uid.
        assertEquals(102, resetIntent.getIntExtra("login_id", 0));
        ResetPasswordActivity reset = open(ResetPasswordActivity.class, resetIntent);
        TextView resend = reset.findViewById(R.id.text_resend_otp);
        String firstOtp = lastResponse("agency_forgot_password").optString("otp");

        // 59 one-second steps leave the countdown at "Resend OTP 1 Sec" with the link disabled;
        // one more second, the 60th, enables it and drops the seconds from the text.
        for (int second = 1; second < 60; second++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertEquals("Resend OTP 1 Sec", resend.getText().toString());
        assertFalse(resend.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(resend.isEnabled());
        assertEquals("Resend OTP", resend.getText().toString());

        click(reset, R.id.text_resend_otp);
        waitForToast("OTP Sent Again");
        // Resending starts the countdown again, so the link is disabled at once.
        assertFalse(resend.isEnabled());
        assertEquals(102, lastRequest("agency_otp").optInt("uid"));

        // After a resend the first OTP no longer works; only the OTP in the latest agency_otp
        // response is accepted.
        reset(reset, firstOtp, "desk5678", "desk5678");
        waitForToast("Invalid OTP");
        reset(reset, lastResponse("agency_otp").optString("otp"), "desk5678", "desk5678");
        waitForToast("Password Changed Successfully");
        assertEquals(Activity.RESULT_OK, shadowOf(reset).getResultCode());
        assertEquals(MainBrowserActivity.class.getName(),
                login("SUNRISE", false, "SUNDESK", "desk5678").getComponent().getClassName());
    }

    @Test
    public void shortOrUnmatchedPasswordIsRefusedBeforeSending() {
        ResetPasswordActivity reset = open(ResetPasswordActivity.class,
                new Intent(org.robolectric.RuntimeEnvironment.getApplication(), ResetPasswordActivity.class)
                        .putExtra("login_id", 502).putExtra("login_type", "AGENT"));
        int sent = count("agent_reset_password");
        // "abc12" has five characters, one short of the six required, so it is refused. A
        // confirmation that differs by one character is refused too. The unchanged request count
        // proves both checks happen before anything is sent.
        reset(reset, "123456", "abc12", "abc12");
        assertEquals("Entered Password Should be Minimum of 6 Digits", ShadowToast.getTextOfLatestToast());
        reset(reset, "123456", "abc123", "abc124");
        assertEquals("Password and Confirm Passowrd dos't match", ShadowToast.getTextOfLatestToast());
        assertEquals(sent, count("agent_reset_password"));
    }
}
