package cloud.dorralio.app;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import cloud.dorralio.cloudalertapp.dorralio.R;

import java.util.concurrent.atomic.AtomicBoolean;

import unnamed.ActivityLauncher;
import unnamed.AppLog;
import unnamed.CountryEntry;
import unnamed.CountryList;
import unnamed.CountryListData;
import unnamed.SecurityLevel;

public class RGProfileInfoPage extends Activity implements View.OnClickListener {
	
	//Country Selection Spinner and the country list to be populated is declared.
	private Spinner countrySpinner;
	private ArrayAdapter<String> countryAdapter;
	private CountryListData countryList = null;
	
	//Decleration of edittext and button
	private EditText phoneNumberField;
	private Button nextButton;
	private TextView infoView;
	
	//Decleration of variables to store phone number and country
	private String phoneNumber, countryCode, phoneNumberExtra;
	private CountryEntry country;

	/**
	 * Guards against a double tap launching verification twice.
	 */
	AtomicBoolean submitted = new AtomicBoolean(false);

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        Bundle extras = ActivityLauncher.getExtras(this);

        // check if we can launch now
        if (!extras.getBoolean("embed_showprofilepage")) {

            // we don't want to display, just proceed to verify
            phoneNumberExtra = ActivityLauncher.normalizePhoneNumber(extras.getString("embed_PhoneNumber"));
            extras.putString("PhoneNumber", phoneNumberExtra);
            proceedToVerify(extras);
            // finish is called straight from onCreate, so no layout is ever set on this path.
            finish();
        }else {

            // set layout
            phoneNumberExtra = ActivityLauncher.normalizePhoneNumber(extras.getString("embed_PhoneNumber"));
            setupViews();
        }
    }

    private void setupViews(){

        // set layout
        setContentView(R.layout.cla_rgprofileinfopage);

        // find buttons, textviews...
        nextButton = (Button)findViewById(R.id.questionfragment_btn_next);
        countrySpinner = (Spinner)findViewById(R.id.questionfragment_spinner_country);
        infoView = (TextView)findViewById(R.id.questionfragment_tv_info);
        phoneNumberField = (EditText)findViewById(R.id.questionfragment_et_phoneno);
        //start with an empty field
        phoneNumberField.setText("");

        //Data Fetching From Android System For Listing
        TelephonyManager telManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        // Only the SIM country ISO, tel[0], is used below, to preselect a country.
        final String [] tel = {telManager.getSimCountryIso(),telManager.getSimOperator(),
                telManager.getNetworkCountryIso(), telManager.getNetworkOperator()};
        //finallyGoing to make a list of Country and there Associated Numerals
        countryList = CountryList.create();

        //This is to extract Country Name From The Country List Class
        String[] countryNames = countryList.getCountryNames();

        //We are Personnalizing the Adapter
        countryAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, countryNames);
        //this is the Adapter we are going to attach to Spinner .........
        countrySpinner.setAdapter(countryAdapter);

        // eitherway, we should (by default) set the spinner to the country of the SIM card's phone number

        //First we will check if phone number is provided
        if (phoneNumberExtra != null && phoneNumberExtra.length() > 0) {

            // get the countrylistvalue
            CountryEntry matchedCountry = countryList.findByPhoneNumber(phoneNumberExtra);
            int countryIndex = countryList.indexOf(matchedCountry);
            // A supplied number that matches no country leaves the country unselected, for the
            // user to pick.
            if (countryIndex != -1){
                // update our views / internal variables
                countrySpinner.setSelection(countryIndex,false);
                country = countryList.get(countryIndex);
                countryCode = country.getDialCode();
                // The dial code is stripped once so the field shows only the local part; for
                // example with dial code "44", "447700900123" shows as "7700900123".
                phoneNumberField.setText(phoneNumberExtra.replaceFirst(countryCode,""));
            }

        }else {
            //now based on the SIM country we will position the country spinner...........
            int countryIndex = countryList.indexOfIso(tel[0]);
            // With no number and an unknown SIM country, country and countryCode stay null until
            // the user picks one.
            if (countryIndex!=-1) {
                countrySpinner.setSelection(countryIndex,false);
                country = countryList.get(countryIndex);
                countryCode = country.getDialCode();
            }
        }

        //Capturing the enter or done key on keyboard to perform the click action on Next Button
        phoneNumberField.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionid, KeyEvent event) {
                if(event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
                    onClick(nextButton);
                else if(actionid == EditorInfo.IME_ACTION_DONE)
                    onClick(nextButton);
                return false;
            }
        });

        //Clear the info text as the user types
		phoneNumberField.addTextChangedListener(new TextWatcher() {
		    @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
		        infoView.setText("");
                infoView.setVisibility(View.GONE);
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		    @Override
            public void afterTextChanged(Editable s) {}
        });
		nextButton.setOnClickListener(this);
		
		countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				// The spinner position is used directly as an index into countryList, which relies
				// on the adapter holding getCountryNames in the same order.
				country = countryList.get(pos);
				countryCode = country.getDialCode();
			}
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
				phoneNumber = "";
			}
		});
    }

	
    @Override
    public void onBackPressed() {
    	ActivityLauncher.handleBackPressed(this);
    }
    
    @Override
    public void onClick(View v) {
    	
    	if (v.getId()==R.id.questionfragment_btn_next) {
    	    phoneNumber = phoneNumberField.getText().toString();
    	    // Leading zeros and plus signs are removed: "+0044 123" becomes "44 123", which is
    	    // then checked against the selected country.
    	    phoneNumber = phoneNumber.replaceFirst("^[0+]+", "");
    	    // "0" as the dial code marks that no real country is chosen; a null countryCode here
    	    // would throw.
    	    if (!countryCode.equals("0")) {
    	        
    	    	//Verify the mobile number for the selected country
    	    	if(country.isValidNumber(phoneNumber)) {
    	    		Bundle extras = ActivityLauncher.getExtras(this);
    	    		AppLog.debug("DEBUG", "-- AlertnaApp -- " + extras);
    	    		// The stored number is the dial code followed by the stripped local part, with
    	    		// no separator.
    	    		extras.putString("PhoneNumber", countryCode + phoneNumber);
    	    		
    	    		//Going to the next activity, the verify mobile # page
    	    		if (submitted.compareAndSet(false, true)) {
                        proceedToVerify(extras);
                        finish();
    	    		}
    	        } else {
                    phoneNumber="";
                    infoView.setVisibility(View.VISIBLE);
    	        	infoView.setText(R.string.cla_rgprofileinfopage_invalid_phonenum);
    	        	
    	        }
    	    } else {
    	    	phoneNumber="";
                infoView.setVisibility(View.VISIBLE);
    	    	infoView.setText(R.string.cla_rgprofileinfopage_select_country);
    	    }
        }
    }

    private void proceedToVerify(Bundle extras){

        // This path always signs up without a PIN at low security, so RGVerifySIMSMSPage gets
        // EncryptDB false and no password.
        extras.putBoolean("EncryptDB", false);
        SecurityLevel level = SecurityLevel.low;
        AppMain.getInstance().getSignupManager().storePin(level,"");
        extras.putInt("securityLevel",level.getCode());
        ActivityLauncher.launch(this, RGVerifySIMSMSPage.class, extras);
    }
}
