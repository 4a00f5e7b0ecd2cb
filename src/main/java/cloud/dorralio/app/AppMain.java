/*
 * Application subclass that serves as the process-wide hub other classes reach through
 * getInstance(). onCreate records the instance, loads the SQLCipher native libraries, creates the
 * database helper, security controller and notifier, registers screen, Wi-Fi and
 * activity-lifecycle listeners, and starts the launcher workers and a telnet console. It also
 * holds shared state: the resumed activity, the running AropaService, a lazily opened shared
 * database and a lazily created signup manager. ensureInitialized runs onInitialize a single time,
 * which loads settings and may enable the screen lock.
 */
package cloud.dorralio.app;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import cloud.dorralio.app.utils.WifiListener;

import java.util.HashSet;
import java.util.Set;

import net.sqlcipher.database.SQLiteDatabase;

import org.acra.ACRA;

import unnamed.AppConsole;
import unnamed.AppLog;
import unnamed.ActivityLauncher;
import unnamed.CertificateHasher;
import unnamed.MsgCategory;
import unnamed.NotificationLogic;
import unnamed.NotifierDbHelper;
import unnamed.ScreenLockManager;
import unnamed.SecurityLevel;
import unnamed.SecurityManager;
import unnamed.Settings2;
import unnamed.SignupManager;
import unnamed.TabList;
import unnamed.TelnetServer;

public class AppMain extends Application {

    /**
     * Object returned by getInstance(); set by the first onCreate and reassigned or cleared in
     * onTerminate.
     */
    private static AppMain instance;
    /**
     * Every AppMain whose onCreate has run and whose onTerminate has not; a second instance is
     * added here but does not replace instance.
     */
    private static Set<AppMain> instances = new HashSet<AppMain>();

    private NotifierDbHelper databaseHelper;

    /**
     * Guards SQLiteDatabase.loadLibs so this object calls it at most once.
     */
    private boolean libsLoaded;

    private SecurityManager controller;
    private NotificationLogic notifier;

    /* The activity currently in the foreground, or null */
    private Activity currentActivity = null;

    private Context context;

    /**
     * Set by AropaService in its onCreate and cleared in its onDestroy; read and written under
     * this object's lock.
     */
    private AropaService service;
    public final ScreenLockManager appState;


    private boolean initialized = false;
    private boolean embedded = false;
    /**
     * Records whether setEmbedded was ever called, so isEmbedded can warn on a read that comes
     * first.
     */
    private boolean embeddedSet = false;

    public MsgCategory currentCategory;
    public final TabList categories;
    private WifiListener wifiListener;

    private SignupManager signupManager;
    private SQLiteDatabase database;

    /**
     * Throws until the first onCreate has run, and again after the last instance has run
     * onTerminate.
     */
    public static AppMain getInstance() {
        if(instance == null)
            throw new IllegalStateException("Trying to get Application Context without having one set");
        return instance;
    }

    public static boolean hasInstance() {
        return (instance != null);
    }

    /**
     * categories and appState are final and are built here, before onCreate, so they exist for any
     * code that runs during onCreate.
     */
    public AppMain() {
        signupManager = null;
        database = null;
        currentCategory = MsgCategory.alert;
        categories = new TabList();
        libsLoaded = false;
        service = null;
        appState = new ScreenLockManager();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        AppLog.i("sush", "AppMain.onCreate() started");
        AppLog.i("aropa-android", "AropaVersion is 568 3.6.8");
        // Only the first instance becomes the shared one; a later one is logged and tracked, and
        // getInstance() keeps returning the first.
        if (instances.isEmpty()) {
            instance = this;
        } else {
            AppLog.warn("AppMain", "An application.onCreate is called when "+instances.size()+" already exist");
        }
        instances.add(this);
        context = this;

        // CertificateHasher is only initialised on API level 28 (P) and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
            CertificateHasher.init(null);

        // These three categories are the default list that CustomMainWindow parses when its intent
        // names no categories.
        categories.addCategory(MsgCategory.alert);
        categories.addCategory(MsgCategory.promo);
        categories.addCategory(MsgCategory.notif);

        controller = new SecurityManager();
        notifier = new NotificationLogic();

        ACRA.init(this);

        if(!libsLoaded) {
            // SQLCipher's native libraries must be loaded before the helper below opens any
            // encrypted database.
            SQLiteDatabase.loadLibs(this);
            libsLoaded = true;
        }
        if(databaseHelper == null)
            databaseHelper = new NotifierDbHelper(context);

        registerScreenReceiver();
        registerActivityCallbacks();

        ActivityLauncher.setAppContext(this);
        ActivityLauncher.startWorkers();
        TelnetServer.start(TelnetServer.APP_CONSOLE_PORT, new AppConsole());

        AppLog.i("sush", "AppMain.onCreate() finished");
    }

    /**
     * A non-null service replacing another non-null one is logged but still accepted; passing null
     * clears the reference.
     */
    public synchronized void setService(AropaService service) {
        AppLog.i("mycroft", "AppMain.setService "  + this.service + " => " + service);
        if((service != null) && (this.service != null))
            AppLog.d("XBOOT", "== AppMain.setService() setting while set");
        this.service = service;
    }

    public synchronized  AropaService getService() {
        return this.service;
    }

    public NotifierDbHelper getDatabaseHelper() {
        return databaseHelper;
    }

    // Used by Service
    public NotificationLogic getNotifier() {return this.notifier; }

