/*
 * Shows one subscriber's details: name, logo, id number, ringtone level, blocked state and
 * certificate fingerprint. The id travels as a long under "fromsubonlyid" inside the "aropa"
 * bundle built by createIntent and is read back in onCreate. showDetails then fills the views from
 * the ringtone info, the alert-category subscription setting and the stored certificate data. The
 * screen closes with a toast when the subscriber cannot be found or a communication error is
 * raised.
 */
package cloud.dorralio.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import cloud.dorralio.cloudalertapp.dorralio.R;

import unnamed.ActivityLauncher;
import unnamed.AuthKeyId;
import unnamed.CertId;
import unnamed.Certificate;
import unnamed.CertificateException2;
import unnamed.CertificateHasher;
import unnamed.CertRingtoneInfo;
import unnamed.CommException;
import unnamed.HexCodec;
import unnamed.ImageDecoder;
import unnamed.MessageStore;
import unnamed.MsgCategory;
import unnamed.SubscriptionSetting;

public class SubDetailsActivity
	extends LockableActivity
{

	/**
	 * Set from the intent in onCreate before showDetails reads it.
	 */
	public AuthKeyId subscriberId;
	
	public static Intent createIntent(Context callingActivity, AuthKeyId subscriberId)
	{
		Intent intent = new Intent(callingActivity,SubDetailsActivity.class);
		Bundle args = new Bundle();
		args.putLong("fromsubonlyid",subscriberId.raw);
		intent.putExtra("aropa",args);
		return intent;
	}
	
	public static void start(Context callingActivity, AuthKeyId subscriberId)
	{
		Intent intent = createIntent(callingActivity,subscriberId);
		callingActivity.startActivity(intent);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.subscriberId = ActivityLauncher.getSubscriberExtra(this,"fromsubonlyid");
		setContentView(R.layout.cla_subdetailsactivity);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		showDetails();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Only the up arrow is handled; any other item returns false, so it is not consumed here.
		switch(item.getItemId())
		{
			case android.R.id.home:
				this.finish();
				return true;
			default:
				return false;
		}
	}
	
	public void showDetails()
 	{
		try
		{
			// The certificate id is the raw subscriber id shifted left by 23 bits; for example,
			// raw 3 gives 3 × 8388608 = 25165824.
			CertRingtoneInfo subInfo = ActivityLauncher.findRingtoneInfo(this,new CertId(subscriberId.raw << 23));
			if (subInfo == null)
			{
				ActivityLauncher.showToast(this,getString(R.string.cla_toast_unable_to_find_subscriber));
				// finish() does not end this method; the else branch is what keeps the views from
				// being filled.
				finish();
			}
			else
			{
			    SubscriptionSetting subSetting = MessageStore.loadSubMsgCat(subscriberId, MsgCategory.alert);
			    ((TextView)findViewById(R.id.subdetailsactivity_tv_name)).setText(subInfo.caption);
			    byte[] avatar = subInfo.logo;
			    ((ImageView)findViewById(R.id.subdetailsactivity_profile_image)).setImageDrawable(ImageDecoder.toDrawable(this,avatar, 256, 256));
			    ((TextView)findViewById(R.id.subdetailsactivity_tv_identificationnumber)).setText(Long.toString(subInfo.subscriber.raw));
			    ((TextView)findViewById(R.id.subdetailsactivity_tv_ringtonelevel)).setText(subInfo.getRingtoneCaption());
			    ((TextView)findViewById(R.id.subdetailsactivity_tv_blocked)).setText((subSetting.blocked)?getString(R.string.cla_status_blocked):getString(R.string.cla_status_not_blocked));
			    TextView fingerPrintTextView = ((TextView)findViewById(R.id.subdetailsactivity_tv_certificate_finger_print));
			    // Cleared first, so a certificate that fails to parse leaves the field blank.
			    fingerPrintTextView.setText("");
			    byte[] certData = MessageStore.getCertData(subInfo.subscriber);
			    try
			    {
				    final Certificate cert = new Certificate.CertificateBuilder(certData).build();
				    byte[] hash = CertificateHasher.hash(cert);
				    String hex = HexCodec.toHex(hash);
				    // The hex digest is shown as four lines, each with two 8-character groups. The
				    // hex string must therefore hold at least 64 characters (a 32-byte hash), and
				    // any characters past 64 are not shown.
				    String finger = hex.substring(0, 8) + " " + hex.substring(8, 16) + "\n";
					finger += hex.substring(16, 24) + " " + hex.substring(24, 32) + "\n";
					finger += hex.substring(32, 40) + " " + hex.substring(40, 48) + "\n";
					finger += hex.substring(48, 56) + " " + hex.substring(56, 64);
					fingerPrintTextView.setText(finger);
		    	}
		    	catch (CertificateException2 e)
		    	{
			    	// A parse failure only skips the fingerprint; the other fields stay filled and
			    	// the screen stays open.
			    	e.printStackTrace();
		    	}
			}
		}
		catch(CommException e)
		{
		// A communication failure during any lookup or load closes the screen after the toast.
		ActivityLauncher.showToast(this,getString(R.string.cla_toast_error_communicatning_with_server));
		finish();
		}
 	}
}
