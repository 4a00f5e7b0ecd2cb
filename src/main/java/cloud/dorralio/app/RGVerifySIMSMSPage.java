/*
 * Runs the SMS verification step of signup as a state machine kept in the state field. The page
 * waits in state 1, moves to 2 once the server asks for a PIN or the language packet goes out, and
 * to 3 after a code is taken and confirmed; it then ends in 4 on a handled result, 5 on timeout or
 * 6 on failure. onCreate starts the SMS retriever, a 20-second timeout and the signup request.
 * After that the communicator callbacks, onVerificationCodeReceived and onFire race, and each one
 * changes state under the activity's lock so that only the first outcome acts. An outcome then
 * tears down the receiver or connection and opens the confirm page, the entry page or an error
 * page.
 */
package cloud.dorralio.app;

import android.app.Activity;
import android.os.Bundle;

import cloud.dorralio.cloudalertapp.dorralio.R;

import java.net.ConnectException;

import unnamed.ActivityHost;
import unnamed.ActivityLauncher;
import unnamed.AppLog;
import unnamed.AropaCallbacks;
import unnamed.CommEvent;
import unnamed.CommException;
import unnamed.Communicator;
import unnamed.ConnectionError;
import unnamed.DelayedTask;
import unnamed.ErrorCodes;
import unnamed.MessageCallback2;
import unnamed.PrefLanguageMessage;
import unnamed.TimeoutCallback;
import unnamed.UiMessageDispatcher;

public class RGVerifySIMSMSPage extends Activity implements MessageCallback2, ActivityHost, TimeoutCallback {