    public SecurityManager getController() {
        return controller;
    }

    /**
     * Null between an activity's pause and the next activity's resume.
     */
    public Activity getActivity() {
        return currentActivity;
    }

    /**
     * Throws Error, not an exception, when getOrCreateSignupManager has not run yet.
     */
    public SignupManager getSignupManager() {
        if(signupManager == null)
            throw new Error("Signup manager wasn't created");
        return signupManager;
    }

    /**
     * Under this object's lock, creates a SignupManager if this object has none, storing it on the
     * getInstance() object.
     */
    public SignupManager getOrCreateSignupManager() {
        synchronized (this) {
            SignupManager sm = signupManager;
            if (signupManager == null)
                sm = AppMain.getInstance().signupManager = new SignupManager();
            return sm;
        }
    }

    /**
     * Opens the writable database lazily, and hands the same object back to every caller until
     * the helper is closed (as signup does).
     */
    public SQLiteDatabase openDatabase() {
        synchronized (this) {
            // A handle that was closed elsewhere, such as by the helper during signup, is replaced
            // by a fresh writable one on the next call.
            if (database == null || !database.isOpen()) {
                database = databaseHelper.openWritable();
            }
            return database;
        }
    }

    /**
     * Same as openDatabase().
     *
     * @return SQLiteDatabase
     */
    public SQLiteDatabase getDatabase() {
        return openDatabase();
    }

    public Context getContext() {
        return this.context;
    }

    /**
     * Convenience method.
     * @param str_id
     * @return
     */
    public String getString2(int str_id) {
        return getContext().getString(str_id);
    }

    public void onScreenEvent(Context context, Intent intent) {
        AppLog.i("XBOOT", "AppMain.onReceive -- " + intent.getAction() + " " + intent);
    }

    /**
     * Registers one receiver for six screen and user actions, each forwarded to onScreenEvent, and
     * then starts the Wi-Fi listener against this application.
     */
    private void registerScreenReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        filter.addAction(Intent.ACTION_USER_BACKGROUND);
        filter.addAction(Intent.ACTION_USER_FOREGROUND);
        filter.addAction(Intent.ACTION_USER_INITIALIZE);
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onScreenEvent(context, intent);
            }
        }, filter);

        wifiListener = new WifiListener();
        wifiListener.registerReceivers(this);
    }

    /**
     * Only resume and pause maintain currentActivity; create and start just log, and the remaining
     * callbacks do nothing.
     */
    private void registerActivityCallbacks() {
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                AppLog.d("AlertnaApp", "AcctivityCreated "+activity.getClass().getName());
            }

            @Override
            public void onActivityStarted(Activity activity) {
                AppLog.d("AlertnaApp", "AcctivityStarted "+activity.getClass().getName());
            }

            @Override
            public void onActivityResumed(Activity activity) {
                currentActivity = activity;
            }

            @Override
            public void onActivityPaused(Activity activity) {
                // Clearing only when the paused activity is still the current one keeps a pause
                // that arrives after another activity's resume from wiping the newer activity.
                if (currentActivity == activity)
                    currentActivity = null;
            }

            @Override
            public void onActivityStopped(Activity activity)
            {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState)
            {

            }

            @Override
            public void onActivityDestroyed(Activity activity)
            {

            }
        });
    }


    @Override
    public void onTerminate() {
        super.onTerminate();
        AppLog.d("Alertna", "AppMain.onTerminate()");
        AppLog.d("XBOOT", "AppMain.onTerminate()");
        // When this was the shared instance and others remain, an arbitrary one from the HashSet
        // is promoted; with none left, getInstance() starts throwing.
        synchronized(this) {
            instances.remove(this);
            if (instances.isEmpty()) {
                instance = null;
            } else if (instance == this) {
                instance = instances.toArray( new AppMain[]{} )[0];
            }
        }
    }

    /**
     * Intended to be used in pair with openDatabase();
     *
     * @param db the database to close, unless it is the shared one
     * @return A NULL value to clear the database.
     */
    public SQLiteDatabase closeDatabase(SQLiteDatabase db) {
        // The shared handle from openDatabase is left open; returning null lets a caller write db
        // = closeDatabase(db) to drop its reference.
        if((db != database) && (db != null))
            db.close();
        return null;
    }

    /**
     * Runs onInitialize() once.
     */
    public void ensureInitialized() {
        // Fast path without the lock, rechecked inside it so two racing threads do not both run
        // onInitialize. The flag is set only after onInitialize returns, so a throw there leaves
        // the next call to try again.
        if(initialized)
            return;
        synchronized (this) {
            if (!initialized) {
                onInitialize();
                initialized = true;
            }
        }
    }

    public boolean isEmbedded() {
        // Returns false, with a warning, before setEmbedded has been called.
        if (!embeddedSet)
            AppLog.warn("AppMain", "Reading gIsEmbedded when it wasnt set. Check why. Stack trace is below.");
        return embedded;
    }

    public void setEmbedded(boolean embedded)
    {
        this.embedded = embedded;
        embeddedSet = true;
    }

    /**
     * Hook run once by ensureInitialized()
     */
    public void onInitialize() {
        // Settings are loaded before securityLevel is read; every level other than low enables the
        // lock.
        Settings2.loadAll();
        if (Settings2.securityLevel.get() != SecurityLevel.low)
            appState.enableLock();
    }

}
