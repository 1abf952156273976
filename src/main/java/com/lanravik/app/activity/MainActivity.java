/*
 * Runs the offline vehicle search screen: two input fields feed a background query against the
 * local DatabaseHelper store, and matches fill a two-column RecyclerView. A network callback
 * starts the first data download, which downloads a zip, unpacks it, wipes and re-imports the
 * vehicle table, and bumps the stored sync count. Later refreshes run only after a confirm dialog
 * or the update button. EventBus events, delivered only between onStart and onStop, update the
 * notification bell, the update snack bar and the progress runnable. Most UI work that starts on
 * other threads is posted through the inherited handler.
 */
package com.lanravik.app.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanravik.app.DatabaseHelper;
import com.lanravik.app.MyAdapter;
import com.lanravik.app.R;
import com.lanravik.app.alerts.NotificationDatabaseHelper;
import com.lanravik.app.events.AlertRefersh;
import com.lanravik.app.events.LoadingCompleteEvent;
import com.lanravik.app.events.UpdateAvailable;
import com.lanravik.app.fragment.SliderMenuFragment;
import com.lanravik.app.model.UserModel;
import com.lanravik.app.model.VehicleModelNew;
import com.lanravik.app.utils.AppConstants;
import com.lanravik.app.utils.MyLog;
import com.lanravik.app.utils.MySharedPreference;
import com.lanravik.app.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Letter part of the vehicle number; its text also filters the rows returned by a search.
     */
    EditText txt_alpha;
    /**
     * Digit part of the vehicle number; typing more than three characters here starts a search.
     */
    EditText txt_number;
    private TextView textWarning;
    private ImageView leftMenu;
    private View leftBell;
    private ArrayList<VehicleModelNew> vehicleModels = new ArrayList<>();
    private TextView textMarquee;
    private UserModel userModel;
    private RecyclerView recyclerView;
    private MyAdapter adapter;
    private View layoutError;
    private ProgressBar progressBar;
    private TextView textNoResultFound;

    public DrawerLayout drawerLayout;


    MyProgressRunnable runnable = new MyProgressRunnable();
    private SliderMenuFragment sliderFragment;

    /**
     * Set by the first back press and cleared again by doublePress one second later; a second
     * press while it is true exits.
     */
    boolean doubleBackToExitPressedOnce = false;
    Runnable doublePress = new Runnable() {
        @Override
        public void run() {
            doubleBackToExitPressedOnce = false;
        }
    };
    private View layoutSnackBar, btnUpdateNow;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The content view is set before super.onCreate runs, so the views already exist when the
        // base class initialises.
        setContentView(R.layout.activity_main);
        super.onCreate(savedInstanceState);
        userModel = MySharedPreference.getUser();
        // The title and subtitle come from the stored user, so a user must already be saved in
        // MySharedPreference before this screen opens.
        setTitle(userModel.agency_name, true);
        setSubTitle(userModel.marquee, true);
        txt_number = findViewById(R.id.txt_number);
        txt_alpha = findViewById(R.id.txt_alpha);
        textWarning = findViewById(R.id.text_warning);
        leftMenu = findViewById(R.id.img_left_menu);
        leftBell = findViewById(R.id.layout_left_ball);
        leftMenu.setVisibility(View.VISIBLE);
        leftBell.setVisibility(View.GONE);

        leftMenu.setOnClickListener(this);
        leftBell.setOnClickListener(this);

        drawerLayout = findViewById(R.id.drawer_layout);
        drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(View drawerView) {
                // Refreshes the slider's notification count each time the drawer opens;
                // sliderFragment is assigned in addSliderFragment during onCreate.
                sliderFragment.updateNotificationCount();
            }

            @Override
            public void onDrawerClosed(View drawerView) {

            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });

        progressBar = findViewById(R.id.progress_bar);
        txt_number.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The search only starts once the field holds at least four characters. Any queued
                // search is removed before posting, so fast typing leaves only one pending search.
                if (s.length() > 3) {
                    MyLog.d("OFFLINE", "Searching for " + s);
                    handler.removeCallbacks(searchRunnable);
                    handler.post(searchRunnable);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        txt_alpha.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 3) {
                    handler.removeCallbacks(searchRunnable);
                    handler.post(searchRunnable);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // With no completed sync there is no local data yet, so the keyboard is hidden instead of
        // the fields being enabled.
        if (MySharedPreference.syncCount() > 0) {
            txt_alpha.setEnabled(true);
            txt_number.setEnabled(true);
        } else {
            hideKeyBoard();
        }
        txt_number.requestFocus();
        recyclerView = findViewById(R.id.recycler_view);
        layoutError = findViewById(R.id.layout_error);
        findViewById(R.id.btn_refersh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The retry button just re-checks connectivity and hides the error panel if the
                // network is back.
                showNoNetwork();
            }
        });
        layoutSnackBar = findViewById(R.id.layout_snack_bar);
        btnUpdateNow = findViewById(R.id.btn_update_now);
        btnUpdateNow.setOnClickListener(this);
        findViewById(R.id.btn_voice_search).setOnClickListener(v -> showSpeechToText());

        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        vehicleModels = new ArrayList<>();
        adapter = new MyAdapter(vehicleModels, getApplicationContext());
        recyclerView.setAdapter(adapter);
        textMarquee = findViewById(R.id.text_marquee);
        // Clears any leftover back stack before adding the slider menu fragment, so the menu is
        // not stacked on top of an older copy.
        popAllFragments();
        addSliderFragment();

        initNetworkListener();
        // The update flag is persisted, so the update snack bar comes back on every launch until a
        // sync succeeds and clears the flag.
        if (MySharedPreference.isUpdateAvailable()) {
            layoutSnackBar.setVisibility(View.VISIBLE);
            Utils.showAnimation(getApplicationContext(), btnUpdateNow);
        }
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            // The refresh request is read once and then written back as false into the activity's
            // intent, so a later read of getIntent does not ask to update again.
            if (bundle != null && bundle.containsKey("refersh")) {
                refresh = bundle.getBoolean("refersh", false);
                bundle.putBoolean("refersh", false);
                intent.putExtras(bundle);
                setIntent(intent);
            }
        }

        // Opens a new DatabaseHelper only to log the current row count.
        MyLog.d("DATA-BASE-COUNT", "Count : " + new DatabaseHelper(getApplicationContext()).getCount());
    }

    @Override
    public boolean showNoNetwork() {
        if (Utils.isNetworkAvailable(this)) {
            layoutError.setVisibility(View.GONE);
            return true;
        } else {
            vehicleModels.clear();
            adapter.notifyDataSetChanged();
            layoutError.setVisibility(View.VISIBLE);
            return false;
        }
    }


    /**
     * The callback and manager are kept so onDestroy can unregister the same callback that
     * initNetworkListener registered.
     */
    private ConnectivityManager.NetworkCallback networkCallBack;
    private ConnectivityManager connectivityManager;
    private AlertDialog alert;
    /**
     * Set from the launch intent's refersh extra; it asks the user to re-sync once when a network
     * becomes available.
     */
    private boolean refresh;

    private void initNetworkListener() {
        // NetworkRequest and NetworkCallback need API 21, so on older devices no listener is
        // registered and no automatic first sync happens.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            NetworkRequest request = new NetworkRequest.Builder().addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR).addTransportType(NetworkCapabilities.TRANSPORT_WIFI).build();
            connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            networkCallBack = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(@NonNull Network network) {
                    super.onAvailable(network);
                    // Bails out early when isNetworkConnected reports false even though a network
                    // was announced, so no sync starts on a network that cannot be used yet.
                    if (!isNetworkConnected()) {
                        return;
                    }
                    // The work is run through handler rather than directly inside the connectivity
                    // callback, because it shows dialogs and starts an AsyncTask.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (alert != null && alert.isShowing())
                                alert.dismiss();
                            // A sync count of zero means no data has ever been imported, so the
                            // download starts with no prompt. Otherwise the user is asked only
                            // when a refresh was requested, and the flag is cleared first so a
                            // later network change does not ask again.
                            if (MySharedPreference.syncCount() == 0) {
                                new SyncZipFile().execute((Void) null);
                            } else {
                                if (refresh) {
                                    refresh = false;
                                    final AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                                    builder.setMessage("Do You Want To Update DataBase").setCancelable(false);
                                    builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            refreshDB();
                                        }
                                    });
                                    builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                                    builder.create().show();
                                }
                            }
                        }
                    });
                }

                @Override
                public void onLost(@NonNull Network network) {
                    super.onLost(network);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Losing the network clears the results and shows the error panel
                            // through showNoNetwork.
                            showNoNetwork();
                        }
                    });
                }
            };
            connectivityManager.registerNetworkCallback(request, networkCallBack);
        }
    }

    /**
     * Starts a full re-download and re-import of the vehicle data, the same work as the update
     * button.
     */
    public void refreshDB() {
        new SyncZipFile().execute((Void) null);
    }

    /**
     * After the user confirms, stores online mode, closes this screen and opens
     * MainBrowserActivity with the marquee extra set.
     */
    public void switchMode() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        builder.setMessage("Are You Sure Go To Online Mode");
        builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                MySharedPreference.setMode("online");
                finish();
                Intent intent = new Intent(MainActivity.this, MainBrowserActivity.class);
                intent.putExtra("marquee", true);
                startActivity(intent);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Shows either the menu icon or the animated bell, depending on the unread notification count
     * for the current agent. Before hiding, the bell is made transparent, and the GONE is posted
     * so it happens after the current layout pass.
     */
    private void checkLeftMenuIcon() {
        int unReadCount = NotificationDatabaseHelper.getInstance(this).getUnreadCount(MySharedPreference.getUser().agent_id);
        if (unReadCount > 0) {
            leftMenu.setVisibility(View.GONE);
            leftBell.setVisibility(View.VISIBLE);
            leftBell.setAlpha(1);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Utils.showAnimation(getApplicationContext(), leftBell);
                }
            });
        } else {
            leftMenu.setVisibility(View.VISIBLE);
            leftBell.setAlpha(0);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    leftBell.setVisibility(View.GONE);
                }
            });
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(AlertRefersh event) {
        checkLeftMenuIcon();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Both left icons share one action: with unread notifications they open the notification
        // screen, otherwise they open the drawer. The count is read again here, so the result does
        // not depend on which icon is visible.
        if (id == R.id.img_left_menu || id == R.id.layout_left_ball) {
            int unReadCount = NotificationDatabaseHelper.getInstance(this).getUnreadCount(MySharedPreference.getUser().agent_id);
            if (unReadCount > 0)
                startActivity(new Intent(this, MyNotification.class));
            else
                drawerLayout.openDrawer(Gravity.LEFT);
        } else if (id == R.id.btn_update_now) {
            new SyncZipFile().execute((Void) null);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Mirrors initNetworkListener: the callback exists only on API 21 and above, and both
        // references are null otherwise.
        if (networkCallBack != null && connectivityManager != null)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) connectivityManager.unregisterNetworkCallback(networkCallBack);
    }


    /**
     * Adds the slider menu into frame_layout and keeps the reference, so the drawer listener can
     * refresh its notification count.
     */
    void addSliderFragment() {
        final FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.frame_layout, sliderFragment = new SliderMenuFragment());
        fragmentTransaction.commit();
    }

    private void popAllFragments() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // popBackStack is asynchronous, so the entry count stays fixed during the loop and one pop
        // request is queued per entry.
        for (int i = 0; i < fragmentManager.getBackStackEntryCount(); i++) {
            fragmentManager.popBackStack();
        }
    }


    private void showKeyBoard(EditText edittext) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(edittext, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Hides the keyboard for both fields, since either one may hold focus.
     */
    private void hideKeyBoard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(txt_number.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(txt_alpha.getWindowToken(), 0);
    }

    @Override
    public void onBackPressed() {
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
            return;
        }
        this.doubleBackToExitPressedOnce = true;
        Toast.makeText(this, "Press Again to Exit", Toast.LENGTH_SHORT).show();
        // The reset is re-armed on each first press. Example: press at 0 ms shows the toast, and a
        // press at 600 ms exits; a press at 1200 ms only shows the toast again.
        handler.removeCallbacks(doublePress);
        handler.postDelayed(doublePress, 1000);

    }


    /**
     * Enables both inputs along with the indeterminate bar, so the user can search while the bar
     * spins.
     */
    void showProgressBar() {
        progressBar.setVisibility(View.VISIBLE);
        txt_alpha.setEnabled(true);
        txt_number.setEnabled(true);
        progressBar.setIndeterminate(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_count) {
            // Shows the vehicle row count and then falls through to the superclass instead of
            // returning true.
            showToast(DatabaseHelper.getVehicleCount(this) + "Total Results");
        } else if (id == R.id.action_logout) {
            logoutUser();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Clears the stored session, closes this screen and opens whatever login activity
     * Utils.getLogin returns.
     */
    public void logoutUser() {
        MySharedPreference.logout();
        finish();
        startActivity(new Intent(getApplicationContext(), Utils.getLogin()));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resets the progress runnable to not running and queues it again on every resume; any
        // earlier post is removed first so only one is pending.
        handler.removeCallbacks(runnable);
        runnable.isRunning = false;
        handler.post(runnable);
        checkLeftMenuIcon();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registers only while the screen is started; the isRegistered check avoids EventBus
        // failing on a second register of the same subscriber.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }


    /**
     * Replaces any pending progress run and queues a new one carrying the loading state from the
     * event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LoadingCompleteEvent event) {
        handler.removeCallbacks(runnable);
        runnable.isRunning = event.isLoading;
        handler.post(runnable);
    }

    /**
     * Only shows the update snack bar; hiding it happens only after a sync succeeds.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(UpdateAvailable event) {
        if (event.update)
            layoutSnackBar.setVisibility(View.VISIBLE);
    }

    /**
     * The search task in flight, kept so cancelSearch can cancel it when a newer search starts.
     */
    private AsyncTask<Void, Void, Void> asyncTask;


    class MyProgressRunnable implements Runnable {
        public boolean isRunning;

        @Override
        public void run() {
        }
    }


    /**
     * Reads both fields and runs a search when either holds more than three characters, which
     * matches the text watchers' threshold.
     */
    class MyRunnable implements Runnable {

        @Override
        public void run() {
            String alpha = txt_alpha.getText().toString();
            String number = txt_number.getText().toString();
            if (alpha.length() > 3 || number.length() > 3)
                search(alpha, number);
        }
    }

    /**
     * One shared instance, so removeCallbacks in the watchers and in cancelSearch can drop a
     * pending search.
     */
    private final MyRunnable searchRunnable = new MyRunnable();


    /**
     * Cancels the previous search task and drops a queued search, so a slow older query cannot
     * overwrite newer results. Cancelling with true interrupts the worker, and the cursor loop
     * also checks isCancelled.
     */
    void cancelSearch() {
        if (asyncTask != null)
            asyncTask.cancel(true);
        adapter.notifyDataSetChanged();
        if (asyncTask != null)
            handler.removeCallbacks(searchRunnable);
        textWarning.setText("");
    }

    /**
     * Queries the local database on the shared thread pool and replaces the grid contents with the
     * matches on the main thread. alphaNumer is the letter part and number is the digit part.
     */
    public void search(final String alphaNumer, final String number) {
        MyLog.d("OFFLINE", "Search Enter");
        cancelSearch();
        asyncTask = new AsyncTask<Void, Void, Void>() {
            private DatabaseHelper databaseHelper;
            final ArrayList<VehicleModelNew> searchedModels = new ArrayList<>();

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                try {
                    // A failure to open the database leaves databaseHelper null; doInBackground
                    // then returns at once and onPostExecute shows the try-later message instead
                    // of no results.
                    databaseHelper = new DatabaseHelper(getApplicationContext());
                } catch (Exception ig) {
                }
            }

            @Override
            protected Void doInBackground(Void... params) {
                MyLog.d("OFFLINE", "Search Start");
                if (databaseHelper == null) return null;
                Cursor cursor = null;
                // Picks the query by which parts are long enough: letters over one character plus
                // digits over three use both, otherwise whichever qualifies. Example: alpha "MH12"
                // and number "" query by letters only; alpha "M" and number "4521" query by digits
                // only.
                if (alphaNumer.length() > 1 && number.length() > 3) {
                    cursor = databaseHelper.Show_Data(alphaNumer, number);
                } else if (alphaNumer.length() > 1) {
                    cursor = databaseHelper.Show_Data(alphaNumer);
                } else if (number.length() > 3) {
                    cursor = databaseHelper.Show_Data(number);
                }
                while (cursor.moveToNext() && !isCancelled()) {
                    final VehicleModelNew vehicleModelNew = new VehicleModelNew(cursor);
                    // Keeps a row only if its vn contains the searched text of both fields,
                    // ignoring case. An empty field matches every row, because contains with an
                    // empty string is always true.
                    if (vehicleModelNew.vn.toUpperCase().contains(alphaNumer.toUpperCase()) && vehicleModelNew.vn.toUpperCase().contains(number.toUpperCase())) {
                        searchedModels.add(vehicleModelNew);
                    }
                }
                cursor.close();
                MyLog.d("OFFLINE", "Search Stop");
                return null;
            }


            @Override
            protected void onPostExecute(Void aVoid) {
                // Replaces the shared list in place so the adapter sees the new rows.
                vehicleModels.clear();
                vehicleModels.addAll(searchedModels);
                adapter.notifyDataSetChanged();
                MyLog.d("OFFLINE", "Search Displayed");
                // An empty result shows "No Result Found" when the database opened, and a
                // try-later message when it did not.
                if (adapter.getItemCount() <= 0) {
                    if (databaseHelper != null) {
                        textWarning.setText("No Result Found");
                    } else {
                        textWarning.setText("Please try after some time.");
                    }
                }
                super.onPostExecute(aVoid);
                checkForLocation();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    boolean isLocationSync() {
        return true;
    }

    private int getProgress() {
        return 50;
    }

    /**
     * Downloads the vehicle zip named in the user's file_path, unpacks it, wipes the vehicle table
     * and imports the unpacked CSV. A progress dialog stays up from onPreExecute to onPostExecute,
     * and each stage is shown through publishProgress.
     */
    class SyncZipFile extends AsyncTask<Void, String, Void> {
        @Override
        protected void onPreExecute() {
            showProgressDialog();
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(final String... values) {
            super.onProgressUpdate(values);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Shows the stage name followed by an ellipsis, such as "Downloading...".
                    updateProgressDialog(values[0] + "...");
                }
            });
        }

        @Override
        protected Void doInBackground(Void... voids) {
            /**
             * Creating folder for file purpose
             */
            MyLog.d("OFFLINE", "Before Downloading");
            // Work folder is filesDir/fieldagent/vehicle; mkdirs returns false when it already
            // exists, so existence is checked as well.
            final File file = new File(getFilesDir(), "/fieldagent/vehicle");
            /**
             * Creating folder if already not present
             */
            boolean init = file.mkdirs();
            if (file.exists() || init) {
                MyLog.d("OFFLINE", "Init Success");
                /**
                 * Used to notify UI to change progress bar content
                 */
                publishProgress("Downloading");
                String filePath = userModel.file_path;
                // The saved file name is everything after the last slash in file_path. Example:
                // ".../data/vehicles.zip" gives "vehicles.zip", and a path with no slash keeps the
                // whole string.
                String fileName = filePath.substring(userModel.file_path.lastIndexOf('/') + 1);
                /**
                 * Downloading the zip file
                 */
                File zipFile = Utils.downloadZipFile(userModel.file_path, file.getPath() + "/" + fileName);
                /**
                 * Triggering Unzipping functionality if file is not null
                 */
                if (zipFile != null) {
                    MyLog.d("OFFLINE", "Download Success");
                    publishProgress("Unzipping");
                    /**
                     * Unzipping the downloaded file
                     */
                    String csvPath = Utils.unpackZip(zipFile);

                    /**
                     * Clearing old one
                     */
                    if (csvPath != null && csvPath.length() > 0) {
                        MyLog.d("OFFLINE", "Unzip Success");
                        publishProgress("Cleaning");
                        MyLog.d("OFFLINE", "Old Count : " + new DatabaseHelper(getApplicationContext()).getCount());
                        DatabaseHelper.cleanVehicleData(getApplicationContext());
                        MyLog.d("OFFLINE", "After Deletion Count : " + new DatabaseHelper(getApplicationContext()).getCount());
                        MyLog.d("OFFLINE", "Old Data CLeaned");
                        publishProgress("Importing Data");
                        /**
                         * Importing CSV
                         */
                        DatabaseHelper.importCSVFile(getApplicationContext(), csvPath);
                        MyLog.d("OFFLINE", "Import Success");
                        MyLog.d("OFFLINE", "After importing Count : " + new DatabaseHelper(getApplicationContext()).getCount());
                        // The sync count rises only after a full import. A count above zero is
                        // what onAvailable and onCreate use to treat the local data as present.
                        MySharedPreference.setSyncCount(MySharedPreference.syncCount() + 1);
                        MySharedPreference.updateAvailable(false);
                        // Called from the worker thread, so the snack bar is hidden through a
                        // posted runnable.
                        hideUpdateSnackBar();

                    } else {
                        MyLog.d("OFFLINE", "Unzip Fail");
                    }
                } else {
                    MyLog.d("OFFLINE", "Download Fail");
                }
            } else {
                MyLog.d("OFFLINE", "Fail Init");
            }
            try {
                // Always removes the parent fieldagent folder, on success and failure alike, so
                // the downloaded zip and the work folder never linger between syncs.
                deleteDirectory(file.getParentFile());
            } catch (Exception ignore) {
            }
            return null;
        }

        /**
         * Deletes children depth-first before the directory itself, because File.delete only
         * removes an empty directory.
         */
        public void deleteDirectory(File path) {
            if (path.exists()) {
                if (path.isDirectory()) {
                    File[] files = path.listFiles();
                    for (int i = 0; i < files.length; i++) {
                        if (files[i].isDirectory()) {
                            deleteDirectory(files[i]);
                        } else {
                            files[i].delete();
                        }
                    }
                }
                path.delete();
            }
        }


        @Override
        protected void onPostExecute(Void aVoid) {
            hideProgressDialog();
            super.onPostExecute(aVoid);
        }

    }

    /**
     * Posts the hide through handler because it is called from SyncZipFile.doInBackground.
     */
    private void hideUpdateSnackBar() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                layoutSnackBar.setVisibility(View.GONE);
            }
        });
    }


    /**
     * Opens the system speech recognizer with REQUEST_SPPECH_TEXT and reports unsupported devices
     * with a toast. The keyboard is hidden afterwards either way.
     */
    void showSpeechToText() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault());
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Need to speak");
        try {
            startActivityForResult(intent, AppConstants.REQ_CODE.REQUEST_SPPECH_TEXT);
        } catch (Exception e) {
            Toast.makeText(this, "Sorry your device not supported", Toast.LENGTH_SHORT).show();
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                Utils.hideKeyboardByView(MainActivity.this, txt_number);
                Utils.hideKeyboardByView(MainActivity.this, txt_alpha);
            }
        });
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case AppConstants.REQ_CODE.REQUEST_SPPECH_TEXT: {
                // Routes the first recognized phrase into the fields. An all-digit phrase of up to
                // four characters becomes the number, and longer digit phrases are ignored. Other
                // text of up to six characters becomes the letters. Longer text is split after six
                // characters: "MH12AB1234" gives letters "MH12AB" and number "1234".
                if (resultCode == RESULT_OK && null != data) {
                    ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    if (result.size() > 0) {
                        String text = result.get(0);
                        if (Utils.isInteger(text)) {
                            if (text.length() <= 4)
                                txt_number.setText(text);
                        } else {
                            if (text.length() <= 6)
                                txt_alpha.setText(text);
                            else {
                                txt_alpha.setText(text.substring(0, 6));
                                txt_number.setText(text.substring(6));
                            }
                        }
                    }
                }
                break;
            }

        }
    }

}
