/*
 * Stand-in for androidx.multidex.MultiDexApplication (AndroidX is not served here). The JVM host
 * loads every class from one class path, so there are no secondary dex files to install.
 */
package androidx.multidex;

import android.app.Application;

/**
 * AndroidX's version installs MultiDex in attachBaseContext; this stub overrides nothing.
 */
public class MultiDexApplication extends Application {
}