    private Bundle extras;
    private String phoneNumber;
    private VerificationSMSBroadcastReceiver2 smsReceiver = null;
    /**
     * Written from the UI thread, the communicator's thread and the timeout. Transitions happen
     * inside synchronized(this), and volatile lets reads outside the lock, as in onMessage, see
     * the latest value.
     */
    private volatile int state;
    /**
     * Calls onFire 20000 ms after onCreate unless onDestroy cancels it first.
     */
    private DelayedTask timeoutHandler = null;
    /**
     * Set by submitVerificationCode, and deregistered from the communicator before the connection
     * is closed in each teardown path.
     */
    private UiMessageDispatcher pendingRequest = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Starts in state 1; a saved instance bundle may replace it just below.
        state = 1;
        AppLog.debug("aropalog", "RGVerifySIMSMSPage oncreate called");
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            AppLog.debug("aropalog", "the savedinstance is null ");
        } else {
            AppLog.debug("aropalog", "the savedinstance is " + savedInstanceState);
            // Keeps the current value 1 when the bundle has no "state" key.
            state = savedInstanceState.getInt("state",state);
        }
        setContentView(R.layout.cla_rgverifysimsmspage);
        this.extras = ActivityLauncher.getExtras(this);
        this.phoneNumber = this.extras.getString("PhoneNumber");
        AppLog.debug("DEBUG", ">>> RGVerifySIMSMSPage -- " + this.extras);

         this.smsReceiver = new VerificationSMSBroadcastReceiver2(this);
        AppLog.info("aropalog","init receiver called at  " + System.currentTimeMillis());
        // The retriever starts before startSignup at the end of this method, so it is already
        // listening when the SMS is requested.
        this.smsReceiver.startRetriever();
        AppLog.info("aropalog","init receiver called at  " + System.currentTimeMillis());
        AppLog.info("aropalog", "phonenumber sent at " + System.currentTimeMillis());

        Communicator.init(this);
        Communicator comm = Communicator.get();
        // The timeout is scheduled before the request goes out. If nothing has moved the page to
        // state 4, 5 or 6 within 20 s, onFire decides the outcome.
        timeoutHandler = DelayedTask.schedule(this, 20000L);
        comm.setListener(new AropaCallbacks.DefaultCallbacks() {
            @Override
            public void onConnected() {
                AppLog.debug("AropaCallbacks", "onConnected");
            }

            @Override
            public void onSignupNeedPin() {
                AppLog.debug("AropaCallbacks", "onSignupNeedPin");
                // This runs on the communicator's thread, so it takes the same lock as the other
                // state transitions; a state past 2 is an outcome, which it leaves as it is.
                synchronized (RGVerifySIMSMSPage.this) {
                    if (state == 1) {
                        state  = 2;
                    }
                }
            }

            @Override
            public void onSignupComplete() {
                AppLog.debug("AropaCallbacks", "onSignupComplete");
                // onSignupSuccess posts to the UI thread, where onSignupResult(0) runs.
                onSignupSuccess();
            }

            @Override
            public void onSignupError(int type, int code, String message) {
                RGVerifySIMSMSPage.this.onSignupError(type, code, message);
            }

            @Override
            public void onConnectError(Throwable t) {
                String message = t.getMessage();
                // Only a ConnectException whose message contains ENETUNREACH opens error page
                // 1000. Other connect errors are only logged, which leaves them to the timeout.
                if (t instanceof ConnectException && message.contains("ENETUNREACH")) {
                    showErrorPage(1000);
                }
                AppLog.debug("AropaCallbacks", "onConnectError ++ " + t);
                AppLog.debug("AropaCallbacks", "onConnectError ++ " + t.getMessage());
                AppLog.debug("AropaCallbacks", "onConnectError ++ " + t.getCause());
            }

            @Override
            public void onDisconnected(ConnectionError errorCode) {
                AppLog.debug("AropaCallbacks", "onDisconnected");
            }
        });
        // All SIM numbers are sent with the signup so the server can match the SMS target.
        String sims = VerificationSMSBroadcastReceiver2.joinSimNumbers(this);

         // The language sent with the signup is fixed to en-US.
         Communicator.get().startSignup(phoneNumber, "en-US", sims);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Stored under the Aropa keys that onRestoreInstanceState reads back.
        savedInstanceState.putString("AropaPhoneNumber", phoneNumber);
        savedInstanceState.putInt("AropaState", state);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        phoneNumber = savedInstanceState.getString("AropaPhoneNumber");
        state = savedInstanceState.getInt("AropaState");
    }
    /**
     * A code the server rejects in state 3 ends the page in state 6 and shows its error page at
     * once, so the timeout no longer acts.
     */
    void onSignupError(int type, int code,String message) {
            AppLog.debug("AropaCallbacks", "signupError: " + type + " " + code + " " + message);
            synchronized (this) {
                // Any other code, or this code outside state 3, is only logged.
                if (code == ErrorCodes.BAD_AUTH_CODE.code
                        && this.state == 3) {
                    state = 6;
                    showErrorPage(code);
                }
            }
        }

        void showErrorPage(final int errorCode) {
            // Posted to the UI thread because callers include the communicator's callbacks. The
            // listener is cleared before closing, so later callbacks no longer reach this page.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Communicator.get().setListener(null);
                    Communicator.get().closeConnection();
                    ActivityLauncher.launchErrorPage(RGVerifySIMSMSPage.this, errorCode, true);
                }
            });
        }

        /**
         * Hops to the UI thread and calls onSignupResult with code 0, meaning success.
         */
        void onSignupSuccess() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onSignupResult(0);
                }
            });

        }

    @Override
    public void onMessage(CommEvent event) {
        AppLog.debug("onCommEvent_UIT", "start");
        boolean error = false;
        // On connect in state 1, sends the preferred-language packet with the phone number and
        // moves to state 2. A failed send ends in state 6: the receiver is unregistered, any
        // pending request is deregistered and the connection is closed.
        if (event == CommEvent.CONNECTED) {
            if (state == 1) {
                PrefLanguageMessage req = new PrefLanguageMessage();
                req.language = "EN";
                req.phoneNo = phoneNumber;
                state = 2;
                try {
                    Communicator.get().sendPacket(req);
                } catch (CommException e) {
                    AppLog.info("RGVerifySIMSMSPage", "Failed when sending packet", e);
                    state = 6;
                    error = true;
                    smsReceiver.unregister();
                    if (this.pendingRequest != null) {
                        Communicator.get().deregister(this.pendingRequest);
                    }
                    Communicator.get().closeConnection();
                }
            }
        } else if (event == CommEvent.DISCONNECTED) {
            // A disconnect while still in state 1 counts as a failure. In any state other than 5
            // it is only logged as unexpected.
            synchronized (this) {
                if (state == 1) {
                    state = 6;
                    error = true;
                } else if (state != 5) {
                    AppLog.debug("aropalog " + getClass().getName(), "Invalid state " + state);
                }
            }
            if (error) {

                smsReceiver.unregister();
                if (this.pendingRequest != null) {
                    Communicator.get().deregister(this.pendingRequest);
                }
                Communicator.get().closeConnection();
            }
        }
        if (error) {
            // Error page 1000, with retry enabled.
            ActivityLauncher.launchErrorPage(this, 1000, true);
        }
    }

    /**
     * Only a code that arrives in state 2 is used: the page moves to 3, confirms the signup on a
     * new thread and submits the code through ActivityLauncher with this page as host. A code in
     * states 3 to 6 is dropped silently. In state 1, before the server asked for a PIN, the code
     * is dropped and logged.
     */
    public void onVerificationCodeReceived(final String code) {
        AppLog.debug("onRcvdVrfSMSFromRcvr", "start [hidden]");
        boolean doLogin = false;
        synchronized (this) {
            if (state == 2) {
                state = 3;
                // confirmSignup runs on a separate thread, which keeps network work off the UI
                // thread.
                new Thread() {
                    @Override
                    public void run() {
                        Communicator.get().confirmSignup(code);
                    }
                }.start();
                doLogin = true;
            } else if (state == 3 || state == 4 || state == 5 || state == 6) {
                /* ignore */
            } else {
                AppLog.debug("aropalog", "Internal error - invalid state " + state);
            }

        }
        // Runs outside the lock; only the caller that made the 2-to-3 transition gets here.
        if (doLogin) {
            try {
                pendingRequest = ActivityLauncher.submitVerificationCode(getApplicationContext(), code, this);
            } catch (CommException e) {
                boolean error = false;
                synchronized (this) {
                    // A failed submission acts only if nothing else got there first, such as a
                    // result (state 4) or a timeout (state 5).
                    if (state == 3) {
                        state = 6;
                        error = true;
                    } else if (state == 4 || state == 5) {
                        /* ignore */
                    } else {
                        AppLog.debug("aropalog", "Internal error - invalid state " + state);
                    }
                }
                if (error) {
                    if (pendingRequest != null) {
                        Communicator.get().deregister(pendingRequest);
                    }
                    // Signup state is reset before the error page shows the exception's own
                    // errorCode.
                    ActivityLauncher.resetSignupState();
                    Communicator.get().closeConnection();
                    ActivityLauncher.launchErrorPage(this, e.errorCode, true);
                }
            }
        }
}
    @Override
    public void onFire() {
        AppLog.debug("onTimeoutFromRunnable", "start");
        boolean error = false;
        boolean backtoentrypage = false;
        synchronized (this) {
            // States 1, 2 and 3 all move to 5. In state 2 the server asked for a PIN but no SMS
            // came within 20 s, so the user goes to RGVerifySimEntryPage with the same extras to
            // type the code. States 1 and 3 open error page 1001 instead.
            if (state == 1) {
                state = 5;
                error = true;
            } else if (state == 2) {
                state = 5;
                backtoentrypage = true;
                error = true;
            } else if (state == 3) {
                state = 5;
                error = true;
            } else if (state == 4 || state == 5 || state == 6) {
                /* ignore */
            } else {
                AppLog.debug("aropalog", "Internal error - invalid state " + state);
            }
        }
        if (error) {
            ActivityLauncher.resetSignupState();
            smsReceiver.unregister();
            if (this.pendingRequest != null) {
                Communicator.get().deregister(this.pendingRequest);
            }
            if (backtoentrypage) {
                // This branch keeps the connection open and does not clear its listener; the entry
                // page confirms the code through the same Communicator.
                ActivityLauncher.launch(this, RGVerifySimEntryPage.class, extras);
                finish();
            } else {
                Communicator.get().setListener(null);
                Communicator.get().closeConnection();
                ActivityLauncher.launchErrorPage(this, 1001, true);
            }

        }
    }

    @Override
    public void onSignupResult(int errorCode) {
        boolean doSignup = false;
        synchronized (this) {
            // Only state 3, after a code was confirmed, acts on the result. A late call in state 4
            // or 5 is dropped without logging, and one in state 6 is logged.
            if (state == 3) {
                state = 4;
                doSignup = true;
            } else if (state != 4 && state != 5) {
                AppLog.debug("aropalog", "Invalid state " + state);
            }
        }

        if (doSignup) {
            if (pendingRequest != null) {
                Communicator.get().deregister(pendingRequest);
            }
            Communicator.get().closeConnection();
            // Code 0 opens RGConfirm with the same extras and finishes this page. Any other code
            // opens the error page for that code.
            if (errorCode == 0) {
                ActivityLauncher.launch(this, RGConfirm.class, extras);
                finish();
            } else {
                ActivityLauncher.launchErrorPage(this, errorCode, true);
            }
        }
    }

    @Override
    public void onBackPressed() {
        ActivityLauncher.goBack(this);
    }

    @Override
    protected void onDestroy() {
        AppLog.info("aropalog","RGVerifySIMSMSPage ondestroy called");
        // Cancelled so that onFire cannot act on a destroyed page.
        if (timeoutHandler != null) {
            AppLog.info("aropalog", "RGVerifySIMSMSPage ondestroy -- aborting handler");
            timeoutHandler.cancel();
        }
        AppLog.info("aropalog","RGVerifySIMSMSPage ondestroy -- aborted handler ?");
        this.smsReceiver.unregister();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        AppLog.info("aropalog","RGVerifySIMSMSPage onPause called");
        super.onPause();
    }

    @Override
    public Activity getActivity() {
        return this;
    }

}
