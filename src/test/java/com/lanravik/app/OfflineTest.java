/*
 * Robolectric tests of offline mode in MainActivity. They cover syncing vehicle data into the
 * DatabaseHelper store when a network appears, searching stored vehicles by letters or digits, the
 * vehicle detail and confirmation flow, voice search, the paged get_data download through
 * RetrofitController, and the options menu. A network's arrival is simulated by calling each
 * registered callback by hand, and a sync counts as finished once its progress dialog closes.
 * Several tests first run syncedAgent, so the store already holds the seven numbers of
 * STAND_IN_VEHICLES before a fresh screen is opened.
 */
package com.lanravik.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.speech.RecognizerIntent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.lanravik.app.activity.LoginActivity1;
import com.lanravik.app.activity.MainActivity;
import com.lanravik.app.activity.VehicleDetailActivity;
import com.lanravik.app.model.VehicleModelNew;
import com.lanravik.app.utils.MySharedPreference;
import com.lanravik.app.utils.Utils;
import com.lanravik.app.webservice.MyCallBack;
import com.lanravik.app.webservice.RetrofitController;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import retrofit2.HttpException;
import retrofit2.Response;

public class OfflineTest extends AppTest {

    /**
     * A TreeSet, so comparing it with storedVehicles ignores row order; seven numbers, which is
     * also the count the options menu must report.
     */
    private static final Set<String> STAND_IN_VEHICLES = new TreeSet<>(List.of("MH12AB1234", "MH12CD5678",
            "MH14EF1234", "KA01GH4321", "DL3CJK9876", "MH12LM2468", "GJ05NP1357"));

