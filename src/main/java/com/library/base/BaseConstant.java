/*
 * Process-wide settings held as mutable static fields. Most are overwritten by
 * BaseApplication.onCreate from the configuration, so any read before that sees the defaults here:
 * nulls, zeros and a 2000 ms interval.
 */
package com.library.base;

import android.os.Environment;

/**
 * Description:基本请求常量
 */
public class BaseConstant {
    public static String BASE_SD_SAVE_DIR = Environment.getExternalStorageDirectory().getPath();
    public static String BASE_CACHE_DIR = null;
    public static String BASE_REQUEST_URL = null;
    public static boolean DEBUG = false;
    /**
     * BaseHandle compares response codes with these values through Objects.equals, so their boxed
     * type must match the type of the code, for example Integer with Integer.
     */
    public static Object SUCCESS = null, ERROR = null, RESET_LOGIN = null;
    public static int BUTTON_INTERVAL = 2000;

    public static boolean ENABLE_HTTP_CACHE = false;
    public static long HTTP_READ_TIME_OUT = 0, HTTP_WRITE_TIME_OUT = 0, HTTP_CONNECTION_TIME_OUT = 0;
    public static int HTTP_CACHE_TIMEOUT = 0;
    public static final String CONTENT_TYPE_APPLICATION_JSON = "Content-Type:application/json; charset=utf-8";
    public static String AUTH_TOKEN_KEY = "Authorization", AUTH_TOKEN_VALUE = null;
    public static final String APPLICATION_OCTET_STREAM = "application/octet-stream";
    public static final String APPLICATION_FORM_URLENCODED = "application/x-www-form-urlencoded";
    public static final String MULTIPART_FORM_DATA = "multipart/form-data;charset-UTF-8";
}
