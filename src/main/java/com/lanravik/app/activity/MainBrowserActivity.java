package com.lanravik.app.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lanravik.app.R;
import com.lanravik.app.events.AdminConfirmNotifyRefersh;
import com.lanravik.app.fragment.SliderMenuFragment;
import com.lanravik.app.model.UserModel;
import com.lanravik.app.utils.AppConstants;
import com.lanravik.app.utils.MySharedPreference;
import com.lanravik.app.utils.Utils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Activity that shows the user's search page in a WebView, with a left drawer menu and a bell that
 * replaces the menu icon while admin confirmations are pending.
 */
public class MainBrowserActivity extends BaseActivity implements View.OnClickListener {
    boolean doubleBackToExitPressedOnce = false;
    /**
     * Clears the double-back flag; posted 1000 ms after the first back press so a second press
     * only exits within that window.
     */
    Runnable doublePress = () -> doubleBackToExitPressedOnce = false;
    private WebView webView;
    public DrawerLayout drawerLayout;
    private SliderMenuFragment sliderFragment;
    private View layoutError, layoutLeftBell;
    private TextView textLeftBell;
    private SwipeRefreshLayout pullToRefresh;
    private View progressBar;
    private UserModel userModel;
    private ImageView leftMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so the base class already sees these views when
        // it runs.
        setContentView(R.layout.activity_web_search);
        super.onCreate(savedInstanceState);
        // userModel is read once here and used for the title, marquee and search_url; a later
        // change to the stored user shows up only when the activity is created again.
        userModel = MySharedPreference.getUser();
        setTitle(userModel.agency_name, true);
        setSubTitle(userModel.marquee, true);
        initComponent();
    }

    @Override
    protected void onResume() {
        // Checked before super.onResume so a logged-out session ends the process before the rest
        // of resume runs.
        if (!MySharedPreference.isUserlogin()) {
            logoutUser();
        }
        super.onResume();
        checkLeftMenuIcon();
    }

    /**
     * Swaps the menu icon and the bell based on the stored pending flag; safe to call repeatedly
     * from resume, events and activity results.
     */
    private void checkLeftMenuIcon() {
        if (MySharedPreference.isAdminConfirmNotifPending()) {
            leftMenu.setVisibility(View.GONE);
            layoutLeftBell.setVisibility(View.VISIBLE);
            textLeftBell.setVisibility(View.VISIBLE);
            // Counts above 99 are capped for display, so 150 shows as "99+" and 42 shows as "42".
            if (MySharedPreference.getAdminConfirmNotifPendingCount() > 99) {
                textLeftBell.setText("99+");
            } else {
                textLeftBell.setText("" + MySharedPreference.getAdminConfirmNotifPendingCount());
            }
            layoutLeftBell.setAlpha(1);
            Utils.showAnimation(this, layoutLeftBell);
        } else {
            leftMenu.setVisibility(View.VISIBLE);
            // The running bell animation is cleared first; the alpha and visibility reset is
            // posted so it happens after the cleared animation is torn down.
            layoutLeftBell.clearAnimation();
            handler.post(() -> {
                layoutLeftBell.setAlpha(0);
                layoutLeftBell.setVisibility(View.GONE);
            });
        }
    }

    /**
     * Delivered on the main thread because it touches views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(AdminConfirmNotifyRefersh event) {
        checkLeftMenuIcon();
    }

    private void initComponent() {
        webView = findViewById(R.id.web_view);
        layoutError = findViewById(R.id.layout_error);
        progressBar = findViewById(R.id.progress_bar);
        drawerLayout = findViewById(R.id.drawer_layout);
        leftMenu = findViewById(R.id.img_left_menu);
        layoutLeftBell = findViewById(R.id.layout_left_ball);
        textLeftBell = findViewById(R.id.text_left_bell);
        leftMenu.setVisibility(View.VISIBLE);
        layoutLeftBell.setVisibility(View.GONE);
        leftMenu.setOnClickListener(this);
        layoutLeftBell.setOnClickListener(this);
        // Every drawer open refreshes the slider's notification count.
        drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(@NonNull View drawerView) {
                // sliderFragment is assigned in addSliderFragment, which runs before the drawer
                // can be opened by the user.
                sliderFragment.updateNotificationCount();
            }

            @Override
            public void onDrawerClosed(@NonNull View drawerView) {

            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });

        findViewById(R.id.btn_refersh).setOnClickListener(view -> loadUrl());
        // The back stack is cleared before the slider fragment is added, so only one slider sits
        // in frame_layout.
        popAllFragments();
        addSliderFragment();
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        // Exactly one of webView, progressBar and layoutError is visible after each callback:
        // loading shows the progress bar, an error shows the error layout, and a finished page
        // shows the WebView.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                layoutError.setVisibility(View.GONE);
                view.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);

            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                view.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                layoutError.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // onPageFinished also runs after onReceivedError; the error layout then stays.
                if (layoutError.getVisibility() == View.VISIBLE) return;
                progressBar.setVisibility(View.GONE);
                layoutError.setVisibility(View.GONE);
                view.setVisibility(View.VISIBLE);
            }
        });
        loadUrl();
    }

    void addSliderFragment() {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.frame_layout, sliderFragment = new SliderMenuFragment())
                .commit();
    }

    private void popAllFragments() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // The loop re-reads the count while popBackStack runs asynchronously, so the count does
        // not shrink during the loop and every entry gets a pop request.
        for (int i = 0; i < fragmentManager.getBackStackEntryCount(); ++i) {
            fragmentManager.popBackStack();
        }
    }

    /**
     * Loads search_url only when a network is available; otherwise it shows the error layout,
     * whose refresh button calls this method again.
     */
    public void loadUrl() {
        if (Utils.isNetworkAvailable(this)) {
            webView.loadUrl(userModel.search_url);
            drawerLayout.closeDrawers();
        } else {
            showNoNetwork();
        }
    }

    @Override
    public boolean showNoNetwork() {
        webView.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        layoutError.setVisibility(View.VISIBLE);
        // Always returns false after switching to the error layout.
        return false;
    }

    @Override
    public void onBackPressed() {
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
            return;
        }
        this.doubleBackToExitPressedOnce = true;
        Toast.makeText(this, "Press Again to Exit", Toast.LENGTH_SHORT).show();
        // Any pending reset is dropped before a new one is posted, so the window always runs 1000
        // ms from the latest press.
        handler.removeCallbacks(doublePress);
        handler.postDelayed(doublePress, 1000);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_browser, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_logout: {
                logoutUser();
                return true;
            }
            case R.id.action_refersh: {
                loadUrl();
                // Refresh falls through to the superclass, while logout returns true at once.
                break;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Clears the stored login, then kills the process, so code after a call to this method should
     * not be counted on to run.
     */
    public void logoutUser() {
        MySharedPreference.logout();
        finish();
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(1);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_left_menu:
            case R.id.layout_left_ball: {
                if (MySharedPreference.isAdminConfirmNotifPending()) {
                    // The request code is matched in onActivityResult. Any result, including
                    // cancel, clears the pending flag there.
                    startActivityForResult(new Intent(this, AdminConfirmNotificationActivity.class), AppConstants.REQ_CODE.REQUEST_CODE_ADMIN_NOTIF);
                } else {
                    drawerLayout.openDrawer(Gravity.LEFT);
                }
                break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == AppConstants.REQ_CODE.REQUEST_CODE_ADMIN_NOTIF) {
            // The flag and the count are cleared whatever resultCode is returned.
            MySharedPreference.adminConfirmNotificationPending(false);
            MySharedPreference.setAdminConfirmNotificationPendingCount(0);
            checkLeftMenuIcon();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The request code matches the request made in switchMode; offline mode is only switched
        // on when every permission in Utils.MY_PERMISSION is granted.
        if (requestCode == AppConstants.REQ_CODE.REQUEST_READ_PHONE_STATE) {
            if (hasAllPermission()) {
                MySharedPreference.setMode("offline");
                finish();
                Intent intent = new Intent(this, MainActivity.class);
                intent.putExtra("refersh", true);
                startActivity(intent);
            }
        }
    }

    /**
     * Asks for confirmation before switching to offline mode and restarting MainActivity with the
     * "refersh" extra.
     */
    public void switchMode() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage("Are You Sure Go To Offline Mode");
        alertDialogBuilder.setPositiveButton("YES", (dialog, which) -> {
            // Without the permissions, the switch moves to onRequestPermissionsResult and the
            // dialog is left to close by itself.
            if (!hasAllPermission()) {
                ActivityCompat.requestPermissions(this, Utils.MY_PERMISSION, AppConstants.REQ_CODE.REQUEST_READ_PHONE_STATE);
                return;
            }
            MySharedPreference.setMode("offline");
            finish();
            Intent intent = new Intent(MainBrowserActivity.this, MainActivity.class);
            intent.putExtra("refersh", true);
            startActivity(intent);
            dialog.dismiss();
        });
        alertDialogBuilder.setNegativeButton("NO", (dialog, which) -> dialog.dismiss());
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    @Override
    boolean isLocationSync() {
        return true;
    }
}
