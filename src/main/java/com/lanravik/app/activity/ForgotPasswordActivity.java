/*
 * Forgot-password screen for an agent or an agency login, chosen by the login_type extra. The
 * continue button checks the id field and posts it, along with the agency_id from the AGENCY
 * extra, to one of two endpoints. A true flag in the parsed ForgotPassword reply opens
 * ResetPasswordActivity for a result, and the server message is toasted either way. When the reset
 * screen returns, this screen finishes, passing RESULT_OK back only if the reset succeeded.
 */
package com.lanravik.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.lanravik.app.R;
import com.lanravik.app.listener.OnNetworkResponseListener;
import com.lanravik.app.model.AgencySearch;
import com.lanravik.app.model.ForgotPassword;
import com.lanravik.app.network.RequestHandler;
import com.lanravik.app.utils.AppConstants;
import com.lanravik.app.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPasswordActivity extends BaseActivity implements View.OnClickListener {

    private AgencySearch agencySearch;
    private String loginType;
    private EditText editPancard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Extras are read before super.onCreate so the fields are set before any other setup; the
        // caller supplies them under AGENCY and login_type.
        initArgs();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        initComponent();
    }

    private void initArgs() {
        Bundle b = getIntent().getExtras();
        if (b != null) {
            agencySearch = b.getParcelable("AGENCY");
            loginType = b.getString("login_type");
        }
    }

    private void initComponent() {
        findViewById(R.id.btn_continue).setOnClickListener(this);
        editPancard = findViewById(R.id.edit_pancard);
        // Any value other than AGENT, in any letter case, takes the agency wording.
        if (loginType.equalsIgnoreCase("AGENT")) {
            editPancard.setHint("Enter Agent Login Id");
        } else {
            editPancard.setHint("Enter Agency Login Id");
        }
        // AllCaps uppercases the id as it is typed, so the request always carries the uppercase
        // form.
        editPancard.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_continue:
                if (loginType.equalsIgnoreCase("AGENT")) {
                    processAgentForgotPassword();
                } else {
                    processAgencyForgotPassword();
                }
                break;
        }
    }


    /**
     * The agent id is sent under pancard_no; on a true flag the reply's agent_id becomes the
     * login_id extra for the reset screen.
     */
    private void processAgentForgotPassword() {
        if (Utils.isEmpty(editPancard.getText().toString())) {
            showToast("Please Enter Agent Id");
            editPancard.requestFocus();
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("agency_id", agencySearch.agency_id);
            jsonObject.put("pancard_no", editPancard.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OnNetworkResponseListener responseListener = new OnNetworkResponseListener() {
            @Override
            public void onResponseFailed(VolleyError error) {
                showToast(error.getLocalizedMessage());
                hideProgressDialog();
            }

            @Override
            public void onResponseLoaded(String response) {
                hideProgressDialog();
                ForgotPassword forgotPassword = new Gson().fromJson(response, ForgotPassword.class);
                if (forgotPassword.flag) {
                    Intent intent = new Intent(getApplicationContext(), ResetPasswordActivity.class);
                    intent.putExtra("login_id", forgotPassword.agent_id);
                    intent.putExtra("login_type", loginType);
                    // The request code brings the reset outcome back to onActivityResult, which
                    // closes this screen.
                    startActivityForResult(intent, AppConstants.REQ_CODE.REQUEST_RESET_AGENT_PWD);
                }
                // The server message is shown whether the flag is true or false.
                showToast(forgotPassword.message);
            }
        };

        RequestHandler.getInstance(getApplicationContext()).makeNetworkRequest(responseListener, "https://api.sample-host.example/api/Home/agent_forgot_password", Request.Method.POST, jsonObject, null);
        // The dialog is shown right after the request is queued; both callbacks hide it.
        showProgressDialog();
    }


    /**
     * Same flow as the agent path, except that the id is sent as login_id to the agency endpoint
     * and the reply's uid becomes the reset login_id.
     */
    private void processAgencyForgotPassword() {
        if (Utils.isEmpty(editPancard.getText().toString())) {
            showToast("Please Enter Agency Id");
            editPancard.requestFocus();
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("agency_id", agencySearch.agency_id);
            jsonObject.put("login_id", editPancard.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OnNetworkResponseListener responseListener = new OnNetworkResponseListener() {
            @Override
            public void onResponseFailed(VolleyError error) {
                showToast(error.getLocalizedMessage());
                hideProgressDialog();
            }

            @Override
            public void onResponseLoaded(String response) {
                hideProgressDialog();
                ForgotPassword forgotPassword = new Gson().fromJson(response, ForgotPassword.class);
                if (forgotPassword.flag) {
                    Intent intent = new Intent(getApplicationContext(), ResetPasswordActivity.class);
                    intent.putExtra("login_id", forgotPassword.uid);
                    intent.putExtra("login_type", loginType);
                    startActivityForResult(intent, AppConstants.REQ_CODE.REQUEST_RESET_AGENT_PWD);
                }
                showToast(forgotPassword.message);
            }
        };

        RequestHandler.getInstance(getApplicationContext()).makeNetworkRequest(responseListener, "https://api.sample-host.example/api/Home/agency_forgot_password", Request.Method.POST, jsonObject, null);
        showProgressDialog();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The agency reset code is handled alongside the agent one used here; either way the
        // screen finishes, and RESULT_OK reaches its caller only when the reset returned OK.
        if ((requestCode == AppConstants.REQ_CODE.REQUEST_RESET_AGENCY_PWD||requestCode==AppConstants.REQ_CODE.REQUEST_RESET_AGENT_PWD)) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);

            }
            finish();
        }
    }
}
