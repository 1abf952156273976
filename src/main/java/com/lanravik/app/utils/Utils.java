/*
 * Static helpers for the rest of the app. syncDeviceToken and sendLocation read the user, push
 * token and location from MySharedPreference, build a JSON body and POST it through
 * RequestHandler. downloadZipFile streams a URL to a local file, and unpackZip then extracts that
 * archive into the folder holding it, skipping entries that resolve outside. The rest covers date
 * parsing and formatting, safe integer parsing, a looping zoom animation, hiding the keyboard and
 * choosing the start screens.
 */
package com.lanravik.app.utils;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.lanravik.app.R;
import com.lanravik.app.activity.LoginActivity1;
import com.lanravik.app.activity.MainActivity;
import com.lanravik.app.activity.MainBrowserActivity;
import com.lanravik.app.listener.OnNetworkResponseListener;
import com.lanravik.app.model.UserModel;
import com.lanravik.app.network.RequestHandler;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class Utils {

    /**
     * Coarse and fine location permissions, kept as one array to request them together.
     */
    public static final String[] MY_PERMISSION = {
            ACCESS_COARSE_LOCATION,
            ACCESS_FINE_LOCATION

    };

    /**
     * Does nothing unless both a saved user and a non-empty push token exist. The server response
     * is ignored on success and on failure, so a failed send is not retried here.
     */
    public static void syncDeviceToken(final Context context) {

        final UserModel user = MySharedPreference.getUser();
        String token = MySharedPreference.getPushToken();

        if (user == null || Utils.isEmpty(token))
            return;

        MySharedPreference.savePushToken(token);

        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("device_token", token);

            // An AGENT login (any case) sends agent_id with uid 0. Any other value, including the
            // "" default, sends uid with agent_id 0.
            if(MySharedPreference.getLoginType().equalsIgnoreCase(AppConstants.LOGIN_TYPE.AGENT)) {
                jsonObject.put("agent_id", user.agent_id);
                jsonObject.put("uid", 0);
            }else{
                jsonObject.put("agent_id", 0);
                jsonObject.put("uid", user.uid);
            }

        } catch (JSONException e) {
            // Fields added before the exception are still sent below.
            e.printStackTrace();
        }

        RequestHandler.getInstance(context).makeNetworkRequest(new OnNetworkResponseListener() {
            @Override
            public void onResponseLoaded(String response) {

            }

            @Override
            public void onResponseFailed(VolleyError error) {

            }
        }, AppConstants.URLS.POST_DEVICE_TOKEN, Request.Method.POST, jsonObject, null);

    }

    /**
     * Starts from the stored location JSON, or an empty object if none is saved. It adds the login
     * flag and MyApplication.wasInForeground, plus agency_id when logged in with a saved user.
     * Only a successful response sets the location-sent flag; a failure leaves it as it was.
     */
    public static void sendLocation(Context context){

        JSONObject jsonObject =  MySharedPreference.getLocation();
        try {

            jsonObject.put("is_login", MySharedPreference.isUserlogin());
            jsonObject.put("is_working", MyApplication.wasInForeground);

            if (MySharedPreference.isUserlogin() && MySharedPreference.getUser() != null) {
                jsonObject.put("agency_id", MySharedPreference.getUser().agency_id);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestHandler.getInstance(context).makeNetworkRequest(new OnNetworkResponseListener() {
            @Override
            public void onResponseLoaded(String response) {

                MySharedPreference.isLocationSend(true);

            }

            @Override
            public void onResponseFailed(VolleyError error) {

            }
        }, AppConstants.URLS.POST_LOCATION, Request.Method.POST, jsonObject, null);

    }

    /**
     * True for null or a zero-length string.
     */
    public static boolean isEmpty(String msg) {
        return TextUtils.isEmpty(msg);
    }

    /**
     * True for a null list or one with no elements.
     */
    public static boolean isEmpty(List<?> list) {
        return list == null || list.size() == 0;
    }

    public static boolean isNetworkAvailable(Context context) {
        // Reports only whether the system has an active network, not whether the server can be
        // reached.
        return ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo() != null;
    }


    /**
     * "online" in any letter case leads to MainBrowserActivity; any other saved mode leads to
     * MainActivity.
     */
    public static Class<?> getMain() {
        if(MySharedPreference.getMode().equalsIgnoreCase("online"))
            return MainBrowserActivity.class;
        else
            return MainActivity.class;
    }


    public static Class<?> getLogin() {
        return LoginActivity1.class;
    }

    /**
     * Runs the advertising id lookup on an AsyncTask because it blocks. On failure the error is
     * printed and the stored device id is left unchanged.
     */
    public static void initDeviceId() {

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {

                try {
                    String deviceId = AdvertisingIdClient.getAdvertisingIdInfo(MyApplication.context).getId();
                    MySharedPreference.setDeviceId(deviceId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        }.execute((Void) null);

    }

    /**
     * Streams the response body to localFilePath in 4 KB chunks, overwriting any existing file,
     * and returns a File for that path. Returns null on any exception. HttpURLConnection throws
     * from getInputStream for error status codes, so those also give null.
     */
    public static File downloadZipFile(String fileUrl, String localFilePath) {

        InputStream in = null;
        OutputStream out = null;
        HttpURLConnection conn = null;
        try {
            // Setup
            URL url = new URL(fileUrl);
            conn = (HttpURLConnection) url.openConnection();
            conn.connect();

            // Streams
            in = conn.getInputStream();
            File zipFile = new File(localFilePath);
            zipFile.createNewFile();
            out = new FileOutputStream(localFilePath);

            // Write it
            int read;
            byte[] buffer = new byte[4096];
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Output is closed before input. Close errors are only printed, and the connection is
            // disconnected whether or not the copy succeeded.
            try {
                if (out != null)
                    out.close();
                if (in != null)
                    in.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (conn != null)
                conn.disconnect();
        }

        return new File(localFilePath);

    }


    public static Date toDate(String format) {
        // Expects 12-hour time with English AM/PM, e.g. "10/31/2018 1:30:45 PM", whatever the
        // device's locale; text that doesn't match gives null.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM/dd/yyyy h:mm:ss aa", Locale.US);
        try {
            return simpleDateFormat.parse(format);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Parses with the device's default locale; text that does not fit dateFormat gives null.
     */
    public static Date toDate(String dateString, String dateFormat) {
        SimpleDateFormat format = new SimpleDateFormat(dateFormat);
        try {
            return format.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * Formats with the device's default locale, so month and day names follow the device language.
     */
    public static String formattedDate(Date date, String dateFormat) {
        SimpleDateFormat formater = new SimpleDateFormat(dateFormat);

        return formater.format(date);
    }

    /**
     * Extracts each entry under the folder holding the zip. Returns the path of the last file
     * written: for entries "db/" and "db/v.sqlite" that is parentPath + "/db/v.sqlite". Returns ""
     * when the archive holds only directories or nothing. An IOException at any point returns
     * null, even if some files were already written.
     */
    public static String unpackZip(File zip) {

        String parentPath = zip.getParentFile().getPath();
        String path = "";

        try (FileInputStream fileInputStream = new FileInputStream(zip.getPath());
             ZipInputStream zipinputstream = new ZipInputStream(new BufferedInputStream(fileInputStream))) {
            ZipEntry zipentry;
            byte[] buf = new byte[1024];
            int n;
            while ((zipentry = zipinputstream.getNextEntry()) != null) {
                String zipentryname = zipentry.getName();

                File entryFile = new File(parentPath + "/" + zipentryname);
                // An entry whose name climbs out of the target folder, such as "../x", is skipped.
                // An IOException from the path check ends the whole extraction with null.
                if (!isInsideFolder(zip.getParentFile(), entryFile)) {
                    zipinputstream.closeEntry();
                    continue;
                }

                if (zipentry.isDirectory()) {

                    entryFile.mkdirs();
                    continue;
                }
                path = parentPath + "/" + zipentryname;
                // A file may sit in a subfolder that has no entry of its own.
                entryFile.getParentFile().mkdirs();

                // Each file is closed by try-with-resources before closeEntry moves the stream to
                // the next entry.
                try (FileOutputStream fileoutputstream = new FileOutputStream(path)) {
                    while ((n = zipinputstream.read(buf)) != -1)
                        fileoutputstream.write(buf, 0, n);
                }
                zipinputstream.closeEntry();
            }

            return path;
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }

        return null;
    }


    /**
     * Canonical paths resolve ".." and symbolic links before comparing. Appending the separator
     * stops "/data/app2" from counting as inside "/data/app".
     */
    private static boolean isInsideFolder(File folder, File target) throws IOException {
        String folderPath = folder.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        return targetPath.equals(folderPath) || targetPath.startsWith(folderPath + File.separator);
    }


    /**
     * Returns 0 for null, non-numeric or out-of-range text, so "abc" and "0" give the same result.
     */
    public static int parseInt(String val) {

        int intVal = 0;

        try {
            intVal = Integer.parseInt(val);
        } catch (Exception e) {
            intVal = 0;
        }

        return intVal;
    }


    /**
     * Clears any running animation, then starts a loop: each animation starts the other when it
     * ends, beginning with zoomOut. The loop runs until the view's animation is cleared, and every
     * call loads fresh animation instances.
     */
    public static void showAnimation(final Context context, final View btnUpdateNow) {

        btnUpdateNow.clearAnimation();
        final Animation zoomOut = AnimationUtils.loadAnimation(context, R.anim.zoom_out);
        final Animation zoomIn = AnimationUtils.loadAnimation(context, R.anim.zoom_in);

        zoomIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                btnUpdateNow.startAnimation(zoomOut);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        zoomOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                btnUpdateNow.startAnimation(zoomIn);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        btnUpdateNow.startAnimation(zoomOut);

    }

    /**
     * Hides the soft keyboard shown for the given view.
     *
     * @param activity
     * @param view
     */
    public static void hideKeyboardByView(Activity activity, EditText view) {

        // Returns silently when either argument is null.
        if (activity == null || view == null) {
            return;
        }

        InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

        if (inputManager != null) {
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * True only when Integer.parseInt accepts the text: "12" is true; "1.5", null and "3000000000"
     * (over the int range) are false.
     */
    public static boolean isInteger(String value){
        try{
           Integer.parseInt(value);
           return true;
        }catch (Exception ex){
            return false;
        }
    }
}
