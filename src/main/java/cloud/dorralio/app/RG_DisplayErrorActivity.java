/*
 * Shows the message for an error code, with help and retry buttons. createIntent puts the code,
 * the retry flag and the class name of the starting context into the extras bundle, and onCreate
 * reads them back. Retry relaunches that class with the same extras and finishes this page; help
 * opens the help page for the code.
 */
package cloud.dorralio.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cloud.dorralio.cloudalertapp.dorralio.R;

import unnamed.ActivityLauncher;
import unnamed.ErrorMessages;

public class RG_DisplayErrorActivity extends Activity {

    /**
     * Stays -1 until onCreate reads the extra.
     */
    int errorCode = -1;
    boolean retryEnabled = false;
    Class<?> callingPageClass= null;

    public static void start(Context context,
                             int errorCode,
                             boolean retry,
                             Bundle extras) {
        context.startActivity(createIntent(context, errorCode, retry, extras));
    }
    public static Intent createIntent(Context context,
                                      int errorCode,
                                      boolean retry,
                                      Bundle extras) {
        Intent intent = new Intent(context, RG_DisplayErrorActivity.class);
        // A null bundle is replaced with a new one. A bundle that is passed in is changed in
        // place, so the caller's own extras gain these three keys.
        if (extras == null) {
            extras = new Bundle();
        }
        extras.putInt("errorCode",errorCode);
        // The retry flag is stored as a string through toFlag and read back with getBooleanExtra.
        extras.putString("retryEnabled", ActivityLauncher.toFlag(retry));
        extras.putString("callingPageClassName",
                        context.getClass().getName());
        intent.putExtra("aropa",extras);
        return intent;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cla_displayerroractivity);

        TextView errorInfo = (TextView)findViewById(R.id.displayerroractivity_tv_erro_info);
        Button help = (Button)findViewById(R.id.displayerroractivity_btn_error_page_help);
        Button retry = (Button)findViewById(R.id.displayerroractivity_btn_error_page_retry);

        try {
            this.errorCode = ActivityLauncher.getIntExtra(this,"errorCode");
            this.retryEnabled = ActivityLauncher.getBooleanExtra(this,
                                                            "retryEnabled");
            this.callingPageClass = Class.forName(ActivityLauncher.getStringExtra(this,
                                                      "callingPageClassName"));
        }
        catch (Throwable th) {
            // A missing extra or a class name that cannot be resolved crashes the page with an
            // Error rather than showing a partial screen.
            throw new Error("Internal Error", th);
        }

        // Disable the retry button immediately if the retryEnabled flag is false
        retry.setEnabled(this.retryEnabled);
        // Display appropriate error message.
        errorInfo.setText(ErrorMessages.getMessage(this.errorCode));
        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // These extras still carry errorCode, retryEnabled and callingPageClassName, so
                // the relaunched page receives them too.
                Bundle extras = ActivityLauncher.getExtras(RG_DisplayErrorActivity.this);
                ActivityLauncher.launch(RG_DisplayErrorActivity.this,
                                        RG_DisplayErrorActivity.this.callingPageClass,
                                        extras);
		finish();
            }
        });
        help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DisplayHelpActivity.start(RG_DisplayErrorActivity.this, RG_DisplayErrorActivity.this.errorCode);
            }
        });
    }
}
