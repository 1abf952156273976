/*
 * First login step: the user picks Agency or Agent on a two-tab layout and enters an agency code,
 * which is posted for verification. A reply with a true flag is bundled with the typed code and
 * the tab-derived login type and handed to LoginActivity2, and this screen then finishes. A false
 * flag shows the server message instead. Opening the screen also calls Utils.initDeviceId and
 * clears the stored session through MySharedPreference.logout.
 */
package com.lanravik.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.lanravik.app.R;
import com.lanravik.app.listener.OnNetworkResponseListener;
import com.lanravik.app.model.AgencySearch;
import com.lanravik.app.network.RequestHandler;
import com.lanravik.app.utils.MySharedPreference;
import com.lanravik.app.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity1 extends BaseActivity implements View.OnClickListener {

    private EditText editAgency;
    private View btnLogin;
    private TabLayout tabLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_1);
        initComponent();
        Utils.initDeviceId();
        // Runs on every creation, so reaching this screen always starts from a logged-out state.
        MySharedPreference.logout();
    }

    private void initComponent() {
        editAgency = findViewById(R.id.edit_agency_name);
        tabLayout = findViewById(R.id.tab_layout);
        // Tabs are added in order, so position 0 is Agency and 1 is Agent; getLoginType relies on
        // that order.
        TabLayout.Tab tab = tabLayout.newTab();
        View view = LayoutInflater.from(this).inflate(R.layout.tab_custom_view, null);
        TextView textView = view.findViewById(R.id.text_view);
        textView.setText("Agency Login");
        tab.setCustomView(view);
        tabLayout.addTab(tab);
        tab = tabLayout.newTab();
        view = LayoutInflater.from(this).inflate(R.layout.tab_custom_view, null);
        textView = view.findViewById(R.id.text_view);
        textView.setText("Agent Login");
        tab.setCustomView(view);
        tabLayout.addTab(tab);
        editAgency.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        btnLogin = findViewById(R.id.btn_login);
        btnLogin.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                // An empty code stops here with a toast and focus on the field, and no request is
                // sent.
                if (Utils.isEmpty(editAgency.getText().toString())) {
                    showToast("Please Enter Agency Code");
                    editAgency.requestFocus();
                    return;
                }
                checkForAgency(editAgency.getText().toString());
                break;
        }
    }

    private void checkForAgency(String agencyCode) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("agency_code", agencyCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OnNetworkResponseListener responseListener = new OnNetworkResponseListener() {
            @Override
            public void onResponseFailed(VolleyError error) {
                hideProgressDialog();
                showToast(error.getLocalizedMessage());
            }

            @Override
            public void onResponseLoaded(String response) {
                hideProgressDialog();
                AgencySearch agencySearch = new Gson().fromJson(response, AgencySearch.class);
                if (agencySearch.flag) {
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("AGENCY", agencySearch);
                    // The code as typed, already uppercased by the filter, travels as TEMP_CODE
                    // next to the parsed agency.
                    bundle.putString("TEMP_CODE", agencyCode);
                    bundle.putString("login_type", getLoginType());
                    Intent intent = new Intent(getApplicationContext(), LoginActivity2.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    // Finished so that going back from LoginActivity2 does not return to this
                    // step.
                    finish();
                } else {
                    showToast(agencySearch.message);
                }
            }
        };

        RequestHandler.getInstance(getApplicationContext()).makeNetworkRequest(responseListener, "https://api.sample-host.example/api/Home/agency_verify", Request.Method.POST, jsonObject, null);
        // Shown after queuing the request; both callbacks hide it.
        showProgressDialog();
    }

    private String getLoginType() {
        // Any position other than 0, including -1 when no tab is selected, maps to AGENT.
        if (tabLayout.getSelectedTabPosition() == 0) {
            return "AGENCY";
        } else {
            return "AGENT";
        }
    }
}