    /**
     * The boolean goes into the "refersh" extra. With true, a screen that sees the network come up
     * asks before syncing again; with false, the first sync starts without asking.
     */
    private static ActivityController<MainActivity> offlineMain(boolean refresh) {
        return Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("refersh", refresh)).setup();
    }

    /** Plays the system's part: every registered network callback hears that a network is available. */
    private static void networkComesUp() {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // The callbacks are copied into a new list first, so a callback that unregisters itself
        // inside onAvailable cannot change the list while it is being walked.
        for (ConnectivityManager.NetworkCallback callback : new ArrayList<>(shadowOf(cm).getNetworkCallbacks())) {
            callback.onAvailable(ShadowNetwork.newInstance(1));
        }
        settle();
    }

    /** Runs what starts a sync and waits until its progress dialog closes. */
    private static void sync(Runnable trigger) {
        // The dialog shown before the trigger is kept, so that an older progress dialog still
        // reported as latest is not taken for the new sync's dialog.
        Dialog before = ShadowDialog.getLatestDialog();
        trigger.run();
        waitUntil(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        Dialog progress = ShadowDialog.getLatestDialog();
        // Only the dismissal of that new progress dialog marks the end of the sync; waiting for
        // its appearance alone would check the store too early.
        waitUntil(() -> !progress.isShowing());
    }

    private static Set<String> storedVehicles() {
        Set<String> numbers = new TreeSet<>();
        // Each row is read through the VehicleModelNew cursor constructor, and only its vn number
        // is kept. The set drops duplicates, so a doubled row would go unseen here; test
        // vehiclePageFromGetData checks the row count for that.
        try (Cursor cursor = new DatabaseHelper(RuntimeEnvironment.getApplication()).Show_Data()) {
            while (cursor.moveToNext()) numbers.add(new VehicleModelNew(cursor).vn);
        }
        return numbers;
    }

    /** Logs an agent in and syncs the stand-in's vehicles in a first offline screen, then closes it. */
    private static void syncedAgent() {
        loginAgent();
        ActivityController<MainActivity> first = offlineMain(true);
        sync(OfflineTest::networkComesUp);
        // The first screen is taken through its full lifecycle so that the next offlineMain builds
        // a new instance over the synced store.
        first.pause().stop().destroy();
    }

    private static List<String> shownResults(MainActivity main) {
        RecyclerView grid = main.findViewById(R.id.recycler_view);
        // A RecyclerView creates view holders only for positions that are laid out. The tall 1000
        // by 4000 layout gives room for every result, so findViewHolderForAdapterPosition below
        // does not return null.
        grid.measure(0, 0);
        grid.layout(0, 0, 1000, 4000);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            // Each grid cell is expected to be a bare TextView that holds the vehicle number.
            shown.add(((TextView) grid.findViewHolderForAdapterPosition(i).itemView).getText().toString());
        }
        return shown;
    }

    @Test
    public void firstNetworkSyncsTheZipThenRefreshAndUpdateNowSyncAgain() {
        loginAgent();
        // With an update flagged, the screen must show the snack bar and keep the number field
        // disabled until the first sync completes. The sync then clears the flag and raises
        // syncCount to 1.
        MySharedPreference.updateAvailable(true);
        ActivityController<MainActivity> controller = offlineMain(false);
        MainActivity main = controller.get();
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_snack_bar).getVisibility());
        assertFalse(main.findViewById(R.id.txt_number).isEnabled());
        sync(OfflineTest::networkComesUp);
        assertEquals(STAND_IN_VEHICLES, storedVehicles());
        assertEquals(1, MySharedPreference.syncCount());
        assertFalse(MySharedPreference.isUpdateAvailable());
        assertEquals(View.GONE, main.findViewById(R.id.layout_snack_bar).getVisibility());
        controller.pause().stop().destroy();

        // The store is emptied before each later sync, so matching STAND_IN_VEHICLES afterwards
        // proves that sync refilled it.
        new DatabaseHelper(RuntimeEnvironment.getApplication()).onDelete();
        ActivityController<MainActivity> refresh = offlineMain(true);
        networkComesUp();
        // On a screen opened with refresh true, the network coming up brings a confirmation dialog
        // instead of an immediate sync; only its positive button starts the sync.
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Do You Want To Update DataBase", ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        sync(() -> ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick());
        assertEquals(STAND_IN_VEHICLES, storedVehicles());

        new DatabaseHelper(RuntimeEnvironment.getApplication()).onDelete();
        // The update-now button on the same screen starts a sync directly, with no question asked.
        sync(() -> click(refresh.get(), R.id.btn_update_now));
        assertEquals(STAND_IN_VEHICLES, storedVehicles());
    }

    @Test
    public void zipFileInASubfolderWithoutItsOwnEntryIsUnpacked() throws Exception {
        File zip = new File(RuntimeEnvironment.getApplication().getCacheDir(), "nested.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // Only the file entry is written, with no separate entry for export/. unpackZip
            // therefore has to create the folder itself, and it returns the extracted file's path
            // beside the zip.
            out.putNextEntry(new ZipEntry("export/vehicles.csv"));
            out.write("customer_name,vehicle_no\n".getBytes(StandardCharsets.UTF_8));
        }
        String path = Utils.unpackZip(zip);
        assertEquals(new File(zip.getParentFile(), "export/vehicles.csv").getPath(), path);
        assertEquals("customer_name,vehicle_no\n", new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void searchFillsTheGridOrSaysNoResult() {
        syncedAgent();
        MainActivity main = offlineMain(false).get();
        assertTrue(main.findViewById(R.id.txt_alpha).isEnabled());
        type(main, R.id.txt_alpha, "MH12");
        // "MH12" in the letters field matches three of the seven numbers; MH14EF1234 differs in
        // its fourth character and is left out. The null check covers the grid not being found
        // yet.
        waitUntil(() -> main.findViewById(R.id.recycler_view) != null && ((RecyclerView) main.findViewById(R.id.recycler_view)).getAdapter().getItemCount() == 3);
        assertEquals(new TreeSet<>(List.of("MH12AB1234", "MH12CD5678", "MH12LM2468")), new TreeSet<>(shownResults(main)));

        // The letters are cleared first, so the digits "9999" alone decide the search. They match
        // nothing, which gives an empty adapter and the warning text, while the typed digits
        // remain in place.
        type(main, R.id.txt_alpha, "");
        type(main, R.id.txt_number, "9999");
        TextView warning = main.findViewById(R.id.text_warning);
        waitUntil(() -> "No Result Found".equals(warning.getText().toString()));
        assertEquals(0, ((RecyclerView) main.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        assertEquals("9999", ((TextView) main.findViewById(R.id.txt_number)).getText().toString());
    }

    @Test
    public void vehicleDetailLogsLookupCallsAndConfirms() throws Exception {
        syncedAgent();
        MainActivity main = offlineMain(false).get();
        // "1357" matches only GJ05NP1357, so the single cell at position 0 is the one clicked.
        type(main, R.id.txt_number, "1357");
        waitUntil(() -> ((RecyclerView) main.findViewById(R.id.recycler_view)).getAdapter().getItemCount() == 1);
        RecyclerView grid = main.findViewById(R.id.recycler_view);
        // Called only for its layout step, so that position 0 has a view holder to click.
        shownResults(main);
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent detailIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();

        // Opening the detail screen must send exactly one confirmation_no request. The numbers it
        // returns are stored as contact numbers, which the dial intent draws on.
        int contacts = count("confirmation_no");
        VehicleDetailActivity detail = open(VehicleDetailActivity.class, detailIntent);
        assertEquals("GJ05NP1357", ((TextView) detail.findViewById(R.id.lbl_vehicle_no1)).getText().toString());
        assertEquals("Toyota Innova", ((TextView) detail.findViewById(R.id.lbl_vehicle_model)).getText().toString());
        assertEquals("Deepak Rao", ((TextView) detail.findViewById(R.id.lbl_customer_name)).getText().toString());
        assertEquals("MBJ11JV4007654321", ((TextView) detail.findViewById(R.id.lbl_chassi_no)).getText().toString());
        waitUntil(() -> MySharedPreference.getContactNos().contains("9822012345"));
        assertEquals(contacts + 1, count("confirmation_no"));
        assertEquals("GJ05NP1357", lastRequest("offline_search_vehicle").getString("vehicle_no"));
        assertEquals(501, lastRequest("offline_search_vehicle").getInt("agent_id"));

        click(detail, R.id.btn_call);
        Intent dial = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // Either contact number is accepted, since the test does not fix which one the call button
        // dials.
        assertTrue(List.of("tel:9822012345", "tel:9822067890").contains(dial.getData().toString()));

        Spinner load = detail.findViewById(R.id.spinner_load);
        // Position 1 is the "Load" choice; it reveals a details field that must be filled before
        // confirming. The confirm_save count shows that an empty detail is refused without a
        // request.
        load.setSelection(1);
        waitUntil(() -> detail.findViewById(R.id.edit_load_type).getVisibility() == View.VISIBLE);
        int saved = count("confirm_save");
        click(detail, R.id.btn_confirm);
        assertEquals("Please Enter Load Details", ShadowToast.getTextOfLatestToast());
        assertEquals(saved, count("confirm_save"));
        type(detail, R.id.edit_load_type, "Two wheelers on board");
        click(detail, R.id.btn_confirm);
        waitForToast("Your Confirmation Request Has Been Submitted Successfully");
        assertTrue(detail.isFinishing());
        assertEquals("Load", lastRequest("confirm_save").getString("load"));
        assertEquals("Two wheelers on board", lastRequest("confirm_save").getString("load_details"));

        VehicleDetailActivity empty = open(VehicleDetailActivity.class, detailIntent);
        ((Spinner) empty.findViewById(R.id.spinner_load)).setSelection(2);
        settle();
        click(empty, R.id.btn_confirm);
        waitUntil(empty::isFinishing);
        assertEquals("Empty", lastRequest("confirm_save").getString("load"));
    }

    @Test
    public void voiceSearchFillsLettersAndDigits() {
        loginAgent();
        MainActivity main = offlineMain(false).get();
        click(main, R.id.btn_voice_search);
        {
            Intent asked = shadowOf(main).getNextStartedActivityForResult().intent;
            assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.getAction());
            ArrayList<String> heard = new ArrayList<>(List.of("MH12AB1234"));
            shadowOf(main).receiveResult(asked, Activity.RESULT_OK, new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, heard));
        }
        // The heard text "MH12AB1234" is split between the two fields: the leading part "MH12AB"
        // goes to the letters field and the last four digits to the number field.
        assertEquals("MH12AB", ((TextView) main.findViewById(R.id.txt_alpha)).getText().toString());
        assertEquals("1234", ((TextView) main.findViewById(R.id.txt_number)).getText().toString());
    }

    @Test
    public void vehiclePageFromGetDataIsStoredAndFound() {
        loginAgent();
        AtomicReference<List<VehicleModelNew>> page = new AtomicReference<>();
        AtomicReference<Throwable> failure = new AtomicReference<>();
        RetrofitController controller = new RetrofitController();
        // The callback only records the outcome. The waitUntil below polls for onSuccess, since
        // the first page of get_data, with page_no "0", arrives asynchronously.
        controller.start(new MyCallBack<List<VehicleModelNew>>() {
            @Override
            public void onSuccess(List<VehicleModelNew> vehicles) {
                page.set(vehicles);
            }

            @Override
            public void onFail(Throwable t) {
                failure.set(t);
            }
        });
        waitUntil(() -> page.get() != null);
        assertEquals(null, failure.get());
        assertEquals("0", lastRequest("get_data").optString("page_no"));
        // The same page is synced twice. The store must still hold seven rows, as getVehicleCount
        // shows, so rows already stored are not added again.
        DatabaseHelper.syncVehicleNew(RuntimeEnvironment.getApplication(), new ArrayList<>(page.get()));
        DatabaseHelper.syncVehicleNew(RuntimeEnvironment.getApplication(), new ArrayList<>(page.get()));
        assertEquals(STAND_IN_VEHICLES, storedVehicles());
        assertEquals(STAND_IN_VEHICLES.size(), DatabaseHelper.getVehicleCount(RuntimeEnvironment.getApplication()));

        MainActivity main = offlineMain(false).get();
        type(main, R.id.txt_alpha, "KA01");
        waitUntil(() -> ((RecyclerView) main.findViewById(R.id.recycler_view)).getAdapter().getItemCount() == 1);
        assertEquals(List.of("KA01GH4321"), shownResults(main));

        List<VehicleModelNew> stored = page.get();
        // A 500 response passed straight to onResponse must reach onFail as an HttpException with
        // that code, and must leave the earlier page untouched; the check is by reference.
        controller.onResponse(null, Response.error(500, ResponseBody.create("down", (MediaType) null)));
        assertEquals(500, ((HttpException) failure.get()).code());
        assertTrue(stored == page.get());
    }

    @Test
    public void optionsMenuCountsVehiclesAndLogsOut() {
        syncedAgent();
        MainActivity main = offlineMain(false).get();
        Toolbar toolbar = main.findViewById(R.id.tool_bar);
        waitUntil(() -> toolbar.getMenu().size() == 2);
        toolbar.getMenu().performIdentifierAction(R.id.action_count, 0);
        // The count toast puts the vehicle count directly before the label, so seven stored
        // vehicles read "7Total Results".
        assertEquals("7Total Results", ShadowToast.getTextOfLatestToast());
        toolbar.getMenu().performIdentifierAction(R.id.action_logout, 0);
        assertFalse(MySharedPreference.isUserlogin());
        assertTrue(main.isFinishing());
        // Logging out from the offline menu clears the login, closes this screen and starts
        // LoginActivity1.
        assertEquals(LoginActivity1.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
