/*
 * Lets the user move between three security levels and collects PINs on a second screen when a
 * change needs them. onCreate checks the radio button for the stored level and keeps a description
 * text in step with the selection. The next button turns the choice into selectedLevel, then
 * either finishes at once when nothing changes or launches Se_enterpinpage with flags saying which
 * PINs to ask for. When that page returns OK, onActivityResult passes the level and the returned
 * PINs to the controller's changeSecurityLevel; a cancel closes this screen as well.
 */
package cloud.dorralio.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import cloud.dorralio.cloudalertapp.dorralio.R;

import unnamed.AppLog;
import unnamed.SecurityLevel;
import unnamed.Settings2;

public class Se_security extends LockableActivity {

    TextView descriptionView;
    /**
     * Set on each next tap and read by onActivityResult once the PIN page returns.
     */
    SecurityLevel selectedLevel;

    /**
     * Ids other than the three level buttons leave the text as it was.
     */
    private void updateDescription(int radioId) {
        if (radioId == R.id.se_security_radioButton_low) {
            descriptionView.setText(getString(R.string.cla_rgsecuritylevelpage_description_low));
        } else if (radioId == R.id.se_security_radioButton_medium) {
            descriptionView.setText(getString(R.string.cla_rgsecuritylevelpage_description_medium));
        } else if (radioId == R.id.se_security_radioButton_high) {
            descriptionView.setText(getString(R.string.cla_rgsecuritylevelpage_description_high));
        }
    }

    /**
     * Maps a level to its radio button; any value outside the three levels throws, which makes
     * onCreate fail for such a stored setting.
     */
    private int getRadioIdForLevel(SecurityLevel level) {
        if (level == SecurityLevel.low) {
            return R.id.se_security_radioButton_low;
        } else if (level == SecurityLevel.medium) {
            return R.id.se_security_radioButton_medium;
        } else if (level == SecurityLevel.high) {
            return R.id.se_security_radioButton_high;
        } else {
            throw new RuntimeException("Unknown security level");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cla_se_security);
        // A screen recreated while the PIN page is open still knows the level chosen for it.
        if (savedInstanceState != null) {
            selectedLevel = SecurityLevel.findByCode(savedInstanceState.getInt("selectedLevel"));
        }

        descriptionView = (TextView) findViewById(R.id.se_securitylevelpage_description);

        RadioGroup radioGroup = (RadioGroup) findViewById(R.id.se_securitylevelpage_radiosecuritylevel);

        descriptionView.setScrollContainer(true);

        // The initial check comes from the stored setting, not from selectedLevel.
        SecurityLevel currentSecurityLevel = Settings2.securityLevel.get();

        int radioId = getRadioIdForLevel(currentSecurityLevel);

        radioGroup.check(radioId);
        // The listener is attached only after check(), so the description for the starting state
        // is set explicitly here.
        updateDescription(radioId);

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                updateDescription(checkedId);
            }
        });

        setupButtons();


        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void setupButtons() {

        final RadioGroup radioGroup = (RadioGroup) findViewById(R.id.se_securitylevelpage_radiosecuritylevel);

        Button nextButton = (Button) findViewById(R.id.se_securitylevelpage_btn_next);
        Button cancelButton = (Button) findViewById(R.id.se_securitylevelpage_btn_cancel);

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Bundle b = new Bundle();

                int selectedId = radioGroup.getCheckedRadioButtonId();

                AppLog.d("aropalog", "selectedid for radio button is = " + selectedId);

                SecurityLevel currentLevel = Settings2.securityLevel.get();

                AppLog.d("aropalog", "current security level is = " + currentLevel);

                // With no button checked, getCheckedRadioButtonId returns -1, which falls to the
                // Error branch.
                if (selectedId == R.id.se_security_radioButton_low) {
                    selectedLevel = SecurityLevel.low;
                } else if (selectedId == R.id.se_security_radioButton_medium) {
                    selectedLevel = SecurityLevel.medium;
                } else if (selectedId == R.id.se_security_radioButton_high) {
                    selectedLevel = SecurityLevel.high;
                } else {
                    AppLog.d("aropalog", "error thrown");
                    throw new Error();
                }

                AppLog.d("aropalog", "desired security level = " + selectedLevel + " current security level is =" + currentLevel);

                // Flags: lowering to low asks only for the old PIN, raising from low asks only for
                // a new PIN, and moving between medium and high asks for both. Example: medium to
                // high sets both flags, so the PIN page verifies the old PIN and returns both
                // "oldpin" and "newpin".
                if (currentLevel == selectedLevel) {
                    finish();
                } else if (selectedLevel == SecurityLevel.low) {
                    if (currentLevel == SecurityLevel.medium) {
                        b.putBoolean("oldpassneeded", true);
                        b.putBoolean("newpassneeded", false);
                    } else if (currentLevel == SecurityLevel.high) {
                        b.putBoolean("oldpassneeded", true);
                        b.putBoolean("newpassneeded", false);
                    }

                    launchActivity(Se_enterpinpage.class, b);
                } else if (selectedLevel == SecurityLevel.medium) {
                    if (currentLevel == SecurityLevel.low) {
                        b.putBoolean("oldpassneeded", false);
                        b.putBoolean("newpassneeded", true);
                    } else if (currentLevel == SecurityLevel.high) {
                        b.putBoolean("oldpassneeded", true);
                        b.putBoolean("newpassneeded", true);
                    }

                    launchActivity(Se_enterpinpage.class, b);
                } else if (selectedLevel == SecurityLevel.high) {

                    if (currentLevel == SecurityLevel.low) {
                        b.putBoolean("oldpassneeded", false);
                        b.putBoolean("newpassneeded", true);
                    } else if (currentLevel == SecurityLevel.medium) {
                        b.putBoolean("oldpassneeded", true);
                        b.putBoolean("newpassneeded", true);
                    }

                    launchActivity(Se_enterpinpage.class, b);
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    /**
     * Stores the level by its code so onCreate can rebuild it with findByCode; nothing is stored
     * before the first next tap.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (selectedLevel != null) {
            outState.putInt("selectedLevel", selectedLevel.getCode());
        }
    }

    /**
     * Wraps the flags under "aropa", the key Se_enterpinpage reads, and waits for its result under
     * request code 13.
     */
    public void launchActivity(Class newpage, Bundle b) {
        Intent intent = new Intent(this, newpage);

        if (b != null) {
            intent.putExtra("aropa", b);
        }

        startActivityForResult(intent, 13);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Results for any other request code are ignored.
        if (requestCode == 13) {
            // A cancel, including backing out of the PIN page with Android's default
            // RESULT_CANCELED, closes this screen without changing the level.
            if (resultCode == RESULT_CANCELED) {
                finish();
            } else if (RESULT_OK == resultCode) {
                String oldPin = null;
                String newPin = null;

                // Missing extras stay null; for example, high to low returns only "oldpin", so
                // newPin is passed on as null.
                if (data.hasExtra("oldpin")) {
                    oldPin = data.getStringExtra("oldpin");
                }
                if (data.hasExtra("newpin")) {
                    newPin = data.getStringExtra("newpin");
                }

                // The PINs are passed on as the PIN page returned them; the old PIN was already
                // checked there with tryCode.
                AppMain.getInstance().getController().changeSecurityLevel(selectedLevel, oldPin, newPin);

                finish();
            } else {
                throw new Error();
            }
        }
    }
}
