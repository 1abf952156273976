package com.lanravik.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.lanravik.app.R;
import com.lanravik.app.listener.OnNetworkResponseListener;
import com.lanravik.app.model.ResetPassword;
import com.lanravik.app.network.RequestHandler;
import com.lanravik.app.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Resets the password of either an agent or an agency with an OTP. loginType picks the endpoint
 * and the id key: agent_id for AGENT, uid for anything else.
 */
public class ResetPasswordActivity extends BaseActivity implements View.OnClickListener {

    private EditText editPassword, editConfirmPassword, editOtp;
    private int loginId;
    private String loginType;
    private TextView text_resend_otp;
    private int timerCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The extras are read before super.onCreate. loginType stays null when "login_id" is
        // missing, and then the click handlers throw.
        getArguments();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);
        initComponent();
        startTimer();
    }

    private void getArguments() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("login_id")) {
                loginId = bundle.getInt("login_id");
                loginType = bundle.getString("login_type");
            }
        }
    }


    private void initComponent() {
        editPassword = findViewById(R.id.edit_password);
        editConfirmPassword = findViewById(R.id.edit_confirm_password);
        editOtp = findViewById(R.id.edit_otp);
        findViewById(R.id.btn_change_password).setOnClickListener(this);
        text_resend_otp = findViewById(R.id.text_resend_otp);
        findViewById(R.id.text_resend_otp).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_change_password: {
                if (loginType.equalsIgnoreCase("AGENT")) {
                    processAgentChangePassword();
                } else {
                    processAgencyChangePassword();
                }
                break;
            }
            case R.id.text_resend_otp: {
                // The cooldown restarts before the request is sent, so the resend link is disabled
                // at once.
                startTimer();
                if (loginType.equalsIgnoreCase("AGENT")) {
                    resendAgentOtp();
                } else {
                    resendAgencyOtp();
                }
                break;
            }
        }
    }

    private void resendAgentOtp() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("agent_id", loginId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OnNetworkResponseListener onNetworkResponseListener = new OnNetworkResponseListener() {
            @Override
            public void onResponseFailed(VolleyError e) {
                hideProgressDialog();
                showToast(e.getLocalizedMessage());
            }

            @Override
            public void onResponseLoaded(String response) {
                hideProgressDialog();
                ResetPassword resetPassword = new Gson().fromJson(response, ResetPassword.class);
                showToast(resetPassword.message);
            }
        };
        RequestHandler.getInstance(getApplicationContext()).makeNetworkRequest(onNetworkResponseListener, "https://api.agency-portal.example/api/Home/agent_otp", Request.Method.POST, jsonObject, null);
        showProgressDialog();
    }

    private void resendAgencyOtp() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("uid", loginId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OnNetworkResponseListener onNetworkResponseListener = new OnNetworkResponseListener() {
            @Override
            public void onResponseFailed(VolleyError e) {
                hideProgressDialog();
                showToast(e.getLocalizedMessage());
            }

            @Override
            public void onResponseLoaded(String response) {
                hideProgressDialog();
                ResetPassword resetPassword = new Gson().fromJson(response, ResetPassword.class);
                showToast(resetPassword.message);
            }
        };
        RequestHandler.getInstance(getApplicationContext()).makeNetworkRequest(onNetworkResponseListener, "https://api.agency-portal.example/api/Home/agency_otp", Request.Method.POST, jsonObject, null);
        showProgressDialog();
    }

    /**
     * Counts down once per second and re-posts itself until timerCount reaches 0, which re-enables
     * the resend link.
     */
    private void runResetHandler() {
        handler.postDelayed(() -> {
            timerCount--;
            // Reaching 0 is the only stop. Calling startTimer while a countdown is running starts
            // a second chain, and the count then drops twice as fast and can skip past 0.
            if (timerCount == 0) {
                text_resend_otp.setText("Resend OTP");
                text_resend_otp.setEnabled(true);
                text_resend_otp.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimaryDark));
            } else {
                timerCountSet();
                runResetHandler();
            }
        }, 1000);
    }

    void timerCountSet() {
        text_resend_otp.setText("Resend OTP " + timerCount + " Sec");
    }

    private void startTimer() {
        // The cooldown is 60 seconds: the link shows "Resend OTP 59 Sec" after the first tick and
        // is enabled again after 60 ticks.
        timerCount = 60;
        text_resend_otp.setEnabled(false);
        text_resend_otp.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
        runResetHandler();
    }

    /**
     * The checks run in order OTP, password, length, confirmation, match; the first failure
     * focuses its field and stops the method.
     */
    private void processAgentChangePassword() {
        if (Utils.isEmpty(editOtp.getText().toString())) {
            showToast("Please Enter OTP You Received");
            editOtp.requestFocus();
            return;
        }
        if (Utils.isEmpty(editPassword.getText().toString())) {
            showToast("Please Enter Password");
            editPassword.requestFocus();
            return;
        }
        // A password of at least 6 characters passes; the check counts characters, not digits.
        if (editPassword.length() < 6) {
            showToast("Entered Password Should be Minimum of 6 Digits");
            editPassword.requestFocus();
            return;
        }
        if (Utils.isEmpty(editConfirmPassword.getText().toString())) {
            showToast("Please Enter Confirm Password");
            editConfirmPassword.requestFocus();
            return;
        }
        if (!editPassword.getText().toString().equals(editConfirmPassword.getText().toString())) {
            showToast("Password and Confirm Passowrd dos't match");
            editConfirmPassword.requestFocus();
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("agent_id", loginId);
            jsonObject.put("otp", editOtp.getText().toString());
            jsonObject.put("password", editPassword.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OnNetworkResponseListener onNetworkResponseListener = new OnNetworkResponseListener() {
            @Override
            public void onResponseFailed(VolleyError e) {
                hideProgressDialog();
                showToast(e.getLocalizedMessage());
            }

            @Override
            public void onResponseLoaded(String response) {
                hideProgressDialog();
                ResetPassword resetPassword = new Gson().fromJson(response, ResetPassword.class);
                // Only a true flag closes the screen with RESULT_OK, and the server message is
                // shown as a toast either way.
                if (resetPassword.flag) {
                    setResult(RESULT_OK);
                    finish();
                }
                showToast(resetPassword.message);
            }
        };
        RequestHandler.getInstance(getApplicationContext()).makeNetworkRequest(onNetworkResponseListener, "https://api.agency-portal.example/api/Home/agent_reset_password", Request.Method.POST, jsonObject, null);
        showProgressDialog();
    }

    /**
     * Mirrors processAgentChangePassword but sends uid and calls the agency endpoint.
     */
    private void processAgencyChangePassword() {
        if (Utils.isEmpty(editOtp.getText().toString())) {
            showToast("Please Enter OTP You Received");
            editOtp.requestFocus();
            return;
        }
        if (Utils.isEmpty(editPassword.getText().toString())) {
            showToast("Please Enter Password");
            editPassword.requestFocus();
            return;
        }
        if (editPassword.length() < 6) {
            showToast("Entered Password Should be Minimum of 6 Digits");
            editPassword.requestFocus();
            return;
        }
        if (Utils.isEmpty(editConfirmPassword.getText().toString())) {
            showToast("Please Enter Confirm Password");
            editConfirmPassword.requestFocus();
            return;
        }
        if (!editPassword.getText().toString().equals(editConfirmPassword.getText().toString())) {
            showToast("Password and Confirm Passowrd dos't match");
            editConfirmPassword.requestFocus();
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("uid", loginId);
            jsonObject.put("otp", editOtp.getText().toString());
            jsonObject.put("password", editPassword.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OnNetworkResponseListener onNetworkResponseListener = new OnNetworkResponseListener() {
            @Override
            public void onResponseFailed(VolleyError e) {
                hideProgressDialog();
                showToast(e.getLocalizedMessage());
            }

            @Override
            public void onResponseLoaded(String response) {
                hideProgressDialog();
                ResetPassword resetPassword = new Gson().fromJson(response, ResetPassword.class);
                if (resetPassword.flag) {
                    setResult(RESULT_OK);
                    finish();
                }
                showToast(resetPassword.message);
            }
        };
        RequestHandler.getInstance(getApplicationContext()).makeNetworkRequest(onNetworkResponseListener, "https://api.agency-portal.example/api/Home/agency_reset_password", Request.Method.POST, jsonObject, null);
        showProgressDialog();
    }
}
