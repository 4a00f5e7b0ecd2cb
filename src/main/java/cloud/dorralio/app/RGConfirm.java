/*
 * Final signup confirmation screen: start forwards the launching activity's extras unchanged, and
 * onAgreed applies the security choices carried in them, confirms signup through the signup
 * manager, saves all settings, then opens StartPage with the same extras and finishes. Back
 * presses go to the shared ActivityLauncher handler.
 */
package cloud.dorralio.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import cloud.dorralio.cloudalertapp.dorralio.R;

import unnamed.ActivityLauncher;
import unnamed.AppLog;
import unnamed.SecurityLevel;
import unnamed.Settings2;

public class RGConfirm extends Activity {

    private Button nextButton;
    private Bundle extras;

    public static void start(Activity source) {
        Intent intent = createIntent(source);
        source.startActivity(intent);
    }

    public static Intent createIntent(Activity source) {

        Intent intent = new Intent(source, RGConfirm.class);
        Bundle extras = ActivityLauncher.getExtras(source);
        intent.putExtra("aropa", extras);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cla_rgconfirm);

        // bring up the views
        nextButton = (Button)findViewById(R.id.rgconfirm_btn_next);
    }
	
	public void onAgreed(View view) {
		// The security settings are applied and saved, and signup confirmed, only once the user
		// agrees.
		applySecuritySettings();
		//Continue to the start page
		ActivityLauncher.launch(this, StartPage.class,extras);

        // terminate this activity
        finish();
    }
	
	private void applySecuritySettings(){
	    // The extras field is filled here, so this must run before onAgreed passes that field to
	    // launch.
	    extras = ActivityLauncher.getExtras(this);
        boolean encrypteddb =  extras.getBoolean("EncryptDB");
		AppLog.debug("DEBUG", "onAgreed >>>> Settings.securityLevel = " + Settings2.securityLevel.get());
		AppLog.debug("DEBUG", "onAgreed >>>> encrypteddb = " + encrypteddb);
		String pin = ActivityLauncher.getStringExtra(this,"passwordkey");
		// Only whether a pin is present is logged, never the pin itself.
		AppLog.debug("DEBUG", "onAgreed >>>> pin = " + (pin == null ? "null" : "***"));
		AppLog.debug("DEBUG", "onAgreed >>>> bundle = " + extras.keySet());
		SecurityLevel level = ActivityLauncher.getSecurityLevelExtra(this,"securityLevel");
		// EncryptDB is true on the medium and high paths, which selects pin authentication; OnBoot
		// reads this same setting to pick how to start at boot.
		if(encrypteddb){
			Settings2.authenticationType.set("pin");
		}else{
			Settings2.authenticationType.set("none");
		}
		AppMain.getInstance().getSignupManager().confirmSignup(level, pin);
		// Saved after confirmSignup, so the authentication type and the confirmed signup are
		// persisted together.
		Settings2.saveAll();
	}
	
	@Override
	public void onBackPressed() {
		ActivityLauncher.handleBackPressed(this);
	}
}
