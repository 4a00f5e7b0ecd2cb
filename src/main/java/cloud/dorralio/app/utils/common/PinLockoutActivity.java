/*
 * Screen that asks for the PIN and, once the controller accepts it, marks the app unlocked and
 * goes on to one destination: the main window, a start of AropaService, another activity with an
 * optional bundle, or none. Callers build the intent with createIntent, which packs the choice
 * into extras; onCreate unpacks them, and submitPin routes on them after a correct PIN. onResume
 * closes the screen without routing when no auth code is needed.
 */
package cloud.dorralio.app.utils.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cloud.dorralio.app.AppMain;
import cloud.dorralio.app.AropaService;
import cloud.dorralio.app.CustomMainWindow;
import cloud.dorralio.cloudalertapp.dorralio.R;

import unnamed.AppLog;
import unnamed.ActivityLauncher;

// asks for the PIN, then continues to the main page, the service or another activity
public class PinLockoutActivity extends Activity {
	
	private EditText pinEditText;
	/**
	 * Failed attempts since onCreate, raised by one for each rejected PIN.
	 */
	private int wrongPinCount;
	private boolean pendingFlag=false;
	
	private TextView wrongPinMessage;
	private boolean goToMainPage = false;
	/**
	 * Destination class name from the intent, resolved into goToClass in onCreate.
	 */
	private String goToClassName = null;
	private Class<?> goToClass = null;

    private Bundle destPageBundle;

	/**
	 * Asking for both the main page and a destination class throws an Error, and with neither of
	 * them a correct PIN just closes this screen. The class travels as its name, and the bundle is
	 * added only when it is non-null.
	 */
	public static Intent createIntent(Context context, boolean gotoMainPage, Class<?> destActivity, Bundle bundle) {
		if (gotoMainPage && destActivity != null)
			throw new Error("bad parameters");

		AppLog.d("GOTOX", " " + gotoMainPage + " " + destActivity );

		Intent intent = new Intent(context, PinLockoutActivity.class);

		intent.putExtra("gotoMain", gotoMainPage);

		if (destActivity != null)
			intent.putExtra("gotoClassName", destActivity.getName());
		else
			intent.putExtra("gotoClassName", (String)null);

		if (bundle!=null)
			intent.putExtra("destpagebundle", bundle);

		return intent;
	}

	public static void launchPageWithBundle(Context context, boolean gotoMainPage, Class<?> destActivity, Bundle bundle) {
		ActivityLauncher.launchIntent(context, createIntent(context, gotoMainPage, destActivity, bundle));
	}


	public static void launchPage(Context context, boolean gotoMainPage, Class<?> destActivity) {
		ActivityLauncher.launchIntent(context, createIntent(context, gotoMainPage, destActivity, null));
	}

	/**
	 * Routes through the AropaService branch of submitPin; FLAG_ACTIVITY_NEW_TASK lets
	 * startActivity work from a context that is not an Activity.
	 */
	public static void launchService(Context context) {
		AppLog.d("XBOOT", "gotoPageStartService");

		Intent intent = createIntent(context, false, AropaService.class, null);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		context.startActivity(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppLog.d("PinLockoutActivity", "checking ScreenLockManager's needAuthCodeForDB()");
		// When the database needs no auth code, the screen closes at once and no destination is
		// launched.
		if(!AppMain.getInstance().appState.needAuthCodeForDB()){
			AppLog.d("PinLockoutActivity", "--> finish");
			finish();
		}
	}
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.cla_pinlockout);

		wrongPinMessage = (TextView) findViewById(R.id.pinlockout_tv_wrongpin_msg);
		// GONE takes no space until a wrong PIN; later edits use INVISIBLE, so the layout keeps
		// its height.
		wrongPinMessage.setVisibility(View.GONE);

		AppLog.d("XBOOT", "PinLockoutActivity.onCreate()");

		goToMainPage = getIntent().getBooleanExtra("gotoMain", false);
		goToClassName = getIntent().getStringExtra("gotoClassName");

		destPageBundle = getIntent().getBundleExtra("destpagebundle");

		AppLog.d("GOTOX", " " + goToMainPage + " " + goToClassName);
		// goToClass stays null when loading fails, and the fallback flag then selects the
		// main-page branch in submitPin.
		if (goToClassName != null) {
			try {
				goToClass = Class.forName(goToClassName);
			}
			catch(Throwable anything) {
				// any error here, fall back to the main page
				goToMainPage = true;
			}

		}
		AppLog.d("GOTOX", " " + goToMainPage + " " + goToClass);

		wrongPinCount = 0;
        
        unlockButton = (Button)findViewById(R.id.pinlockout_btn_unlock);
		pinEditText = (EditText)findViewById(R.id.pinlockout_et_pin);
		
		pinEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean pressedFlag = false;
				// Hardware Enter or the keyboard's Done action submits; returning false for any
				// other action leaves it to default handling.
				if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE)){
		        	// the user is done typing.
		        	AppLog.error("aropalog1", "Enter pressed");
		        	pressedFlag = true;
		            submitPin();
		        }
				return pressedFlag;
			}
		});

		pinEditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				wrongPinMessage.setVisibility(View.INVISIBLE);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void afterTextChanged(Editable s) {}
		});
    }

	// back is ignored while the PIN is asked for
	@Override
	public void onBackPressed() {
	}

    /**
     * Button path to the same submitPin that the keyboard uses.
     */
    public void onPinLockoutBtnClick(View view) {
    	submitPin();
    }
    
    private void submitPin() {
    	Editable pinET = pinEditText.getText();
		// A null Editable is passed on to tryCode as a null PIN.
		String pin = pinET != null ? pinET.toString() : null;        
        // A rejected PIN clears the field and shows the message, and the screen stays open for
        // another try.
        if (!AppMain.getInstance().getController().tryCode(pin)) {
    		wrongPinCount++;
    		pinEditText.setText("");
			wrongPinMessage.setVisibility(View.VISIBLE);
			wrongPinMessage.setText(R.string.cla_pinlockout_wrong_pin_try_again);
		} else {
    		// correct pin!

			AppMain.getInstance().appState.markUnlocked();

			AppLog.d("XBOOT", "click -- goToMainPageActivity=" + goToMainPage + " goToClass=" + goToClass + " getService()=" + AppMain.getInstance().getService());
			AppLog.error("aropalog", "goToMainPageActivity = " + goToMainPage);

			if(goToMainPage){
				// The service is started before the main window opens.
				ActivityLauncher.startService(this);
				CustomMainWindow.launch(this);
				finish();
			}
			else if(goToClass == AropaService.class) {
				AppLog.d("XBOOT", ">> start service");
				if(AppMain.getInstance().getService()==null)
					ActivityLauncher.startService(getBaseContext());
				finish();
			}
			else if (goToClass != null) {
				// The bundle from the intent, possibly null, is passed on to the destination.
				ActivityLauncher.launch(this, goToClass, destPageBundle) ;
				finish();
			}
			else {
				// Neither destination was given, so the screen just closes.
				finish();
				AppLog.error("aropalog1", "goToMainPageActivity is 0 and parent is remaining");
			}
    	}
    }
    
    private Button unlockButton;
    


}
