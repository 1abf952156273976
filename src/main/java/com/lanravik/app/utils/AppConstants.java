/*
 * Constants shared across the app: server endpoint URLs, keys for Intent extras and for the shared
 * preference store, request codes, and the two login type values. Every endpoint appends a path
 * segment to one base URL, so changing the base moves every call at once. MySharedPreference reads
 * and writes under the PREF keys, so renaming a key leaves any value saved under the old name
 * unread.
 */
package com.lanravik.app.utils;

public class AppConstants {

    /**
     * Epoch-millisecond value meaning "no sync yet". MySharedPreference stores it when the sync
     * count is set to 0, and returns it when no sync date was saved.
     */
    public static final long DEFAULT_TIMESTAMP = 0;


    public interface URLS {

        /**
         * Ends with a slash because each endpoint is plain concatenation, e.g. BASE_URL + "login1"
         * ends in /api/Home/login1.
         */
        String BASE_URL = "https://api.vehicle-search.example/api/Home/";

        String LOGIN = BASE_URL+"login1";


        String POST_LOCATION = BASE_URL+"location";


        String POST_DEVICE_TOKEN = BASE_URL+"save_token";


        String GET_VEHICLE_DATA = BASE_URL+"search";
        String SEARCH_VEHICLE = BASE_URL+"offline_search_vehicle";


        String SEND_OTP = BASE_URL+"send_otp";
        String CONTACT_LIST = BASE_URL+"contact_list";
        String GET_CONTACT_NO = BASE_URL+"confirmation_no";
        /**
         * Resolves to the same URL as GET_VEHICLE_DATA.
         */
        String GET_VEHICLE = BASE_URL+"search";
        String POST_CONFIRM_SAVE = BASE_URL+"confirm_save";


        //financer
        String FINANCIER_LIST = BASE_URL+"financier_list";
        String FINANCE_TOTAL_RECORD = BASE_URL+"financier_total_record";

        String CHECK_STATUS = BASE_URL+"check_status";
        String MENU = BASE_URL+"menu";

        //Agency APIs

        String AGENCY_LOGIN = BASE_URL+"agency_login";
        String AGENCY_OTP = BASE_URL+"agency_otp";
        String AGENT_LOGIN = BASE_URL+"agent_login";
        String AGENT_OTP = BASE_URL+"agent_otp";
        String AGENCY_VERIFY = BASE_URL+"agency_verify";
        String AGENCY_CHECK_STATUS = BASE_URL+"agency_status";
        /**
         * Same URL as CHECK_STATUS.
         */
        String AGENT_CHECK_STATUS = BASE_URL+"check_status";
        /**
         * Same URL as FINANCIER_LIST.
         */
        String FINANCE_LIST = BASE_URL+"financier_list";

        String AGENCY_FORGOT_PASSWORD = BASE_URL+"agency_forgot_password";
        String AGENT_FORGOT_PASSWORD = BASE_URL+"agent_forgot_password";
        String AGENCY_RESET_PASSWORD = BASE_URL+"agency_reset_password";
        String AGENT_RESET_PASSWORD = BASE_URL+"agent_reset_password";

    }

    /**
     * Keys for values passed between screens in Intent extras or Bundles; the sender and the
     * reader must use the same constant.
     */
    public interface BUNDLE {
        String TITLE = "title";
        String REFRESH = "refersh";
        String USER = "user";
        String LOGIN_ID = "login_id";
        String URL = "url";
        String FORCE_UPDATE = "force_update";
        String MARQUEE = "marquee";
        String IS_FREE = "is_free";
        String IS_STANDARD = "is_standard";
        String AGENCY_CODE = "AGENCY";
        String TEMP_CODE = "TEMP_CODE";
        String LOGIN_TYPE = "login_type";

    }

    /**
     * Request codes for activity results and permission prompts; values must stay distinct so a
     * result handler can tell which request returned.
     */
    public interface REQ_CODE {

        int REQUEST_SMS_CODE = 100;
        int PERMISSION_LOCATION = 102;
        int REQUEST_CHECK_SETTINGS = 103;
        int REQUEST_READ_PHONE_STATE = 104;
        int REQUEST_CHECK_INTERNET = 105;
        int REQUEST_FREE_PAID = 106;
        int REQUEST_RESET_AGENCY_PWD = 107;
        int REQUEST_RESET_AGENT_PWD = 108;
        int REQUEST_SPPECH_TEXT = 109;
        int REQUEST_CODE_ADMIN_NOTIF = 110;

    }

    /**
     * Values stored under PREF.KEY_LOGIN_TYPE. Utils.syncDeviceToken compares against AGENT
     * ignoring case and treats any other value as an agency login.
     */
    public interface LOGIN_TYPE {
        String AGENCY = "AGENCY";
        String AGENT = "AGENT";
    }

    public interface PREF {
        String KEY_USER_LOGIN = "key_user_login";
        String KEY_USER = "key_user";
        String KEY_REFRESH = "key_refresh";
        String KEY_MENU_DATA = "key_menu_data";
        String KEY_LOCATION = "key_location";
        /**
         * Sync count and sync date are written together by MySharedPreference.setSyncCount.
         */
        String KEY_SYNC_COUNT = "sync_count";
        String KEY_SYNC_DATE = "sync_date";
        String KEY_SYNC_CONTACT = "synced_contact";
        String KEY_PUSH_TOKEN = "push_token";
        String KEY_RESET = "key_reset";
        String KEY_LAST_PAGE_COUNT = "page_count";
        String KEY_LOCATION_SEND = "key_location_send";
        String SUB_TITLE = "sub_title";
        String SEARCH_MODE = "search_mode";
        String UPDATE_AVAILABLE = "update_available";
        String KEY_CONTACT_NOS = "contact_nos";
        String KEY_VEHICLE_SERVICE_STATE = "vehicle_service_state";
        String ADMIN_CONFIRM_NOTIFICATION_PENDING = "admin_confirm_notif_pending";
        String ADMIN_CONFIRM_NOTIFICATION_PENDING_COUNT = "admin_confirm_notif_pending_count";


        //financer
        String KEY_LAST_FINANCE_TIME = "last_finance_time";
        String KEY_LAST_SUB_FINANCE = "last_sub_finance";
        String KEY_FINANCER = "financer";
        String KEY_LOGIN_TYPE = "login_type";

        /**
         * Device id is one of the two values MySharedPreference.logout restores after clearing the
         * store; the push token is the other.
         */
        String DEVICE_ID = "device_id";
    }
}
