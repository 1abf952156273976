/*
 * Builds the side drawer menu. It shows or hides fixed items by host activity and login type, and
 * fills a RecyclerView with dynamic entries parsed from JSON. onResume shows the menu cached in
 * MySharedPreference, and the network request started in onViewCreated replaces it and refreshes
 * the cache when a valid response arrives. Clicks close the host's drawer and then call methods on
 * MainActivity or MainBrowserActivity. updateNotificationCount reads unread totals from the local
 * alert databases into badge views. That method needs initComponent to have run first, since the
 * badge fields are assigned there.
 */
package com.lanravik.app.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.lanravik.app.R;
import com.lanravik.app.activity.AdminConfirmNotificationActivity;
import com.lanravik.app.activity.AdminNotificationActivity;
import com.lanravik.app.activity.BaseActivity;
import com.lanravik.app.activity.MainActivity;
import com.lanravik.app.activity.MainBrowserActivity;
import com.lanravik.app.activity.MyNotification;
import com.lanravik.app.adapter.SliderMenuAdapter;
import com.lanravik.app.adminnotification.AdminNotificationConfirmDatabaseHelper;
import com.lanravik.app.adminnotification.AdminNotificationDatabaseHelper;
import com.lanravik.app.alerts.NotificationDatabaseHelper;
import com.lanravik.app.listener.OnNetworkResponseListener;
import com.lanravik.app.model.MenuData;
import com.lanravik.app.model.UserModel;
import com.lanravik.app.network.RequestHandler;
import com.lanravik.app.utils.CustomFontView;
import com.lanravik.app.utils.MySharedPreference;
import com.lanravik.app.utils.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SliderMenuFragment extends Fragment implements View.OnClickListener {

    private RecyclerView recyclerView;

    private TextView textNotifCount;
    private TextView textViewCount;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_slider_menu, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initComponent must run before the request, because displayMenu uses the recyclerView it
        // sets up.
        initComponent(view);
        initSliderRequest();
    }

    private void initComponent(View rootView) {

        recyclerView = rootView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // The view-records item starts hidden and is shown again only for AGENCY logins outside
        // MainActivity.
        rootView.findViewById(R.id.divider_view_records).setVisibility(View.GONE);
        rootView.findViewById(R.id.layout_view_records).setVisibility(View.GONE);
        // MainActivity hosts hide the refresh item and show the Go Online label with the sphere
        // icon.
        if (getActivity() instanceof MainActivity) {
            rootView.findViewById(R.id.text_refersh).setVisibility(View.GONE);
            rootView.findViewById(R.id.divider_refersh).setVisibility(View.GONE);
            ((TextView) rootView.findViewById(R.id.text_switch_mode)).setText("Go Online");
            ((CustomFontView) rootView.findViewById(R.id.text_font_view_on_off_line)).setText("sphere");
        } else {
            // equalsIgnoreCase means any casing of AGENCY counts. AGENCY logins lose the offline
            // item and gain the profile and view-records items.
            if (MySharedPreference.getLoginType().equalsIgnoreCase("AGENCY")) {
                rootView.findViewById(R.id.layout_offline).setVisibility(View.GONE);
                rootView.findViewById(R.id.divider_offline).setVisibility(View.GONE);
                rootView.findViewById(R.id.layout_profile).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.divider_profile).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.divider_view_records).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.layout_view_records).setVisibility(View.VISIBLE);
            } else {
                rootView.findViewById(R.id.layout_profile).setVisibility(View.GONE);
                rootView.findViewById(R.id.divider_profile).setVisibility(View.GONE);
            }
            // The Go Offline label is set only when the stored user has a file_path longer than 10
            // characters; otherwise the layout's own text stays.
            if (MySharedPreference.getUser() != null && MySharedPreference.getUser().file_path != null &&
                    MySharedPreference.getUser().file_path.length() > 10)
                ((TextView) rootView.findViewById(R.id.text_switch_mode)).setText("Go Offline");
            ((CustomFontView) rootView.findViewById(R.id.text_font_view_on_off_line)).setText("database");
        }
        // Listeners are registered even on hidden views. onClick decides what each one does from
        // the host activity.
        rootView.findViewById(R.id.layout_profile).setOnClickListener(this);
        rootView.findViewById(R.id.layout_notification).setOnClickListener(this);
        textNotifCount = rootView.findViewById(R.id.text_notification_count);
        rootView.findViewById(R.id.layout_view_records).setOnClickListener(this);
        textViewCount = rootView.findViewById(R.id.text_view_count);

        rootView.findViewById(R.id.text_switch_mode).setOnClickListener(this);
        rootView.findViewById(R.id.text_refersh).setOnClickListener(this);
        rootView.findViewById(R.id.text_update_app).setOnClickListener(this);
        rootView.findViewById(R.id.text_logout).setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The cached menu is the raw JSON string saved from the last successful network response.
        String appMenu = MySharedPreference.getMenu();
        if (!Utils.isEmpty(appMenu)) {
            try {
                ArrayList<MenuData> menuList = new ArrayList<>();
                JSONArray jsonResponse = new JSONArray(appMenu);
                MenuData menuData;
                // Each entry must have name, url and icon_code strings. A missing key or bad JSON
                // throws, and the catch skips displayMenu, so the current adapter stays. A
                // one-element array gives a one-item list.
                for (int i = 0; i < jsonResponse.length(); i++) {
                    menuData = new MenuData();
                    menuData.name = jsonResponse.getJSONObject(i).getString("name");
                    menuData.url = jsonResponse.getJSONObject(i).getString("url");
                    menuData.icon_code = jsonResponse.getJSONObject(i).getString("icon_code");
                    menuList.add(menuData);
                }
                displayMenu(menuList);
            } catch (Exception e) {
            }
        }
    }

    private void initSliderRequest() {

        // agent_id is read from the stored user without a null check, so a user must be saved
        // before the view is created.
        UserModel userModel = MySharedPreference.getUser();

        JSONObject menuReqJson = new JSONObject();
        try {
            menuReqJson.put("agent_id", userModel.agent_id);
            menuReqJson.put("device_id", MySharedPreference.getDeviceIMEI(getContext()));
        } catch (JSONException e) {
            // A failed put is only logged, and the request is still sent with whatever fields were
            // added.
            e.printStackTrace();
        }

        RequestHandler.getInstance(getContext()).makeNetworkRequest(new OnNetworkResponseListener() {
            @Override
            public void onResponseLoaded(String result) {

                try {
                    ArrayList<MenuData> menuList = new ArrayList<>();
                    JSONArray jsonResponse = new JSONArray(result);
                    MenuData menuData;
                    for (int i = 0; i < jsonResponse.length(); i++) {
                        menuData = new MenuData();
                        menuData.name = jsonResponse.getJSONObject(i).getString("name");
                        menuData.url = jsonResponse.getJSONObject(i).getString("url");
                        menuData.icon_code = jsonResponse.getJSONObject(i).getString("icon_code");
                        menuList.add(menuData);
                    }
                    // The cache is saved only after the whole array has parsed, so a malformed
                    // response never replaces the stored menu.
                    MySharedPreference.saveMenu(result);
                    displayMenu(menuList);
                } catch (Exception e) {
                }
            }

            @Override
            public void onResponseFailed(VolleyError error) {
            }
        }, "https://api.app-backend.example/api/Home/menu", Request.Method.POST, menuReqJson, null);
    }

    private void displayMenu(ArrayList<MenuData> menuList) {
        // The response can arrive after the fragment has been detached, and getActivity then
        // returns null, so the adapter is not created.
        if (getActivity() != null) {
            // A new adapter replaces the previous list each time, whether it came from the cache
            // or the network.
            SliderMenuAdapter sliderMenuAdapter = new SliderMenuAdapter(getActivity(), menuList);
            recyclerView.setAdapter(sliderMenuAdapter);
        }
    }

    @Override
    public void onClick(View v) {
        // Hosts other than these two activities get no click handling at all. Each branch closes
        // the drawer before acting.
        if (getActivity() instanceof MainBrowserActivity) {
            MainBrowserActivity activity = (MainBrowserActivity) getActivity();
            activity.drawerLayout.closeDrawer(Gravity.START);
            switch (v.getId()) {
                case R.id.layout_notification:
                    // AGENCY logins open the confirmation notifications screen; all other logins
                    // open the personal alert list.
                    if (MySharedPreference.getLoginType().equalsIgnoreCase("AGENCY"))
                        startActivity(new Intent(getActivity(), AdminConfirmNotificationActivity.class));
                    else
                        startActivity(new Intent(getActivity(), MyNotification.class));
                    break;
                case R.id.layout_profile:
                    // The profile entry opens the user's agency_profile address in a web view
                    // titled My Profile.
                    BaseActivity.showWebView(v.getContext(), MySharedPreference.getUser().agency_profile, "My Profile");
                    break;
                case R.id.layout_view_records:
                    if (MySharedPreference.getLoginType().equalsIgnoreCase("AGENCY"))
                        startActivity(new Intent(getActivity(), AdminNotificationActivity.class));
                    break;
                case R.id.text_switch_mode:
                    activity.switchMode();
                    break;
                case R.id.text_refersh:
                    // MainBrowserActivity reloads its page here, while MainActivity calls
                    // refreshDB instead.
                    activity.loadUrl();
                    break;
                case R.id.text_update_app:
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // Builds the store listing address from this app's package name and opens it
                    // with ACTION_VIEW.
                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getActivity().getPackageName()));
                    startActivity(intent);
                    break;
                case R.id.text_logout:
                    activity.logoutUser();
                    break;
            }
        } else if (getActivity() instanceof MainActivity) {
            MainActivity activity = (MainActivity) getActivity();
            activity.drawerLayout.closeDrawer(Gravity.START);
            // This branch has no layout_profile case, so a profile click only closes the drawer.
            switch (v.getId()) {
                case R.id.layout_notification:
                    if (MySharedPreference.getLoginType().equalsIgnoreCase("AGENCY"))
                        startActivity(new Intent(getActivity(), AdminConfirmNotificationActivity.class));
                    else
                        startActivity(new Intent(getActivity(), MyNotification.class));
                    break;
                case R.id.layout_view_records:
                    if (MySharedPreference.getLoginType().equalsIgnoreCase("AGENCY"))
                        startActivity(new Intent(getActivity(), AdminNotificationActivity.class));
                    break;

                case R.id.text_switch_mode:
                    activity.switchMode();
                    break;
                case R.id.text_refersh:
                    activity.refreshDB();
                    break;
                case R.id.text_update_app:
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getActivity().getPackageName()));
                    startActivity(intent);
                    break;
                case R.id.text_logout:
                    activity.logoutUser();
                    break;
            }
        }
    }

    public void updateNotificationCount() {
        // MainActivity hosts always use the per-agent alert table. Other hosts use it only when
        // the login is not AGENCY.
        if (getActivity() instanceof MainActivity) {
            int totalNotification = NotificationDatabaseHelper.getInstance(getContext()).getUnreadCount(MySharedPreference.getUser().agent_id);
            updateUnreadCount(totalNotification, textNotifCount);
        } else {
            if (MySharedPreference.getLoginType().equalsIgnoreCase("AGENCY")) {
                // AGENCY logins read two separate admin tables: one fills the view-records badge,
                // the other the notification badge.
                int totalViewCount = AdminNotificationDatabaseHelper.getInstance(getContext()).getUnreadCount();
                updateUnreadCount(totalViewCount, textViewCount);
                int totalNotification = AdminNotificationConfirmDatabaseHelper.getInstance(getContext()).getUnreadCount();
                updateUnreadCount(totalNotification, textNotifCount);
            } else {
                int totalNotification = NotificationDatabaseHelper.getInstance(getContext()).getUnreadCount(MySharedPreference.getUser().agent_id);
                updateUnreadCount(totalNotification, textNotifCount);
            }
        }
    }
    /**
     * Shows the count only when it is positive. For example, 3 shows "3", while 0 or a negative
     * value hides the badge.
     */
    private void updateUnreadCount(int count, TextView textCount) {
        if (count > 0) {
            textCount.setVisibility(View.VISIBLE);
            textCount.setText(count + "");
        } else
            textCount.setVisibility(View.GONE);
    }
}
