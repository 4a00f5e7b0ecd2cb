/*
 * Error screen that shows the message for an error code, with Retry and Help buttons. createIntent
 * packs the code, a retry flag and the caller's class name into an "aropa" bundle, and onCreate
 * reads them back. Retry, which is enabled only on request, finishes this activity; Help opens the
 * help page for the same code.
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

public class DisplayErrorActivity extends Activity {

    /**
     * Stays at -1 until onCreate reads the extra.
     */
    private int errorCode = -1;
    private boolean retryEnabled = false;
    private Class<?> callingPageClass = null;

    public static void start(Context ctx, int errorCode, boolean retryEnabled) {
        ctx.startActivity(createIntent(ctx, errorCode, retryEnabled));
    }

    public static Intent createIntent(Context ctx, int errorCode, boolean retryEnabled) {
        Intent intent = new Intent(ctx, DisplayErrorActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("errorCode", errorCode);
        // The boolean is stored as a string flag via toFlag and read back with getBooleanExtra.
        bundle.putString("retryEnabled", ActivityLauncher.toFlag(retryEnabled));
        // Records the class of the context passed in, so an application context records the
        // application class.
        bundle.putString("callingPageClassName", ctx.getClass().getName());
        intent.putExtra("aropa", bundle);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cla_displayerroractivity);
        TextView errorTextView = (TextView)findViewById(R.id.displayerroractivity_tv_erro_info);
        Button helpButton = (Button)findViewById(R.id.displayerroractivity_btn_error_page_help);
        Button retryButton = (Button)findViewById(R.id.displayerroractivity_btn_error_page_retry);
        // Any failure while reading the extras or resolving the class name becomes an Error, which
        // ends the activity.
        try {
            errorCode = ActivityLauncher.getIntExtra(this, "errorCode");
            retryEnabled = ActivityLauncher.getBooleanExtra(this, "retryEnabled");
            callingPageClass = Class.forName(ActivityLauncher.getStringExtra(this, "callingPageClassName"));
        } catch(Throwable e) {
            throw new Error("Internal Error", e);
        }
        retryButton.setEnabled(retryEnabled);
        errorTextView.setText(ErrorMessages.getMessage(errorCode));
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DisplayErrorActivity.this.finish();
            }
        });
        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DisplayHelpActivity.start(DisplayErrorActivity.this, errorCode);
            }
        });
    }

}
