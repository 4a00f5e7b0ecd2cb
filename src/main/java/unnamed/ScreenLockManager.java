/*
 * Decides when the app must show the PIN lockout screen. Activity start and stop calls keep a
 * count of visible activities. When the count falls to zero, the idle clock restarts and the
 * notifier is told the app is in the background; when it rises from zero, the app is marked
 * foreground and the lock is checked. The lock holds when the controller asks for shutdown or,
 * with locking enabled, when idle time reaches the configured lockout time. A shown lockout stays
 * pending until markUnlocked or reset.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;

import cloud.dorralio.app.AppMain;
import cloud.dorralio.app.utils.common.PinLockoutActivity;

import java.util.concurrent.atomic.AtomicInteger;

public class ScreenLockManager
{

    private long lastUsedMillis;
    /**
     * While true, activityStopped leaves the idle clock alone, so an unanswered PIN prompt still
     * counts as locked on the next return.
     */
    private boolean lockPending;
    private boolean lockingEnabled;
    private AtomicInteger activeCount;

    public ScreenLockManager()
    {
        AppLog.debug("ScreenLockManager", "ScreenLockManager()");
        lastUsedMillis = 0;
        lockPending = false;
        lockingEnabled = false;
        activeCount = new AtomicInteger();

        AppLog.debug("ScreenLockManager", "  updating lastMillis  #2");
        lastUsedMillis = System.currentTimeMillis();
    }

    private long getLockoutMillis()
    {
        // The setting is in seconds; 30 becomes 30000 ms.
        return Settings2.lockoutTime.getValue() * 1000L;
    }

    public void enableLock()
    {
        // Passes false, so a clock that is already set is kept, not restarted.
        updateLastUsedTime(false);
        lockingEnabled = true;
        AppLog.debug("ScreenLockManager", "lockout enabled via enableLock()");
    }

    public void disableLock()
    {
        updateLastUsedTime(false);
        lockingEnabled = false;
    }

    public void updateLastUsedTime(boolean forceUpdate)
    {
        AppLog.debug("ScreenLockManager", "updateLastUsedTimeToNow(" + forceUpdate + ")");

        if (lastUsedMillis == 0 || forceUpdate == true)
        {
            AppLog.debug("ScreenLockManager", "  updating lastMillis (was " + lastUsedMillis + ")");
            lastUsedMillis = System.currentTimeMillis();
        }
    }

    public boolean isLocked()
    {
        // A shutdown request locks even when locking is disabled.
        boolean shouldShutdown = AppMain.getInstance().getController().shouldShutdown();
        boolean retValue = shouldShutdown;

        if (lockingEnabled)
        {
            long now = System.currentTimeMillis();

            long deltat = (now - lastUsedMillis);
            AppLog.debug("ScreenLockManager", "delttaT=" + deltat + " lockoutTime=" + getLockoutMillis());

            // With a 60 s lockout, an idle gap of exactly 60000 ms already locks.
            if (deltat >= getLockoutMillis())
            {
                retValue = true;
            }
        }

        AppLog.debug("ScreenLockManager", "returning " + retValue);
        return retValue;
    }

    public void activityStopped(Context context)
    {
        AppLog.debug("ScreenLockManager", "went away " + getActivityString(context));

        AppLog.debug("ScreenLockManager", "  updating lastMillis #4");

        AppLog.debug("XQTEST", "ScreenLockManager.wentAway cnt-- was " + activeCount.get() + " became " + (activeCount.get() - 1));
        // Only the stop that takes the count to zero or below goes on; with two activities
        // started, the first stop leaves 1 and returns here.
        if ( (activeCount.decrementAndGet()) > 0)
        {
            return;
        }

        AppLog.debug("XQTEST", "ScreenLockManager.cameBack -- entering lockable state");

        AppMain.getInstance().getNotifier().setInForeground(false);

        // With a lock pending, the old timestamp is kept, so the idle gap keeps growing and the
        // lock still holds.
        if (lockPending == false)
        {
            lastUsedMillis = System.currentTimeMillis();
        }
    }

    private static String getActivityString(Context context)
    {
        StringBuilder s = new StringBuilder();
        // Guards against a null current activity before naming its class.
        s.append(AppMain.getInstance().getActivity() == null ? "getActivity() => null"
                : AppMain.getInstance().getActivity().getClass() == null ? "getActivity().getClass() => null" : AppMain.getInstance().getActivity()
                        .getClass().getName());
        s.append(" ");
        s.append(context.getClass().getName());

        return s.toString();
    }

    public void activityStarted(Context context)
    {
        AppLog.info("ScreenLockManager", "came back mngr.lastmillis = " + lastUsedMillis + " " + ScreenLockManager.getActivityString(context));

        AppLog.debug("XQTEST", "ScreenLockManager.cameBack cnt++ was " + activeCount.get() + " became " + (activeCount.get() + 1));
        // getAndIncrement returns the old count, so only the start that moves it from zero checks
        // the lock.
        if( (activeCount.getAndIncrement()) > 0)
        {
            return;
        }

        AppLog.debug("XQTEST", "ScreenLockManager.cameBack -- leaving lockable state");
        AppMain.getInstance().getNotifier().setInForeground(true);

        if (isLocked())
        {
            // Stays set until markUnlocked() clears it.
            lockPending = true;

            // Show PIN dialog
            showPinLockout(context);
        }
    }

    /**
     * A fresh start for a new signup: no PIN prompt pending and the idle clock from now.
     */
    public void reset()
    {
        lockPending = false;
        updateLastUsedTime(true);
    }

    public boolean needAuthCodeForDB()
    {
        // True if the controller requires an auth code or the screen lock currently holds.
        return AppMain.getInstance().getController().needAuthCodeForDB() || isLocked();
    }

    public void markUnlocked()
    {
        lockPending = false;

        AppLog.debug("ScreenLockManager", "onPinAuthenticatedCorrect()");
        lastUsedMillis = System.currentTimeMillis();

        AppLog.debug("ScreenLockManager", "  updating lastMillis #1");
    }

    private static void showPinLockout(Context context)
    {
        PinLockoutActivity.launchPageWithBundle(context, false, null, null);
    }

    /*
     * Launch into another activity, and enforce PinLockout.
     */
    public static void launchActivity(Context context, Class<?> activityClass)
    {
        // When locked, the target class goes to the PIN lockout page instead of being started
        // directly.
        if (AppMain.getInstance().appState.isLocked())
        {
            PinLockoutActivity.launchPageWithBundle(context, false, activityClass, null);
        }
        else
        {
            ActivityLauncher.launch(context, activityClass, null);
        }
    }
    
    /*
     * Launch into another activity, and enforce PinLockout.
     */
    public static void launchActivityWithBundle(Context context, Class<?> activityClass, Bundle bundle)
    {
        // Same as launchActivity, with the bundle passed through on both paths.
        if (AppMain.getInstance().appState.isLocked())
        {
            PinLockoutActivity.launchPageWithBundle(context, false, activityClass, bundle);
        }
        else
        {
            ActivityLauncher.launch(context, activityClass, bundle);
        }
    }

}
