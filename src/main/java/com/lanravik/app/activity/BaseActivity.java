/*
 * Shared base for the app's screens: it provides toolbar title helpers, a single progress dialog,
 * toasts and a web-view launcher. Subclasses whose isLocationSync returns true also get a location
 * flow. In onCreate a Google API client is built and connected, and onStart connects it again after
 * a stop. onConnected then builds the update request and calls checkForLocation, which steps
 * through permission, GPS, network and finally fused location updates, whose fixes are stored and
 * possibly sent. The permission result, the GPS settings dialog result and a provider-change
 * receiver (registered from onResume to onPause) all re-enter checkForLocation. onStart and onStop
 * pair EventBus registration, and onStop also removes location updates.
 */
package com.lanravik.app.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.lanravik.app.R;
import com.lanravik.app.utils.AppConstants;
import com.lanravik.app.utils.MyApplication;
import com.lanravik.app.utils.MyLog;
import com.lanravik.app.utils.MySharedPreference;
import com.lanravik.app.utils.Utils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BaseActivity extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks, LocationListener {
    private static final String TAG_LIFE_CYCLE = "LIFE_CYCLE";
    /**
     * Taken from the runtime class, so log lines from subclasses carry the concrete screen's name
     * rather than BaseActivity.
     */
    public final String TAG = getClass().getSimpleName();
    private ProgressDialog progressDialog;
    public Toolbar toolBar;
    private TextView textTitle, textSubTitle;
    public GoogleApiClient googleApiClient;
    /**
     * Stays null until onConnected builds it; startLocationUpdates is reached only through
     * checkForLocation with a connected client, after that assignment.
     */
    private LocationRequest locationRequest;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the activity,
     * normally the main thread, so posted work runs there.
     */
    public Handler handler = new Handler();

    public static void showWebView(Context context, String url) {
        showWebView(context, url, null);
    }

    /**
     * When Utils.isEmpty reports the url empty, nothing is started; otherwise url and title (title
     * may be null) reach WebBrowserActivity as extras under "url" and "title".
     */
    public static void showWebView(Context context, String url, String title) {
        if (!Utils.isEmpty(url)) {
            Intent intent = new Intent(context, WebBrowserActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("url", url);
            bundle.putString("title", title);
            intent.putExtras(bundle);
            context.startActivity(intent);
        }
    }

    /**
     * Returns false at the first permission in Utils.MY_PERMISSION that is not granted; an empty
     * list yields true.
     */
    public boolean hasAllPermission() {
        for (String permission : Utils.MY_PERMISSION) {
            if (ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED)
                return false;
        }
        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        MyLog.d(TAG_LIFE_CYCLE, getClass().getSimpleName() + " onStart");
        // EventBus rejects a subscriber that is already registered, so the check lets onStart run
        // again after a stop/start cycle without failing.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // onStop disconnects the client, so it connects again here; a client already connecting
        // or connected ignores the call.
        if (googleApiClient != null)
            googleApiClient.connect();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(String message) {

    }

    public void showToast(String s) {
        showToast(s, false);
    }

    /**
     * With isCenter the toast is centred with zero offset; otherwise the default position is kept.
     */
    public void showToast(String msg, boolean isCenter) {
        Toast toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
        if (isCenter) {
            toast.setGravity(Gravity.CENTER, 0, 0);
        }
        toast.show();
    }

    public void showProgressDialog() {
        // Any dialog already showing is dismissed first, so repeated calls leave one dialog on
        // screen and the field refers to the visible one.
        hideProgressDialog();
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("");
        progressDialog.setMessage("Please Wait...");
        // Not cancelable, so only hideProgressDialog removes it and every path that shows it must
        // also hide it.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Does nothing when no dialog is currently showing.
     */
    public void updateProgressDialog(String message) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.setMessage(message);
        }
    }

    public void hideProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyLog.d(TAG_LIFE_CYCLE, getClass().getSimpleName() + " onCreate");
        toolBar = findViewById(R.id.tool_bar);

        if (toolBar != null) {
            // The title views are looked up only inside the toolbar; when no tool_bar is found
            // they stay null.
            textTitle = toolBar.findViewById(R.id.text_title);
            textSubTitle = toolBar.findViewById(R.id.text_sub_title);
        }

        setSupportActionBar(toolBar);
        // Location tracking is opt-in: the base returns false, so only subclasses overriding
        // isLocationSync get a client and the connect, permission and GPS chain.
        if (isLocationSync())
            initGoogleApiClient();

    }

    private void initGoogleApiClient() {
        googleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addApi(LocationServices.API)
                .build();
        // connect returns at once; the flow continues in onConnected once the connection is made.
        googleApiClient.connect();
    }


    public void setTitle(String title) {
        textTitle.setText(title);
    }

    /**
     * A null or empty title hides the subtitle with GONE so it takes no space; a non-empty one
     * makes it visible and sets the text.
     */
    public void setSubTitle(String title) {
        if (title != null && title.length() > 0) {
            if (textSubTitle.getVisibility() != View.VISIBLE)
                textSubTitle.setVisibility(View.VISIBLE);
            textSubTitle.setText(title);
        } else textSubTitle.setVisibility(View.GONE);

    }

    public void setSubTitle(String title, boolean forced) {
        // Only titles longer than 10 characters are applied, e.g. 11 characters shows, 10 does
        // not; setSelected(true) is what a TextView needs for marquee scrolling. Shorter or null
        // titles leave the subtitle as it was.
        if (title != null && title.length() > 10) {
            if (textSubTitle.getVisibility() != View.VISIBLE)
                textSubTitle.setVisibility(View.VISIBLE);
            textSubTitle.setSelected(true);
            textSubTitle.setText(title);
        }

    }

    public void setTitle(String title, boolean mark) {
        textTitle.setText(title);
        // With mark set, a title of 30 or more characters is selected so it can scroll as a
        // marquee; a 35-character title scrolls, a 20-character one does not.
        if (mark && title.length() >= 30) {
            textTitle.setSelected(true);
        }
    }

    private void startLocationUpdates() {
        // Returns quietly unless fine or coarse location is granted; either one is enough. Updates
        // are delivered to onLocationChanged on this activity.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MyLog.d(TAG_LIFE_CYCLE, getClass().getSimpleName() + " onResume");
        // Listens for location provider switches only while the screen is visible; the matching
        // unregister in onPause is required, since unregistering a receiver that is not registered
        // throws.
        IntentFilter filter = new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION);
        filter.addAction(Intent.ACTION_PROVIDER_CHANGED);
        registerReceiver(gpsSwitchStateReceiver, filter);
        // Static flag set true here and false in onPause, so it reflects whether a BaseActivity is
        // between onResume and onPause.
        MyApplication.wasInForeground = true;
    }

    @Override
    protected void onPause() {
        MyLog.d(TAG_LIFE_CYCLE, getClass().getSimpleName() + " onPause");
        unregisterReceiver(gpsSwitchStateReceiver);
        MyApplication.wasInForeground = false;
        super.onPause();

    }

    @Override
    protected void onDestroy() {
        MyLog.d(TAG_LIFE_CYCLE, getClass().getSimpleName() + " onDestroy");
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        MyLog.d(TAG_LIFE_CYCLE, getClass().getSimpleName() + " onStop");
        // Updates are removed before disconnecting, because removeLocationUpdates needs a
        // connected client; a client that never connected is left alone.
        if (googleApiClient != null && googleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
            googleApiClient.disconnect();
        }
        super.onStop();
        // Unregistered after super.onStop, mirroring the registration in onStart.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }


    public void displayLocationSettingsRequest(Context context) {
        // Asks Play services whether high-accuracy settings (10 s interval, 5 s fastest) are
        // currently met; setAlwaysShow asks for the resolution dialog to be offered.
        LocationRequest mLocationRequestHighAccuracy = LocationRequest.create();
        mLocationRequestHighAccuracy.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequestHighAccuracy.setInterval(10000);
        mLocationRequestHighAccuracy.setFastestInterval(5000);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(mLocationRequestHighAccuracy);
        builder.setAlwaysShow(true);


        final PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult result) {
                final Status status = result.getStatus();
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        Log.i(TAG, "All location settings are satisfied.");
                        break;
                    // Opens the system dialog to turn location on; its outcome returns to
                    // onActivityResult under the same request code.
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        Log.i(TAG, "Location settings are not satisfied. Show the user a dialog to upgrade location settings ");
                        try {
                            status.startResolutionForResult(BaseActivity.this, AppConstants.REQ_CODE.REQUEST_CHECK_SETTINGS);
                        } catch (Exception e) {
                            Log.i(TAG, "PendingIntent unable to execute request.");
                        }
                        break;
                    // This status, like any code not listed, only logs, and the chain stops with
                    // no further call.
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        Log.i(TAG, "Location settings are inadequate, and cannot be fixed here. Dialog not created.");
                        break;
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reached after the settings dialog. Declining shows a toast and finishes the screen, so a
        // location-syncing screen does not stay open with location off. Accepting reruns
        // checkForLocation.
        if (requestCode == AppConstants.REQ_CODE.REQUEST_CHECK_SETTINGS) {
            hideProgressDialog();
            if (resultCode != RESULT_OK) {
                showToast("Please Enable Your Location");
                finish();
            } else {
                checkForLocation();
            }
        }
    }

    public boolean isLocationPermission() {
        // Either a fine or a coarse grant counts as permission.
        return ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                ||
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    public void checkForLocation() {
        if (isLocationPermission()) {
            // Ask to turn on GPS only when the client can run the settings check
            if (!isGpsEnable() && googleApiClient != null && googleApiClient.isConnected()) {
                displayLocationSettingsRequest(this);
            } else {
                // Also reached when GPS is off but the client is not connected: only the network
                // check runs, and updates wait until onConnected calls this method again.
                if (!isNetworkConnected())
                    showNoNetwork();
                else if (googleApiClient != null && googleApiClient.isConnected())
                    startLocationUpdates();
            }

        } else {
            // The answer arrives in onRequestPermissionsResult, which continues only if at least
            // one of the two was granted; a denial ends the chain without a message.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, AppConstants.REQ_CODE.PERMISSION_LOCATION);
        }
    }

    /**
     * Not cancelable; the only button, Retry, reruns checkForLocation, so the dialog keeps
     * reappearing until a network is up. The return value is always false.
     */
    public boolean showNoNetwork() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setMessage(getString(R.string.no_internet_connection));
        builder.setNegativeButton("Retry", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                checkForLocation();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
        return false;

    }

    private BroadcastReceiver gpsSwitchStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            // Only a switch that leaves GPS off reruns checkForLocation to bring the settings
            // prompt back; turning GPS on, or an ACTION_PROVIDER_CHANGED broadcast, does nothing
            // here.
            if (LocationManager.PROVIDERS_CHANGED_ACTION.equals(intent.getAction())) {
                LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    checkForLocation();
                }
            }
        }
    };


    private boolean isGpsEnable() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public boolean isNetworkConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        // No active network counts as not connected.
        return activeNetwork != null && activeNetwork.isConnected();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == AppConstants.REQ_CODE.PERMISSION_LOCATION && isLocationPermission())
            checkForLocation();
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        locationRequest = LocationRequest.create();
        // 15 * 60 * 1000 = 900000 ms, a 15-minute interval, with a fastest interval of half that,
        // 450000 ms or 7.5 minutes.
        locationRequest.setInterval(15 * 60 * 1000);
        locationRequest.setFastestInterval(15 * 60 * 1000 / 2);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        checkForLocation();
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onLocationChanged(Location location) {
        MySharedPreference.saveLocation(location);
        // Every fix is stored; Utils.sendLocation runs only while MySharedPreference reports the
        // location as not yet sent.
        if (!MySharedPreference.isLocationSend()) Utils.sendLocation(this);
    }


    /**
     * Package-private hook with default false; a subclass returning true enables the whole
     * location flow from onCreate.
     */
    boolean isLocationSync() {
        return false;
    }

}
