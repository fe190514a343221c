/*
 * Shared string constants: a platform code, the API base address, and the key names under which
 * user and device fields are stored.
 */
package com.brimebex.constants;

public class WsConstant {

    public static final String ANDROID_CODE = "1";

    /**
     * Ends in a slash, so endpoint paths appended to it need no leading slash.
     */
    public static final String API_BASE_URL = "https://api.example/v1/";


    public static final String TOKEN = "gcm_token";
    public static final String DISTANCE = "distance";
    /**
     * The string values are the keys themselves, so renaming a constant is harmless, but editing
     * its text changes the key and values saved under the old text are no longer found.
     */
    public static final String SP_USER_ID = "user_id";
    public static final String SP_USER_NAME = "user_name";
    public static final String SP_USER_ABOUT = "user_about";
    public static final String SP_USER_EMAIL = "user_email";
    public static final String SP_USER_GENDER = "user_gender";
    public static final String SP_USER_DOB = "user_dob";
    public static final String SP_USER_TYPE = "user_type";
    public static final String SP_USER_COUNTRY = "user_country";
    public static final String SP_USER_STATE = "user_state";
    public static final String SP_USER_CITY = "user_city";
    public static final String SP_USER_DEVICE_TYPE = "user_device_type";
    public static final String SP_USER_DEVICE_TOKEN = "user_device_token";
    public static final String SP_USER_PREF_LOCATION = "user_prefered_location";
    public static final String SP_USER_MIN_AGE = "user_prefered_min_age";
    public static final String SP_USER_MAX_AGE = "user_prefered_max_age";
    public static final String SP_USER_PREF_GENDER = "user_prefered_gender";
    public static final String SP_USER_MAX_DIS = "user_prefered_max_distance";
    public static final String SP_USER_IS_ACTIVE = "user_isactive";
    public static final String SP_USER_THUMB = "user_thumb";
    public static final String SP_USER_IMAGE = "user_image";
    public static final String SP_USER_TOKEN = "user_token";
    /**
     * Latitude and longitude are kept under separate keys and read back separately.
     */
    public static final String SP_USER_LAT = "user_latitude";
    public static final String SP_USER_LNG = "user_longitude";
}
