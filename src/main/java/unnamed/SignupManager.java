/*
 * Completes first-time setup. finishSignup closes any open database helper, has the controller
 * create and store a new key under the chosen level and code, unlocks it, and opens then closes
 * the database once. The signedUp flag limits that work to one run per instance. confirmSignup
 * then records the auth type and the configured flag, saves the settings and flushes the
 * Communicator cache.
 */
package unnamed;

import cloud.dorralio.app.AppMain;

import net.sqlcipher.database.SQLiteDatabase;

public class SignupManager {

    boolean signedUp = false;

    public SignupManager() {
        AppLog.info("AlertnaApp", "SignupManager constructor");
    }

    public void storePin(SecurityLevel newsl, String newcode) {
        finishSignup(newsl, newcode);
    }

    public void finishSignup(SecurityLevel securityLevel, String securityCode) {
        // A quick unsynchronized exit, rechecked under the lock below so two racing callers cannot
        // both initialize.
        if (signedUp) return;
        synchronized (this) {

            /* close the database helper if it is still open */
            NotifierDbHelper db = AppMain.getInstance().getDatabaseHelper();
            // The helper is closed before a new key is generated; the database is reopened only
            // after the controller is unlocked.
            if (db.isOpen())
                db.close();

            if (!signedUp) {
                /* do not do this if we were finished already */
                AppMain.getInstance().getController().initialize(
                        securityLevel, securityCode);
                // Unlocks the controller with the same code before the database is opened.
                AppMain.getInstance().getController().tryCode(securityCode);
                // Opening and closing at once exercises the new key without holding a connection.
                SQLiteDatabase sqdb = AppMain.getInstance().openDatabase();
                AppMain.getInstance().closeDatabase(sqdb);
            }

            signedUp = true;
        }
    }

    public void confirmSignup(SecurityLevel newsl, String newcode) {
        AppLog.info("AlertnaApp", "SignupManager completeSignup(level("+newsl+")code(***))");

        finishSignup(newsl, newcode);

        // This mirrors configureSecurityLevel: the low level means "none" and any other level
        // means "pin".
        if (newsl == SecurityLevel.low) {
            Settings2.authenticationType.set("none");
        }
        else {
            Settings2.authenticationType.set("pin");
        }
        Settings2.configured.set(true);
        Settings2.saveAll();

        Communicator.get().flushCache();
    }

}
