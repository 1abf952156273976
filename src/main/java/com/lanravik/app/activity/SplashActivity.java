/*
 * Routes the app on launch. It first makes sure every permission in Utils.MY_PERMISSION is
 * granted. A logged-in user then has the status check below decide between the main screen, the
 * login screen and a blocking update dialog, while anyone else reaches the login screen after two
 * seconds. Both status checks read the user stored in MySharedPreference and write server values
 * back into it before the main screen opens. Each route starts the next activity first and then
 * calls finishView, which closes the splash half a second later.
 */
package com.lanravik.app.activity;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.lanravik.app.BuildConfig;
import com.lanravik.app.R;
import com.lanravik.app.listener.OnNetworkResponseListener;
import com.lanravik.app.model.UserModel;
import com.lanravik.app.network.RequestHandler;
import com.lanravik.app.utils.AppConstants;
import com.lanravik.app.utils.MySharedPreference;
import com.lanravik.app.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        Utils.initDeviceId();

        // Nothing is routed until every permission is granted; the result comes back in
        // onRequestPermissionsResult under the same request code.
        if (!hasAllPermission()) {
            ActivityCompat.requestPermissions(this, Utils.MY_PERMISSION, AppConstants.REQ_CODE.REQUEST_READ_PHONE_STATE);
        } else if (MySharedPreference.isUserlogin()) {
            Utils.syncDeviceToken(this);
            checkStatus();
        } else {
            // Not logged in: the splash stays up for 2000 ms and then opens the login screen.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startActivity(new Intent(getApplicationContext(), Utils.getLogin()));
                    finishView();
                }
            }, 2000);
        }
    }

    /**
     * Empty on purpose, so back does nothing and cannot close the splash while routing is pending.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the code passed to requestPermissions in onCreate is handled.
        if (requestCode == AppConstants.REQ_CODE.REQUEST_READ_PHONE_STATE) {
            // Permissions are checked again as a whole rather than read from grantResults; if any
            // one is still missing, the app shows a toast and closes.
            if (!hasAllPermission()) {
                showToast("Please Allow Permission To Use This Application.");
                finish();
            } else if (MySharedPreference.isUserlogin()) {
                Utils.syncDeviceToken(this);
                checkStatus();
            } else {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startActivity(new Intent(getApplicationContext(), Utils.getLogin()));
                        finishView();
                    }
                }, 2000);
            }
        }
    }

    /**
     * The login type is compared without regard to case, so "agent" and "Agent" both take the
     * agent check; every other value takes the agency check.
     */
    private void checkStatus() {
        if (MySharedPreference.getLoginType().equalsIgnoreCase("AGENT")) {
            checkAgentStatus();
        } else {
            checkAgencyStatus();
        }
    }


    /**
     * Posts the stored agent_id and agency_id with the device id. A JSONException is only printed,
     * so the request still goes out with whatever fields were put.
     */
    private void checkAgentStatus() {
        UserModel model = MySharedPreference.getUser();

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("agent_id", model.agent_id);
            jsonObject.put("agency_id", model.agency_id);

            jsonObject.put("device_id", MySharedPreference.getDeviceIMEI(getApplicationContext()));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestHandler.getInstance(getApplicationContext()).makeNetworkRequest(new OnNetworkResponseListener() {
            @Override
            public void onResponseFailed(VolleyError error) {
                // A network failure still opens the main screen with the cached user; it does not
                // log the user out.
                showMainPage();
                finishView();
            }

            @Override
            public void onResponseLoaded(String response) {

                try {
                    JSONObject jsonObject = new JSONObject(response);

                    // The opt* getters fall back to false, "" and 0 when a key is absent.
                    // getString throws if "marquee" is missing, and that lands in the catch below,
                    // which opens the main screen.
                    boolean loginFlag = jsonObject.optBoolean("flag");
                    String file_path = jsonObject.optString("file_path");
                    String search_url = jsonObject.optString("search_url");
                    int app_version = jsonObject.optInt("app_version");
                    String marquee = jsonObject.getString("marquee");

                    // Example: a build with version code 12 and a reply with app_version 13 shows
                    // the dialog and returns without finishView, so the splash stays open behind
                    // it. A missing app_version reads as 0 and never triggers this.
                    if (BuildConfig.VERSION_CODE < app_version) {
                        showAppUpdateAlert(jsonObject.optString("app_message"));
                        return;
                    }

                    // A true flag refreshes the cached user's search_url, file_path and marquee
                    // before the main screen opens. A false or absent flag logs the user out and
                    // sends them to login.
                    if (loginFlag) {
                        UserModel userModel = MySharedPreference.getUser();
                        userModel.search_url = search_url;
                        userModel.file_path = file_path;
                        userModel.marquee = marquee;
                        MySharedPreference.setUserDetail(userModel);
                        showMainPage();

                    } else {
                        MySharedPreference.logout();
                        startActivity(new Intent(getApplicationContext(), Utils.getLogin()));
                    }
                    finishView();

                } catch (Exception e) {
                    showMainPage();
                    finishView();
                }
            }
        }, "https://api.app-service.example/api/Home/check_status", Request.Method.POST, jsonObject, null);

    }

    /**
     * Agency variant: it posts only uid and device_id, and the reply carries data_search_id
     * instead of file_path and marquee.
     */
    private void checkAgencyStatus() {
        UserModel model = MySharedPreference.getUser();

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("uid", model.uid);
            jsonObject.put("device_id", MySharedPreference.getDeviceIMEI(getApplicationContext()));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestHandler.getInstance(getApplicationContext()).makeNetworkRequest(new OnNetworkResponseListener() {
            @Override
            public void onResponseFailed(VolleyError error) {
                showMainPage();
                finishView();
            }

            @Override
            public void onResponseLoaded(String response) {

                try {
                    JSONObject jsonObject = new JSONObject(response);

                    boolean loginFlag = jsonObject.optBoolean("flag");
                    int app_version = jsonObject.optInt("app_version");
                    int dataSearchId = jsonObject.optInt("data_search_id");
                    String search_url = jsonObject.optString("search_url");

                    if (BuildConfig.VERSION_CODE < app_version) {
                        showAppUpdateAlert(jsonObject.optString("app_message"));
                        return;
                    }

                    if (loginFlag) {
                        UserModel userModel = MySharedPreference.getUser();
                        userModel.data_search_id = dataSearchId;

                        // optString returns "" rather than null when the key is absent, so an
                        // empty or missing search_url keeps the stored one.
                        if (search_url != null && search_url.length() > 0) {
                            userModel.search_url = search_url;
                        }

                        MySharedPreference.setUserDetail(userModel);
                        showMainPage();

                    } else {
                        MySharedPreference.logout();
                        startActivity(new Intent(getApplicationContext(), Utils.getLogin()));
                    }
                    finishView();

                } catch (Exception e) {
                    showMainPage();
                    finishView();
                }
            }
        }, "https://api.app-service.example/api/Home/agency_status", Request.Method.POST, jsonObject, null);

    }


    /**
     * Only agents get the "marquee" extra; "refersh" is always true. Nothing is finished here, so
     * callers follow with finishView.
     */
    private void showMainPage() {
        Intent intent = new Intent(getApplicationContext(), Utils.getMain());

        if (MySharedPreference.getLoginType().equalsIgnoreCase("AGENT")) {
            intent.putExtra("marquee", true);
        }
        intent.putExtra("refersh", true);
        startActivity(intent);
    }


    /**
     * The dialog is skipped if the activity is already finishing. Because it cannot be cancelled,
     * the Update button is the only way out.
     */
    private void showAppUpdateAlert(final String message) {

        if (!isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(SplashActivity.this);
            builder.setTitle("New Update Available!");
            builder.setCancelable(false);

            if (message != null && message.length() > 0) {
                builder.setMessage(message);
            } else {
                builder.setMessage("Please update your app to continue.");
            }

            builder.setNegativeButton("Update", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    final String appPackageName = getPackageName();
                    try {
                        // Opens the store app through a market: URI. If no activity handles it,
                        // the web store page opens instead, and the splash then finishes either
                        // way.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                    } catch (ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                    }
                    finish();
                }
            });

            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }


    /**
     * The 500 ms delay lets the activity just started come up before the splash goes away.
     */
    void finishView() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 500);
    }
}
