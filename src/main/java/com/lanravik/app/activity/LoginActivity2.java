/*
 * Signs in a user against an agency chosen on an earlier screen, using a login id and password.
 * The launching intent supplies the agency, a temporary code and a login type. The login type
 * picks the agent or agency login endpoint. On a positive reply the user record is stored with the
 * agency id, login type and logged-in flag. The device token is then synced and the main screen
 * replaces this one. Otherwise the server's message is shown as a toast.
 */
package com.lanravik.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.lanravik.app.R;
import com.lanravik.app.listener.OnNetworkResponseListener;
import com.lanravik.app.model.AgencySearch;
import com.lanravik.app.model.UserModel;
import com.lanravik.app.network.RequestHandler;
import com.lanravik.app.utils.MySharedPreference;
import com.lanravik.app.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity2 extends BaseActivity implements View.OnClickListener{

    private EditText editPancard, editPassword;
    private AgencySearch agencySearch;
    private String tempCode, loginType;
    private TextView textAgency;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // initArgs reads only the launching intent, so it can run before super.onCreate; it must
        // run before initComponent, which reads all three fields it sets.
        initArgs();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_2);

        initComponent();

        Utils.initDeviceId();

        // Runs on every creation, including recreation after rotation, so whatever logout clears
        // is cleared again each time this screen is built.
        MySharedPreference.logout();
    }

    /**
     * With no extras all three fields stay null, and initComponent then dereferences agencySearch,
     * loginType and tempCode, so callers must pass AGENCY, TEMP_CODE and login_type.
     */
    private void initArgs() {

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            agencySearch = bundle.getParcelable("AGENCY");
            tempCode = bundle.getString("TEMP_CODE");
            loginType = bundle.getString("login_type");
        }
    }

    private void initComponent() {

        editPancard = findViewById(R.id.edit_pancard);
        // The AllCaps filter upper-cases input as it is entered, so typing "abc" leaves "ABC" in
        // the field and in the request.
        editPancard.setFilters(new InputFilter[]{new InputFilter.AllCaps()});

        textAgency = findViewById(R.id.text_agency_name);
        textAgency.setText(agencySearch.agency_name);

        editPassword = findViewById(R.id.edit_password);

        // The match ignores case, so "agent" and "Agent" both count; any other value, such as
        // "AGENCY", gets the agency hint.
        if (loginType.equalsIgnoreCase("AGENT")) {

            editPancard.setHint("Enter Agent Login Id");
        } else {
            editPancard.setHint("Enter Agency Login Id");
        }

        // Fixed account: the login id is prefilled and locked, and it always logs in as an agency;
        // the client holds no password for it, so the user types it like any other.
        if (tempCode.equalsIgnoreCase("ABCDE1234F")) {

            editPancard.setText("ABCDE1234F");
            editPancard.setEnabled(false);

            // Because the field is replaced here, the forgot-password extra and the login type
            // stored after success also carry AGENCY.
            loginType = "AGENCY";
        }

        findViewById(R.id.btn_login).setOnClickListener(this);
        findViewById(R.id.text_forgot_password).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                // Uses the same case-insensitive test as the hint, so the endpoint called always
                // matches the hint shown.
                if (loginType.equalsIgnoreCase("AGENT")) {
                    processAgentLogin();
                } else {
                    processAgencyLogin();
                }
                break;
            case R.id.text_forgot_password:
                Intent intent = new Intent(LoginActivity2.this, ForgotPasswordActivity.class);
                intent.putExtra("AGENCY", agencySearch);
                intent.putExtra("login_type", loginType);
                startActivity(intent);
                break;

        }
    }

    private void processAgentLogin() {

        // The id is checked before the password, so only the first empty field gets the toast and
        // focus, and no request is sent.
        if (Utils.isEmpty(editPancard.getText().toString())) {
            showToast("Please Enter Agent Id");
            editPancard.requestFocus();
            return;
        }
        if (Utils.isEmpty(editPassword.getText().toString())) {
            showToast("Password can't be empty");
            editPassword.requestFocus();
            return;
        }

        // Both login paths send agency_id, device_id and password; the agent path sends the typed
        // id under pancard_no.
        JSONObject param = new JSONObject();
        try {
            param.put("agency_id", agencySearch.agency_id);
            param.put("pancard_no", editPancard.getText().toString());
            param.put("device_id", MySharedPreference.getDeviceIMEI(getApplicationContext()));
            param.put("password", editPassword.getText().toString());
        } catch (JSONException e) {
            // The exception is only logged, and the request is still sent with the fields added
            // before the failing put.
            e.printStackTrace();
        }
        OnNetworkResponseListener networkResponseListener = new OnNetworkResponseListener() {
            @Override
            public void onResponseFailed(VolleyError volleyError) {
                showToast(volleyError.getLocalizedMessage());
                hideProgressDialog();
            }

            @Override
            public void onResponseLoaded(String response) {
                hideProgressDialog();
                // Gson maps the body onto UserModel, so the reply must be a JSON object; flag
                // decides success and message is shown when it is false.
                UserModel model = new Gson().fromJson(response, UserModel.class);
                if (model.flag) {
                    // The stored user detail carries the agency chosen on the earlier screen,
                    // taken from agencySearch rather than from the response.
                    model.agency_id = agencySearch.agency_id;
                    MySharedPreference.setUserDetail(model);
                    MySharedPreference.setLoginType(loginType);
                    MySharedPreference.setUserlogin(true);
                    Utils.syncDeviceToken(LoginActivity2.this);
                    Intent intent = new Intent(getApplicationContext(), Utils.getMain());
                    startActivity(intent);
                    // finish removes this screen, so Back from the main screen does not return to
                    // the login form.
                    finish();
                } else {
                    showToast(model.message);
                }
            }
        };

        RequestHandler.getInstance(getApplicationContext()).makeNetworkRequest(networkResponseListener,
                "https://api.app.example/api/Home/agent_login", Request.Method.POST, param, null);

        // The dialog is shown after the request is queued, and each callback hides it, so the form
        // cannot be resubmitted while the dialog is up.
        showProgressDialog();

    }

    /**
     * Same steps as processAgentLogin, except for its toast text, the login_id key, the
     * agency_login endpoint and the order of two preference writes.
     */
    void processAgencyLogin() {

        if (Utils.isEmpty(editPancard.getText().toString())) {
            showToast("Please Enter Agency Id");
            editPancard.requestFocus();
            return;
        }
        if (Utils.isEmpty(editPassword.getText().toString())) {
            showToast("Password can't be empty");
            editPassword.requestFocus();
            return;
        }

        JSONObject param = new JSONObject();
        try {
            param.put("agency_id", agencySearch.agency_id);
            param.put("login_id", editPancard.getText().toString());
            param.put("device_id", MySharedPreference.getDeviceIMEI(getApplicationContext()));
            param.put("password", editPassword.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OnNetworkResponseListener networkResponseListener = new OnNetworkResponseListener() {
            @Override
            public void onResponseFailed(VolleyError volleyError) {
                showToast(volleyError.getLocalizedMessage());
                hideProgressDialog();
            }

            @Override
            public void onResponseLoaded(String response) {
                hideProgressDialog();
                UserModel model = new Gson().fromJson(response, UserModel.class);
                if (model.flag) {
                    model.agency_id = agencySearch.agency_id;
                    MySharedPreference.setUserDetail(model);
                    MySharedPreference.setUserlogin(true);
                    MySharedPreference.setLoginType(loginType);
                    Utils.syncDeviceToken(LoginActivity2.this);
                    Intent intent = new Intent(getApplicationContext(), Utils.getMain());
                    startActivity(intent);
                    finish();
                } else {
                    showToast(model.message);
                }
            }
        };

        RequestHandler.getInstance(getApplicationContext()).makeNetworkRequest(networkResponseListener,
                "https://api.app.example/api/Home/agency_login", Request.Method.POST, param, null);

        showProgressDialog();

    }
}
