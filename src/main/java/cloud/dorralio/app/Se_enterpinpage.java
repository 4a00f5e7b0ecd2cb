/*
 * Collects an old PIN, a new PIN with its confirmation, or both, and hands them back to the
 * calling screen as result extras. onCreate reads two flags from the caller's "aropa" bundle,
 * shows only the input sections they ask for, and attaches watchers that blank the instruction
 * texts as soon as anything is typed. onClick checks the old PIN against the app controller before
 * it looks at the new pair, validates the pair with validateNewPassword, and finishes with
 * RESULT_OK carrying "oldpin" and/or "newpin". With neither flag set it finishes with
 * RESULT_CANCELED.
 */
package cloud.dorralio.app;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import cloud.dorralio.cloudalertapp.dorralio.R;

import unnamed.ActivityLauncher;

public class Se_enterpinpage extends LockableActivity implements View.OnClickListener {

    TextView titleText;
    TextView instructionText;
    TextView oldPassInstruction;
    /**
     * Read once in onCreate from the caller's flags; each click consults them again to decide
     * which branch of onClick runs.
     */
    Boolean oldPassNeeded;
    Boolean newPassNeeded;
    EditText oldPasswordInput;
    EditText newPasswordInput;
    EditText confirmPasswordInput;
    String oldPassword;
    String newPassword;

    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);

	setContentView(R.layout.cla_se_enterpinpage);
	titleText = (TextView) findViewById(R.id.seenterpinpage_tv_title);
	oldPassInstruction = (TextView) findViewById(R.id.seenterpinpage_tv_oldpass_instruction);
	instructionText = (TextView) findViewById(R.id.seenterpinpage_tv_instruction);
	oldPasswordInput = (EditText) findViewById(R.id.seenterpinpage_et_old_password);
	newPasswordInput = (EditText) findViewById(R.id.seenterpinpage_et_new_password);
	confirmPasswordInput = (EditText) findViewById(R.id.seenterpinpage_et_new_password_confirm);

	ScrollView oldPassSection = (ScrollView) findViewById(R.id.se_enterpinpage_scrollView1);
	ScrollView newPassSection = (ScrollView) findViewById(R.id.se_enterpinpage_scrollView2);

	Button nextButton = (Button) findViewById(R.id.se_enterpinpage_btn_next);

	// The flags sit in a nested bundle under "aropa"; getBoolean gives false for a missing key, so
	// an absent flag hides its section.
	Bundle args = getIntent().getBundleExtra("aropa");

	oldPassNeeded = args.getBoolean("oldpassneeded");
	newPassNeeded = args.getBoolean("newpassneeded");

	nextButton.setOnClickListener(this);

	if (oldPassNeeded) {
	    oldPassSection.setVisibility(View.VISIBLE);
	} else {
	    oldPassSection.setVisibility(View.GONE);
	}

	if (newPassNeeded) {
	    newPassSection.setVisibility(View.VISIBLE);
	} else {
	    newPassSection.setVisibility(View.GONE);
	}

	// Each watcher fires on any change, including the programmatic setText calls in clearFields,
	// so a message that must stay visible after a clear has to be set afterwards.
	oldPasswordInput.addTextChangedListener(new TextWatcher() {
	    @Override
	    public void afterTextChanged(Editable arg0) {
	    }

	    @Override
	    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	    }

	    @Override
	    public void onTextChanged(CharSequence s, int start, int before, int count) {
		oldPassInstruction.setText("");
	    }
	});

	newPasswordInput.addTextChangedListener(new TextWatcher() {
	    @Override
	    public void afterTextChanged(Editable arg0) {
	    }

	    @Override
	    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	    }

	    @Override
	    public void onTextChanged(CharSequence s, int start, int before, int count) {
		instructionText.setText("");
	    }
	});

	confirmPasswordInput.addTextChangedListener(new TextWatcher() {
	    @Override
	    public void afterTextChanged(Editable arg0) {
	    }

	    @Override
	    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	    }

	    @Override
	    public void onTextChanged(CharSequence s, int start, int before, int count) {
		instructionText.setText("");
	    }
	});

	getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    }

    /**
     * Emptying the three inputs fires all three watchers, which also blanks both instruction
     * texts.
     */
    void clearFields() {
	confirmPasswordInput.setText("");
	newPasswordInput.setText("");
	oldPasswordInput.setText("");

    }

    @Override
    public void onClick(View v) {
	// A fresh intent on every click, so extras from a failed attempt never reach a later result.
	Intent returnIntent = new Intent();

	if (oldPassNeeded) {
	    oldPassword = oldPasswordInput.getText().toString();

	    // The old PIN is checked first; when it is wrong, nothing about the new PIN is examined
	    // and every field is wiped.
	    if (checkOldPassword()) {
		returnIntent.putExtra("oldpin", oldPassword);
	    } else {
		clearFields();

		// Set after clearFields, because the old-password watcher would otherwise erase it at
		// once.
		oldPassInstruction.setText(R.string.cla_se_enterpinpage_old_password_wrong_try_again);

		return;
	    }

	    if (newPassNeeded) {
		// This branch has no separate empty check like the one below, so a pair of empty fields is
		// judged by validateNewPassword alone.
		if (validateNewPassword()) {
		    newPassword = newPasswordInput.getText().toString();
		    returnIntent.putExtra("newpin", newPassword);

		    setResult(RESULT_OK, returnIntent);
		    finish();
		} else {
		    // clearFields empties instructionText through the text watchers, so the reason that
		    // validateNewPassword showed is put back after it.
		    String reason = instructionText.getText().toString();
		    clearFields();

		    instructionText.setText(reason);
		    return;
		}
	    } else {
		// Old PIN only: the result carries just "oldpin".
		setResult(RESULT_OK, returnIntent);
		finish();
	    }
	} else {
	    if (newPassNeeded) {
		String newpass = newPasswordInput.getText().toString();
		String conpass = confirmPasswordInput.getText().toString();

		// Example: new "" and confirm "" shows the not-entered message; new filled with confirm ""
		// only moves focus to the confirm field, with no message; new "" with confirm filled falls
		// through, and validateNewPassword reports a mismatch.
		if (newpass.equals("") && conpass.equals("")) {
		    instructionText.setText(R.string.cla_se_enterpinpage_password_not_entered);
		    return;
		} else if (!newpass.equals("") && conpass.equals("")) {
		    confirmPasswordInput.requestFocus();
		    return;
		}

		if (validateNewPassword()) {

		    newPassword = newPasswordInput.getText().toString();

		    returnIntent.putExtra("newpin", newPassword);
		    setResult(RESULT_OK, returnIntent);
		    finish();
		} else {
		    // Unlike the branch above, the fields are kept, so the user can correct them under the
		    // message validateNewPassword set.
		    return;
		}
	    } else {
		// Neither flag set: there is nothing to collect, so the caller sees a cancel.
		setResult(RESULT_CANCELED);
		finish();
	    }
	}

    }

    /**
     * Delegates to the controller's tryCode with the text captured in onClick, so oldPassword must
     * be assigned before this is called.
     */
    private boolean checkOldPassword() {
	return AppMain.getInstance().getController().tryCode(oldPassword);
    }

    /**
     * A mismatch is reported before the format check, so a mismatched pair never reaches
     * isValidPin; on failure the reason is left in instructionText for onClick to keep or restore.
     */
    public boolean validateNewPassword() {
	String newpass = newPasswordInput.getText().toString();
	String conpass = confirmPasswordInput.getText().toString();

	if (!newpass.equals(conpass)) {
	    instructionText.setText(R.string.cla_se_enterpinpage_password_mismatch_try_again);
	    return false;
	} else {

	    if (!ActivityLauncher.isValidPin(newpass)) {
		instructionText.setText(R.string.cla_RGEnterPin_password_invalid);
		return false;
	    }

	}

	return true;
    }
}
