/*
 * Collects the host app's package name, version name and display label, and serves them from one
 * process-wide instance. getInstance builds that instance on its first call with double-checked
 * locking, so the Context passed first decides every later result. The constructor does all
 * lookups through PackageManager and resolves the label under an English configuration. If no text
 * results, it falls back to the system label; any exception is logged and leaves the remaining
 * fields null.
 */
package com.weltelio.analytics;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.Log;

import java.util.Locale;

/*
 * Responsibilities: Tracking App info
 */
class AppInfo {

    /**
     * Volatile so that a thread skipping the synchronized block in getInstance sees a fully built
     * instance.
     */
    private static volatile AppInfo instance;
    static final String TAG = WelteLio.TAG + "-ai";
    private String appName;
    private String packageName;
    private String versionName;

    private AppInfo(Context context) {
        try {
            packageName = context.getPackageName();
            PackageManager packageManager = context.getPackageManager();
            if (packageManager == null) {
                Log.w(TAG, "PackageManager is null");
            } else {
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, 0);
                versionName = packageManager.getPackageInfo(packageName, 0).versionName;
                // Label resources are read under an English locale, so a translated label yields
                // its English text; updateConfiguration below applies this to the package's
                // Resources before getString reads it.
                Configuration config = new Configuration();
                Locale locale = new Locale("en");
                config.locale = locale;
                Resources resources = packageManager.getResourcesForApplication(packageName);
                if (resources == null) {
                    Log.w(TAG, "Resources is null");
                } else {
                    resources.updateConfiguration(config, context.getResources().getDisplayMetrics());
                    // A label given as literal text has no labelRes (0); the fallback below
                    // reads it.
                    if (applicationInfo.labelRes != 0) {
                        appName = resources.getString(applicationInfo.labelRes);
                    }
                }
                // Also reached when resources were null or getString gave empty text;
                // getApplicationLabel then supplies the label.
                if (Utils.isStringEmptyOrNull(appName)) {
                    appName = (String) packageManager.getApplicationLabel(applicationInfo);
                }
            }
        } catch (Exception e) {
            // Exceptions such as NameNotFoundException are only logged: fields set before the
            // failure keep their values, and the rest stay null.
            Log.e(TAG, "", e);
        }
    }

    public static AppInfo getInstance(Context context) {
        if (instance == null) {
            synchronized (AppInfo.class) {
                if (instance == null) {
                    instance = new AppInfo(context);
                }
            }
        }
        return instance;
    }

    public String getAppName() {
        return appName;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getVersionName() {
        return versionName;
    }
}
