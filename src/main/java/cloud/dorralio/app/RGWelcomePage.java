/*
 * Shows the welcome screen, with underlined links to the terms and privacy help pages and a next
 * action that leads on to RGProfileInfoPage. Before leaving, the next action creates the
 * notification channels and checks connectivity. If either fails, the user is sent to an error
 * page instead.
 */
package cloud.dorralio.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cloud.dorralio.cloudalertapp.dorralio.R;

import unnamed.ActivityLauncher;
import unnamed.AppLog;
import unnamed.NotificationLogic;

public class RGWelcomePage extends Activity {

    private Button welcomeNextButton;
    private TextView termsLink;
    private TextView privacyLink;


    public static void start(Context context,Bundle extras) {
        context.startActivity(createIntent(context,extras));
    }
    public static Intent createIntent(Context context,Bundle extras) {
        Intent intent = new Intent(context, RGWelcomePage.class);
        // The caller's bundle is nested under the single "aropa" extra, the same key
        // RG_DisplayErrorActivity.createIntent uses.
        intent.putExtra("aropa",extras);
        return intent;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called only for its side effect; the returned object is not kept.
        AppMain.getInstance().getOrCreateSignupManager();
        setContentView(R.layout.cla_rgwelcomepage);
        welcomeNextButton = (Button) findViewById(R.id.rgwelcomepage_btn_welcomenext);
        termsLink = (TextView)findViewById(R.id.rgwelcomepage_termsandconditionslink);
        termsLink.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        termsLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Help pages are chosen by id: 7001 for the terms link and 7002 for the privacy
                // link.
                DisplayHelpActivity.start(RGWelcomePage.this,7001);
            }
        });
        privacyLink = (TextView)findViewById(R.id.rgwelcomepage_privacypolicylink);
        privacyLink.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        privacyLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DisplayHelpActivity.start(RGWelcomePage.this,7002);
            }
        });
    }

    public void goToQuestionsPage(View view) {
	// Check and create notification channels
	boolean success = true;
	// Any Throwable counts as failure, not only exceptions. A failure opens error page 1004 and
	// returns before the connectivity check.
	try {
	    NotificationLogic.createChannels(this);
	} catch(Throwable th) {
	    AppLog.info("dev", "Error creating notification channels", th);
	    success = false;
	}
	if (!success) {
	    ActivityLauncher.launchErrorPage(this, 1004, true);
	    return;
	}
        // When offline, error page 1000 is shown instead of the profile page.
        if (ActivityLauncher.isOnline(this)) {
            ActivityLauncher.launch(this, RGProfileInfoPage.class, ActivityLauncher.getExtras(this));
            finish();
        }
        else {
            ActivityLauncher.launchErrorPage(this, 1000, true);
        }
    }

    @Override
    public void onBackPressed() {
        ActivityLauncher.goBack(this);
    }
}
