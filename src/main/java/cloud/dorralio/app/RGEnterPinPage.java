package cloud.dorralio.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import cloud.dorralio.cloudalertapp.dorralio.R;

import unnamed.ActivityLauncher;
import unnamed.AppLog;
import unnamed.SecurityLevel;

public class RGEnterPinPage extends Activity{
	
	//EditText stores the text enetered by used in the textfield and used by us in code
	EditText passwordField, passwordConfirmField;
	
	TextView instructionView;
	
	Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		intent = getIntent();
		setContentView(R.layout.cla_rgenterpinpage);
		
		// bring up the views / text fields
		passwordField = (EditText)findViewById(R.id.rgenterpinpage_et_password);
		passwordConfirmField = (EditText)findViewById(R.id.rgenterpinpage_et_password_confirm);
		instructionView = (TextView)findViewById(R.id.rgenterpinpage_tv_instruction);
		
		// if user presses Done on keyboard, we actually press the button
		passwordField.setOnEditorActionListener(new EditText.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionid, KeyEvent event) {
				// A hardware Enter key and the keyboard Done action both submit; returning false
				// lets the default handling still run.
				if(event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
					getpassword(null);
				else if(actionid == EditorInfo.IME_ACTION_DONE)
					getpassword(null);
				return false;
			}
		});
		
		//clear the instructions as soon as the user types
		passwordField.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Any edit to the first field clears the error message.
				instructionView.setText("");
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}			
			@Override
			public void afterTextChanged(Editable s) {}
		});

	}

	
	// receive the password from user through the next button
	public void getpassword(View view) {
		
		String passwordString = passwordField.getText().toString();
		String passwordConfirmString = passwordConfirmField.getText().toString();
		
		// both entries must match and be a valid pin
		if(!passwordString.equals(passwordConfirmString)) {
			passwordConfirmField.setText("");
			passwordField.setText("");
			instructionView.setText(R.string.cla_RGEnterPin_password_mismatch);
			instructionView.setVisibility(View.VISIBLE);
		}else if(ActivityLauncher.isValidPin(passwordString)){

			//Going to the next activity, the verify mobile # page
			Bundle extras = ActivityLauncher.getExtras(this);
			AppLog.debug("DEBUG",">>> RGEnterPinPage -- " + extras);
			// The PIN is added to the bundle that goes to the next page, where RGConfirm reads it
			// as "passwordkey".
			extras.putString("passwordkey", passwordString);
			AppLog.debug("DEBUG","passwordkey = ***");
			SecurityLevel level = ActivityLauncher.getSecurityLevelExtra(this,"securityLevel");
			// The PIN is read back through ActivityLauncher, not taken from passwordString, so it
			// matches whatever the launcher returns for this key.
			String pin = ActivityLauncher.getStringExtra(this,"passwordkey");

			AppMain.getInstance().getSignupManager().storePin(level, pin);
			
			// select the next page to go to 
			ActivityLauncher.launch(this, RGVerifySIMSMSPage.class, extras);
			// This page is finished so back does not return to PIN entry.
			finish();
		}
		else {
			passwordField.setText("");
			passwordConfirmField.setText("");
			instructionView.setText(R.string.cla_RGEnterPin_password_invalid);
			// Only the invalid-PIN branch turns the message red; a later mismatch message keeps
			// that colour.
			instructionView.setTextColor(Color.RED);
		}
	}
	
	
	@Override
	public void onBackPressed() {
		ActivityLauncher.handleBackPressed(this);
	}
}
