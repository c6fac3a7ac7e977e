/*
 * Gathers device facts for analytics into a lazily created singleton. The constructor reads the
 * Android ID, WebView user agent, build model and maker, OS release, locale, time zone and network
 * operator name, and classifies the screen size. Most values are fixed at construction.
 * getConnectionType, getOrientation and getUserAgent instead use the static context, which every
 * getInstance call replaces, so they reflect the Context passed most recently. A construction off
 * the main thread leaves the user agent null until getUserAgent runs on the main thread.
 */
package com.weltelio.analytics;

import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.webkit.WebView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/*
 * Responsibilities: Tracking Device Information
 */
class DeviceInfo {

    static final String TAG = WelteLio.TAG + "-di";
    /**
     * Overwritten on every getInstance call, even after the instance exists; read by the getters
     * that query the system at call time.
     */
    private static Context context;
    private static volatile DeviceInfo instance;
    private String deviceId;
    private String userAgent;
    private String model;
    private String manufacture;
    private String osVersion;
    private String locale;
    private String timezoneId;
    private String timezoneOffset;
    private String carrierName;
    /**
     * Set by the constructor to 1 for large or extra-large screens and 0 otherwise; -1 is only the
     * field's initial value.
     */
    private int type = -1;


    private DeviceInfo(Context context) {
        this.deviceId = getAndroidId(context);
        this.userAgent = getWebViewUserAgent(context);
        this.model = android.os.Build.MODEL;
        this.manufacture = android.os.Build.MANUFACTURER;
        this.osVersion = android.os.Build.VERSION.RELEASE;
        // Locale.toString joins its parts with underscores, so en_US becomes en-US.
        this.locale = Locale.getDefault().toString().replace("_", "-");
        this.timezoneOffset = getDeviceTimeZoneOffset();
        this.timezoneId = getDeviceTimeZoneId();
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        this.carrierName = telephonyManager.getNetworkOperatorName();
        this.type = isTablet(context) ? 1 : 0;
    }

    private String getAndroidId(Context context) {
        String id = null;
        try {
            // Any Throwable is logged and null is returned.
            id = android.provider.Settings.Secure.getString(context.getContentResolver(),
                    android.provider.Settings.Secure.ANDROID_ID);
        } catch (Throwable e) {
            Log.e(TAG, "", e);
        }
        return id;
    }

    private String getDeviceTimeZoneId() {
        String timeZoneId = null;
        TimeZone timeZone = TimeZone.getDefault();
        if (timeZone != null) {
            timeZoneId = timeZone.getID();
        }
        return timeZoneId;
    }

    private String getDeviceTimeZoneOffset() {
        String timeZoneOffset = null;
        // Pattern Z gives the RFC 822 offset without a colon, such as +0300 or -0530.
        SimpleDateFormat format = new SimpleDateFormat("Z", Locale.getDefault());

        TimeZone timeZone = TimeZone.getDefault();
        if (timeZone != null) {
            format.setTimeZone(timeZone);
            timeZoneOffset = format.format(new Date());
        }
        // Inserts a colon after the sign and hours: +0300 has length 5 and no colon, so it becomes
        // +03 plus :00, giving +03:00. Other shapes pass through unchanged.
        if (timeZoneOffset != null && !timeZoneOffset.contains(":") && timeZoneOffset.length() == 5) {
            timeZoneOffset = timeZoneOffset.substring(0, 3) + ":" + timeZoneOffset.substring(3, 5);
        }
        return timeZoneOffset;
    }

    public static DeviceInfo getInstance(Context context) {
        DeviceInfo.context = context;
        if (instance == null) {
            synchronized (DeviceInfo.class) {
                if (instance == null) {
                    instance = new DeviceInfo(context);
                }
            }
        }
        return instance;
    }

    public static long getSystemTimeInMilliSeconds() {
        return System.currentTimeMillis();
    }

    public static String getSystemTimeInMilliSecondsString() {
        return String.valueOf(getSystemTimeInMilliSeconds());
    }

    public static long getSystemTimeInSeconds() {
        // Integer division truncates, so 1999 ms gives 1 s.
        return System.currentTimeMillis() / 1000;
    }

    public static String getSystemTimeInSecondsString() {
        return String.valueOf(getSystemTimeInSeconds());
    }

    private String getWebViewUserAgent(Context context) {
        String ua = null;
        // A WebView must be created on the main thread; elsewhere this returns null, and
        // getUserAgent retries later.
        if (isThreadIsMain()) {
            WebView wv = new WebView(context);
            ua = wv.getSettings().getUserAgentString();
            // The WebView exists only to read its settings, so it is destroyed at once.
            wv.destroy();
        } else {
            Log.w(TAG, "WebView UserAgent null, call this method from main thread");
        }
        return ua;
    }

    private boolean isTablet(Context context) {
        // Masking keeps only the size bits of screenLayout. The size constants ascend from small
        // through normal and large to xlarge, so >= LARGE matches both large and xlarge.
        return (context.getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK) >=
                Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    private boolean isThreadIsMain() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public String getCarrierName() {
        return carrierName;
    }

    public int getConnectionType() {
        int type = -1;
        try {
            // With no active network, getType on null throws and the catch leaves -1; otherwise
            // the result is a ConnectivityManager type constant such as TYPE_WIFI.
            ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
            type = networkInfo.getType();
        } catch (Exception e) {
            Log.d(TAG, "", e);
        }
        return type;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getLocale() {
        return locale;
    }

    public String getManufacture() {
        return manufacture;
    }

    public String getModel() {
        return model;
    }

    public String getOS() {
        return "Android";
    }

    public String getOSVersion() {
        return osVersion;
    }

    public int getOrientation() {
        return context.getResources().getConfiguration().orientation;
    }

    public String getTimezoneId() {
        return timezoneId;
    }

    public String getTimezoneOffset() {
        return timezoneOffset;
    }

    public int getType() {
        return type;
    }

    public String getUserAgent() {
        // Retries the main-thread WebView read with the latest context when construction ran on
        // another thread; the value stays null while this is called off the main thread.
        if (userAgent == null) {
            userAgent = getWebViewUserAgent(context);
        }
        return userAgent;
    }
}
