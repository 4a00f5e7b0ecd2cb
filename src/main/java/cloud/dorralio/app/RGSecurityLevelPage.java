/*
 * First signup step, where the user picks a security level with radio buttons; each change updates
 * the description text and the securityLevel field. The next button copies the launching extras,
 * adds the level's code and an EncryptDB flag, and routes on: low stores an empty pin and goes
 * straight to RGVerifySIMSMSPage, while medium and high reset the app state and go to
 * RGEnterPinPage, differing only in DBKeyRequiresServer. An AtomicBoolean lets only the first
 * click leave the page.
 */
package cloud.dorralio.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import cloud.dorralio.cloudalertapp.dorralio.R;

import java.util.concurrent.atomic.AtomicBoolean;

import unnamed.ActivityLauncher;
import unnamed.SecurityLevel;

/**
 * Page to set the security level and relevant settings.
 *
 */
public class RGSecurityLevelPage extends Activity {

    /**
     * Default must agree with the description set in onCreate; pressing next without touching the
     * radio group proceeds as medium.
     */
    SecurityLevel securityLevel = SecurityLevel.medium;
    TextView descriptionView;
    
    /**
     * Set once by compareAndSet, so repeated taps before finish() takes effect launch the next
     * page at most once.
     */
    AtomicBoolean proceeding = new AtomicBoolean(false);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // set layout
        setContentView(R.layout.cla_rgsecuritylevelpage);

        // get elements out
        descriptionView = (TextView)findViewById(R.id.rgsecuritylevelpage_description);
        RadioGroup radioGroup = (RadioGroup)findViewById(R.id.rgsecuritylevelpage_radiosecuritylevel);
        // The medium text is shown up front because the listener fires only when the selection
        // changes.
        descriptionView.setText(getString(R.string.cla_rgsecuritylevelpage_description_medium));
        descriptionView.setScrollContainer(true);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // A checkedId matching none of the three buttons, such as -1 when the group is
                // cleared, leaves both the level and the text unchanged.
                if (checkedId == R.id.rgsecuritylevelpage_radioButton_low) {
                    securityLevel = SecurityLevel.low;
                    descriptionView.setText(getString(R.string.cla_rgsecuritylevelpage_description_low));
                } else if (checkedId == R.id.rgsecuritylevelpage_radioButton_medium) {
                    securityLevel = SecurityLevel.medium;
                    descriptionView.setText(getString(R.string.cla_rgsecuritylevelpage_description_medium));
                } else if (checkedId == R.id.rgsecuritylevelpage_radioButton_high) {
                    securityLevel = SecurityLevel.high;
                    descriptionView.setText(getString(R.string.cla_rgsecuritylevelpage_description_high));
                }
            }
        });

        setupNextButton();
    }

    private void setupNextButton() {
        // handle the next button
        ((Button)findViewById(R.id.rgsecuritylevelpage_btn_next)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle extras = ActivityLauncher.getExtras(RGSecurityLevelPage.this);
                // The level code travels in the extras to RGEnterPinPage or RGVerifySIMSMSPage,
                // where it is read back as a SecurityLevel, and on to RGConfirm.
                extras.putInt("securityLevel",securityLevel.getCode());
                // view depends on security level
                if (securityLevel ==SecurityLevel.low) {

                    extras.putBoolean("EncryptDB",false);
                    if (proceeding.compareAndSet(false,true)) {
                        // Low has no pin, so an empty one is stored here; RGEnterPinPage, which
                        // would store the typed pin, is skipped.
                        AppMain.getInstance().getSignupManager().storePin(securityLevel,"");
                        ActivityLauncher.launch(RGSecurityLevelPage.this, RGVerifySIMSMSPage.class, extras);
                        // terminate this activity
                        finish();
                    }
                }else if (securityLevel == SecurityLevel.medium) {
                    extras.putBoolean("EncryptDB", true);
                    // DBKeyRequiresServer is the only extra that differs between the medium and
                    // high paths.
                    extras.putBoolean("DBKeyRequiresServer", false);
                    if (proceeding.compareAndSet(false,true)) {
                        AppMain.getInstance().appState.reset();
                        ActivityLauncher.launch(RGSecurityLevelPage.this, RGEnterPinPage.class, extras);
                        // terminate this activity
                        finish();
                    }
                } else if (securityLevel == SecurityLevel.high) {
                    extras.putBoolean("EncryptDB", true);
                    extras.putBoolean("DBKeyRequiresServer", true);
                    if (proceeding.compareAndSet(false,true)) {
                        AppMain.getInstance().appState.reset();
                        ActivityLauncher.launch(RGSecurityLevelPage.this, RGEnterPinPage.class, extras);
                        // terminate this activity
                        finish();
                    }
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back is handed to the shared ActivityLauncher handler, like the other signup pages.
        ActivityLauncher.handleBackPressed(this);
    }
    
}
