/*
 * Static accessors over one private SharedPreferences file named "shared_pref". It is reached
 * through MyApplication.context, so no method may run before Application.onCreate has set that
 * field. Typed get and set helpers sit at the bottom layer. Named accessors for login state, the
 * Gson-serialized user, the sync count and date, the device id, the last location JSON and various
 * flags build on them. Setters commit synchronously and return whether the write succeeded.
 * removeAllData and logout clear the whole file, and logout then restores the device id and push
 * token.
 */
package com.lanravik.app.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.gson.Gson;
import com.lanravik.app.model.UserModel;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class MySharedPreference {

    /**
     * Looked up on each call rather than cached; a null MyApplication.context here throws
     * NullPointerException.
     */
    private static SharedPreferences getSharedPreference() {
        return MyApplication.context.getSharedPreferences("shared_pref", Context.MODE_PRIVATE);
    }
    // get string value:
    public static String getString(String key) {
        return getString(key, null);
    }

    public static String getString(String key, String defaultValue) {
        SharedPreferences sharedPreferences = getSharedPreference();
        return sharedPreferences.getString(key, defaultValue);
    }

    // get long value:
    private static Long getLong(String key) {
        return getLong(key, 0L);
    }

    /**
     * Unlike the public getters, the long, int and boolean readers are private, so outside code
     * reads these types only through the named accessors below.
     */
    private static Long getLong(String key, long defaultValue) {
        SharedPreferences sharedPreferences = getSharedPreference();
        return sharedPreferences.getLong(key, defaultValue);
    }

    // set long value:
    public static boolean setLong(String key, long value) {
        SharedPreferences sharedPreferences = getSharedPreference();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong(key, value);
        // commit writes to disk on the calling thread and returns false if the write failed.
        return editor.commit();
    }

    // set string value:
    public static boolean setString(String key, String value) {
        SharedPreferences sharedPreferences = getSharedPreference();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        return editor.commit();
    }

    // get boolean value:
    private static Boolean getBoolean(String key, Boolean defaultValue) {
        SharedPreferences sharedPreferences = getSharedPreference();
        return sharedPreferences.getBoolean(key, defaultValue);
    }

    // get int value:
    private static int getInt(String key, int defaultValue) {
        SharedPreferences sharedPreferences = getSharedPreference();
        return sharedPreferences.getInt(key, defaultValue);
    }

    // set int value
    private static boolean setInt(String key, int value) {
        SharedPreferences sharedPreferences = getSharedPreference();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(key, value);
        return editor.commit();
    }

    public static void removeAllData() {
        SharedPreferences sharedPreferences = getSharedPreference();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // apply clears the in-memory map at once and writes to disk in the background, so reads
        // right after this already see an empty store.
        editor.clear().apply();
    }

    // set boolean value
    public static boolean setBoolean(String key, Boolean value) {
        SharedPreferences sharedPreferences = getSharedPreference();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(key, value);
        return editor.commit();
    }

    public static boolean isUserlogin() {
        return getBoolean(AppConstants.PREF.KEY_USER_LOGIN, false);
    }

    public static void setUserlogin(boolean value) {
        setBoolean(AppConstants.PREF.KEY_USER_LOGIN, value);
    }

    /**
     * Storing a null string removes the key, so after a null argument getUser falls back to its
     * "{}" default and returns null, and the login flag is false.
     */
    public static void setUserDetail(UserModel data) {
        if (data != null) {
            setString(AppConstants.PREF.KEY_USER, new Gson().toJson(data));
        } else {
            setUserlogin(false);
            setString(AppConstants.PREF.KEY_USER, null);
        }
    }

    /**
     * Any stored text shorter than 10 characters counts as no user: the "{}" default has length 2
     * and gives null. Longer text is parsed by Gson into a new UserModel on every call.
     */
    public static UserModel getUser() {
        String data = getString(AppConstants.PREF.KEY_USER, "{}");
        if (Utils.isEmpty(data) || data.length() < 10)
            return null;
        Gson gson = new Gson();
        return gson.fromJson(data, UserModel.class);
    }

    public static boolean canRefresh() {
        return getBoolean(AppConstants.PREF.KEY_REFRESH, false);
    }

    public static void setRefresh(boolean value) {
        setBoolean(AppConstants.PREF.KEY_REFRESH, value);
    }

    public static int syncCount() {
        return getInt(AppConstants.PREF.KEY_SYNC_COUNT, 0);
    }

    /**
     * Two separate commits: the count first, then the date. A count of 0 resets the date to
     * DEFAULT_TIMESTAMP; any other count stamps the current time in epoch milliseconds.
     */
    public static void setSyncCount(int count) {
        setInt(AppConstants.PREF.KEY_SYNC_COUNT, count);
        if (count == 0) {
            setSyncDate(AppConstants.DEFAULT_TIMESTAMP);
        } else {
            setSyncDate(new Date().getTime());
        }
    }

    public static long getSyncDate() {
        return getLong(AppConstants.PREF.KEY_SYNC_DATE, AppConstants.DEFAULT_TIMESTAMP);
    }

    public static void setSyncDate(long syncDate) {
        setLong(AppConstants.PREF.KEY_SYNC_DATE, syncDate);
    }

    public static boolean syncedAllContact() {
        return getBoolean(AppConstants.PREF.KEY_SYNC_CONTACT, false);
    }

    public static void syncedAllContact(boolean value) {
        setBoolean(AppConstants.PREF.KEY_SYNC_CONTACT, value);
    }

    public static void savePushToken(String key) {
        setString(AppConstants.PREF.KEY_PUSH_TOKEN, key);
    }

    public static String getPushToken() {
        return getString(AppConstants.PREF.KEY_PUSH_TOKEN, "");
    }

    /**
     * Order matters: the device id and push token are read before the clear and written back after
     * it. The clear from removeAllData is already applied in memory, so these two commits land in
     * the emptied store and are not wiped.
     */
    public static void logout() {
        String deviceId = getString(AppConstants.PREF.DEVICE_ID, "");
        String savedToken = getPushToken();
        removeAllData();
        setDeviceId(deviceId);
        savePushToken(savedToken);
    }

    // set the device id
    public static void setDeviceId(String deviceId) {
        setString(AppConstants.PREF.DEVICE_ID, deviceId);
    }

    // return the device id or save new
    public static String getDeviceIMEI(Context context) {

        String deviceUniqueIdentifier = getString(AppConstants.PREF.DEVICE_ID, "");

        if (null == deviceUniqueIdentifier || 0 == deviceUniqueIdentifier.length()) {
            try {
                deviceUniqueIdentifier = AdvertisingIdClient.getAdvertisingIdInfo(MyApplication.context).getId();
            } catch (Exception e) {
                e.printStackTrace();
            }
            setDeviceId(deviceUniqueIdentifier);
        }

        return deviceUniqueIdentifier + "123";
    }

    public static void saveMenu(String jsonString) {
        setString(AppConstants.PREF.KEY_MENU_DATA, jsonString);
    }

    public static String getMenu() {
        return getString(AppConstants.PREF.KEY_MENU_DATA, "");
    }

    /**
     * Builds a JSON object of latitude, longitude, the current local time as MM-dd-yyyy HH:mm:ss
     * (24-hour), and the device id from getDeviceIMEI, which may fetch the advertising id. Any
     * exception stores null, which removes the key, so getLocation then returns an empty object.
     */
    public static void saveLocation(Location location) {

        JSONObject jsonObject = new JSONObject();

        try {
           Date date=new Date();
            SimpleDateFormat format = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss");

            jsonObject.put("latitude", location.getLatitude());
            jsonObject.put("longitude",location.getLongitude());
            jsonObject.put("date",format.format(date));
            jsonObject.put("device_id",getDeviceIMEI(MyApplication.context));
            setString(AppConstants.PREF.KEY_LOCATION, jsonObject.toString());
        } catch (Exception e) {
            setString(AppConstants.PREF.KEY_LOCATION, null);
        }
    }

    /**
     * Each call parses a new JSONObject, so callers such as Utils.sendLocation can add fields
     * without changing what is stored. A missing key gives the "{}" default, and malformed text
     * gives an empty object.
     */
    public static JSONObject getLocation() {
        try {
            return new JSONObject(getString(AppConstants.PREF.KEY_LOCATION, "{}"));
        } catch (JSONException e) {
            e.printStackTrace();
            return new JSONObject();
        }

    }

    public static boolean isLocationSend() {
        return getBoolean(AppConstants.PREF.KEY_LOCATION_SEND, false);
    }

    public static void isLocationSend(boolean val) {
         setBoolean(AppConstants.PREF.KEY_LOCATION_SEND, val);
    }

    /**
     * Stored under a literal key with no AppConstants entry. When nothing is saved, returns a
     * fixed default time in MM-dd-yyyy HH:mm:ss form.
     */
    public static String getLastSyncTime(){
        return getString("sync_time","10-31-2018 13:30:45");
    }

    public static void setLastSyncTime(String syncTime){
         setString("sync_time",syncTime);
    }

    public static void setReset(boolean val){
         setBoolean(AppConstants.PREF.KEY_RESET,val);
    }

    public static boolean canReset(){
        return getBoolean(AppConstants.PREF.KEY_RESET,false);
    }

    public static int getLastPageNo(){
        return MySharedPreference.getInt(AppConstants.PREF.KEY_LAST_PAGE_COUNT,0);
    }

    public static void setLastPageNo(int pageNo){
         setInt(AppConstants.PREF.KEY_LAST_PAGE_COUNT,pageNo);
    }

    public static String getSubTitle(){
        return getString(AppConstants.PREF.SUB_TITLE,"");
    }

    public static void setSubTitle(String subTitle){
         setString(AppConstants.PREF.SUB_TITLE,subTitle);
    }

    /**
     * Defaults to "online"; Utils.getMain compares this value ignoring case to pick the main
     * screen.
     */
    public static String getMode(){
        return getString(AppConstants.PREF.SEARCH_MODE,"online");
    }

    public static void setMode(String mode){
         setString(AppConstants.PREF.SEARCH_MODE,mode);
    }

    public static void updateAvailable(boolean isAvailable){

         setBoolean(AppConstants.PREF.UPDATE_AVAILABLE,isAvailable);

    }

    public static boolean isUpdateAvailable(){
        return  getBoolean(AppConstants.PREF.UPDATE_AVAILABLE, false);

    }

    public static void setContactNos(String contactNos){
         setString(AppConstants.PREF.KEY_CONTACT_NOS, contactNos);

    }

    public static String getContactNos(){
        // Defaults to "[]" so callers can parse the result as a JSON array even when nothing was
        // saved.
        return getString(AppConstants.PREF.KEY_CONTACT_NOS, "[]");

    }

    public static void adminConfirmNotificationPending(boolean isPending){
        setBoolean(AppConstants.PREF.ADMIN_CONFIRM_NOTIFICATION_PENDING, isPending);
    }

    public static boolean isAdminConfirmNotifPending(){
        return  getBoolean(AppConstants.PREF.ADMIN_CONFIRM_NOTIFICATION_PENDING, false);
    }

    public static void setAdminConfirmNotificationPendingCount(int count){
        setInt(AppConstants.PREF.ADMIN_CONFIRM_NOTIFICATION_PENDING_COUNT, count);
    }
    public static int getAdminConfirmNotifPendingCount(){
        return getInt(AppConstants.PREF.ADMIN_CONFIRM_NOTIFICATION_PENDING_COUNT, 0);
    }

    public static void setLoginType(String type){
        setString(AppConstants.PREF.KEY_LOGIN_TYPE, type);
    }

    /**
     * Defaults to "" rather than null, so Utils.syncDeviceToken can call equalsIgnoreCase on the
     * result.
     */
    public static String getLoginType(){
       return getString(AppConstants.PREF.KEY_LOGIN_TYPE, "");
    }

}
