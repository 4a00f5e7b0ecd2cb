/*
 * Lets the user type the verification code by hand and confirm it with the server. In state 1 the
 * page accepts input; submitCode moves it to 2, disables the inputs, schedules a 20-second timeout
 * and calls confirmSignup on a background thread. The communicator listener reports success
 * through onSignupResult, which moves to 3 and opens the confirm page. Errors come through
 * onSignupError, which returns to 1 with a message, and onFire moves to 4 and opens error page
 * 1001 if no answer comes first. Each transition is made under the activity's lock, so only one
 * outcome acts.
 */
package cloud.dorralio.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import cloud.dorralio.cloudalertapp.dorralio.R;

import unnamed.ActivityHost;
import unnamed.ActivityLauncher;
import unnamed.AppLog;
import unnamed.AropaCallbacks;
import unnamed.Communicator;
import unnamed.DelayedTask;
import unnamed.ErrorCodes;
import unnamed.ErrorMessages;
import unnamed.TimeoutCallback;

public class RGVerifySimEntryPage extends Activity implements ActivityHost, TimeoutCallback {

     ProgressBar progressBar;
     Button nextButton;
     TextView messageView;
     EditText codeInput;
     /**
      * Values 1 to 4 as set in submitCode, onSignupError, onSignupResult and onFire.
      */
     private volatile int state;
     /**
      * Only submitCode assigns it, once per submission.
      */
     private DelayedTask timeoutHandler;

     @Override
     protected void onCreate(Bundle savedInstanceState) {
         super.onCreate(savedInstanceState);
         AppLog.info("aropalog","RGVerifySIMEntryPage oncreate called");
         setContentView(R.layout.cla_rgverifysimentrypage);
         nextButton = (Button) findViewById(R.id.rgverifysimentrypage_btn_next);
         codeInput = (EditText) findViewById(R.id.rgverifysimentrypage_et_authcode);
         messageView = (TextView) findViewById(R.id.rgverifysimentrypage_tv_message);

         progressBar = (ProgressBar)findViewById(R.id.rgverifysimentrypage_tv_progressbar);
         // Hidden until a submission is in flight.
         progressBar.setVisibility(View.GONE);
         state = 1;
         Communicator.init(this);

         Communicator comm = Communicator.get();
         comm.setListener(new AropaCallbacks.DefaultCallbacks() {
             @Override
             public void onSignupComplete() {
                 AppLog.debug("AropaCallbacks", "onSignupComplete");
                 onSignupSuccess();
             }
             @Override
             public void onSignupError(int type, int code, String message) {
                 RGVerifySimEntryPage.this.onSignupError(type, code, message);
             }
         });
         codeInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
             @Override
             public boolean onEditorAction(TextView v, int actionId,
                                           KeyEvent event) {
                 // Returns false, which lets the platform still apply its default handling for the
                 // action. If one call is both an ENTER key event and IME_ACTION_DONE, submitCode
                 // runs twice, and its state check turns the second call into a no-op.
                 boolean handled = false;
                 if (event != null) {
                     if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                         submitCode();
                     }
                 }
                 if (actionId == EditorInfo.IME_ACTION_DONE) {
                     submitCode();
                 }
                 return handled;
             }
         });
     }

         /**
          * A bad code finishes this page and opens the error page. The state goes back to 1, with
          * the inputs enabled again, so another submission is allowed.
          */
         void onSignupError(int type, final int code, String message) {
             synchronized (this) {
                 if (code == ErrorCodes.BAD_AUTH_CODE.code) {
                     runOnUiThread(new Runnable() {
                         @Override
                         public void run() {
                             RG_DisplayErrorActivity.start(RGVerifySimEntryPage.this,
                                     code,
                                     true,
                                     ActivityLauncher.getExtras(RGVerifySimEntryPage.this));
                             finish();
                         }
                     });
                 }
                 // The timeout is cancelled here, and the next submitCode schedules a fresh one.
                 // The view updates are posted because this method is reached from the
                 // communicator listener.
                 if (state == 2) {
                     state = 1;
                     timeoutHandler.cancel();
                     runOnUiThread(new Runnable() {
                         @Override
                         public void run() {
                             nextButton.setEnabled(true);
                             progressBar.setVisibility(View.GONE);
                             codeInput.setEnabled(true);
                             messageView.setText(ErrorMessages.getMessage(code));
                         }
                     });
                 }
             }
         }

         void onSignupSuccess() {
             runOnUiThread(new Runnable() {
                 @Override
                 public void run() {
                     onSignupResult(0);
                 }
             });
         }

         public void onNextBtnClick(View view) {
             // Empty input only gets the error border and nothing is sent.
             if (codeInput.getText().toString().equals("")) {
                 codeInput.setBackground(getResources().getDrawable(R.drawable.edittext_error_border));
             } else {
                 submitCode();
             }
         }

         public void submitCode() {
             boolean doSubmit = false;
             synchronized (this) {
                 // Only a call made in state 1 submits, so repeated taps or key events while
                 // waiting do nothing.
                 if (state == 1) {
                     state = 2;
                     doSubmit = true;
                 }
             }
             if (doSubmit) {
                 nextButton.setEnabled(false);
                 progressBar.setVisibility(View.VISIBLE);
                 codeInput.setEnabled(false);
                 final String code = codeInput.getText().toString();
                 // Scheduled before the network call so that a confirm that never answers still
                 // ends in onFire.
                 timeoutHandler = DelayedTask.schedule(this, 20000L);
                 AppLog.debug("AUTH CODE", "IS <hidden>");
                 // confirmSignup runs on its own thread, keeping the network call off the UI
                 // thread.
                 new Thread() {
                     @Override
                     public void run() {
                         Communicator.get().confirmSignup(code);
                     }
                 }.start();
                 messageView.setText(R.string.cla_msg_rgverifysimenrtypage_communicating_with_server_please_wait);
             }
         }

         @Override
         public void onSignupResult(int errorCode) {
             boolean doSignup = false;
             synchronized (this) {
                 // A result in state 2 moves the page to 3 and closes the connection. A late
                 // result after a timeout (state 4) is dropped.
                 if (state == 2) {
                     state = 3;
                     doSignup = true;
                 } else if (state == 4) {
                     /* ignore */
                 } else {
                     AppLog.debug("aropalog", "Invalid state " + state);
                 }
             }
             if (doSignup) {
                 Communicator.get().closeConnection();
                 if (errorCode == 0) {
                     RGConfirm.start(this);
                     finish();
                 } else {
                     // Any nonzero result shows error page 40, whatever code the server returned.
                     RG_DisplayErrorActivity.start(this,
                             40,
                             true,
                             ActivityLauncher.getExtras(this));
                     finish();
                 }
             }
         }

         @Override
         public void onFire() {
             boolean error = false;
             synchronized (this) {
                 // The timeout acts only while a submission is pending; it resets signup state and
                 // shows error page 1001.
                 if (state == 2) {
                     state = 4;
                     error = true;
                     ActivityLauncher.resetSignupState();
                 } else if (state == 3) {
                     /* ignore */
                 } else {
                     AppLog.debug("aropalog", "Invalid state " + state);
                 }
             }
             if (error) {
                 Communicator.get().closeConnection();
                 RG_DisplayErrorActivity.start(this,
                         1001,
                         true,
                         ActivityLauncher.getExtras(this));
                 finish();
             }
         }

         @Override
         public void onBackPressed() {
             ActivityLauncher.goBack(this);
         }

         @Override
         public Activity getActivity() {
             return this;
         }

}
