/*
 * Shows one vehicle passed in the "data" extra, lets the user mark it as loaded or empty, and
 * submits that as a confirmation. When it opens, it posts the vehicle number to a search endpoint
 * and ignores the reply. It also refreshes a JSON list of contact numbers kept in
 * MySharedPreference, and the call button dials a random entry from that list. Until the refresh
 * finishes, that list is whatever an earlier run stored.
 */
package com.lanravik.app.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.lanravik.app.R;
import com.lanravik.app.listener.OnNetworkResponseListener;
import com.lanravik.app.model.VehicleModelNew;
import com.lanravik.app.network.RequestHandler;
import com.lanravik.app.utils.MySharedPreference;

import java.util.Arrays;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VehicleDetailActivity extends BaseActivity implements View.OnClickListener {

    private Spinner spinner;
    private EditText edit_load_type;
    private View text_load_details;
    private VehicleModelNew modelNew;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_view);
        super.onCreate(savedInstanceState);
        setTitle("Vehicle Information");

        TextView lbl_vehicle_no = findViewById(R.id.lbl_vehicle_no1);
        TextView lbl_vehicle_model = findViewById(R.id.lbl_vehicle_model);
        TextView lbl_customer_name = findViewById(R.id.lbl_customer_name);
        TextView lbl_chassi_no = findViewById(R.id.lbl_chassi_no);

        edit_load_type = findViewById(R.id.edit_load_type);
        text_load_details = findViewById(R.id.text_load_details);

        findViewById(R.id.btn_back).setOnClickListener(view -> finish());
        findViewById(R.id.btn_call).setOnClickListener(this);
        findViewById(R.id.btn_confirm).setOnClickListener(this);

        spinner = findViewById(R.id.spinner_load);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {

                // Position 1 is "Load", which needs the detail field; positions 0 (blank) and 2
                // ("Empty") hide it.
                if (position == 1) {
                    edit_load_type.setVisibility(View.VISIBLE);
                    text_load_details.setVisibility(View.VISIBLE);
                } else {
                    edit_load_type.setVisibility(View.GONE);
                    text_load_details.setVisibility(View.GONE);
                }
                spinner.setBackgroundResource(R.drawable.editor_state_focused);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // Index 0 is blank, so the spinner starts with no load type shown.
        String[] loadType = new String[]{"", "Load", "Empty"};
        ArrayAdapter adapter = new ArrayAdapter(this, R.layout.load_type_spinner_item, Arrays.asList(loadType));
        adapter.setDropDownViewResource(R.layout.load_type_spinner_item);
        spinner.setAdapter(adapter);
        spinner.setSelection(0);

        // The extras must hold a VehicleModelNew under "data"; with no extras at all, getExtras
        // returns null and this line throws.
        modelNew = getIntent().getExtras().getParcelable("data");
        lbl_vehicle_no.setText(modelNew.vn);
        lbl_chassi_no.setText(modelNew.vc);
        lbl_customer_name.setText(modelNew.cn);
        lbl_vehicle_model.setText(modelNew.vm);

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("vehicle_no", modelNew.vn);
            jsonObject.put("agent_id", MySharedPreference.getUser().agent_id);
            jsonObject.put("agency_id", MySharedPreference.getUser().agency_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Both callbacks are empty: the reply to this request is never used.
        RequestHandler.getInstance(this).makeNetworkRequest(new OnNetworkResponseListener() {
            @Override
            public void onResponseFailed(VolleyError error) {
            }

            @Override
            public void onResponseLoaded(String response) {
            }
        }, "https://api.app-service.example/api/Home/offline_search_vehicle", Request.Method.POST, jsonObject, null);

        fetchContactNo();
    }

    /**
     * Conected to webservice for get contact nos.
     */
    void fetchContactNo() {
        // Posts with no body. The raw reply is stored only if it parses as a non-empty JSON array,
        // so an empty array, a parse error or a failure keeps the previously stored list.
        RequestHandler.getInstance(getApplicationContext()).makeNetworkRequest(new OnNetworkResponseListener() {
            @Override
            public void onResponseFailed(VolleyError error) {
            }

            @Override
            public void onResponseLoaded(String response) {
                try {
                    JSONArray array = new JSONArray(response);
                    if (array.length() > 0) {
                        MySharedPreference.setContactNos(response);
                    }
                } catch (Exception e) {
                }
            }
        }, "https://api.app-service.example/api/Home/confirmation_no", Request.Method.POST, null, null);
    }

    /**
     * Conected to webservice for save your confirmation.
     */
    void confirmSave() {
        // The progress dialog is hidden in both callbacks; on failure the screen stays open so the
        // user can submit again.
        showProgressDialog();
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("agency_id", MySharedPreference.getUser().agency_id);
            jsonObject.put("agent_id", MySharedPreference.getUser().agent_id);
            jsonObject.put("vehicle_no", modelNew.vn);
            // Any position other than 1, including the blank one, is sent as "Empty". load_details
            // is always sent, even while its field is hidden.
            jsonObject.put("load", spinner.getSelectedItemPosition() == 1 ? "Load" : "Empty");
            jsonObject.put("load_details", edit_load_type.getText().toString());

        } catch (Exception e) {
        }

        RequestHandler.getInstance(getApplicationContext()).makeNetworkRequest(new OnNetworkResponseListener() {
            @Override
            public void onResponseFailed(VolleyError error) {
                hideProgressDialog();
            }

            @Override
            public void onResponseLoaded(String response) {
                hideProgressDialog();
                showToast("Your Confirmation Request Has Been Submitted Successfully", true);
                finish();
            }
        }, "https://api.app-service.example/api/Home/confirm_save", Request.Method.POST, jsonObject, null);
    }


    /**
     * Picks one entry at random; with three stored entries nextInt(3) yields 0, 1 or 2.
     * ACTION_DIAL only fills in the dialer and does not place the call. An entry without "phone"
     * throws, is caught, and nothing opens.
     */
    private void showPhoneList() {
        try {
            JSONArray array = new JSONArray(MySharedPreference.getContactNos());
            if (array.length() > 0) {

                String number = array.getJSONObject(new Random().nextInt(array.length())).getString("phone");
                number = "tel:" + number;

                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse(number));
                startActivity(intent);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {

        if (view.getId() == R.id.btn_call) {
            showPhoneList();

        } else if (view.getId() == R.id.btn_confirm) {
            // "Load" needs non-blank details, so text of only spaces is rejected after trim.
            if (spinner.getSelectedItemPosition() == 1 && edit_load_type.getText().toString().trim().length() == 0) {
                showToast("Please Enter Load Details");
                edit_load_type.requestFocus();
            } else {
                confirmSave();
            }
        }
    }
}
