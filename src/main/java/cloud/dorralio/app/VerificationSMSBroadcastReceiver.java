/*
 * Reads an incoming SMS, joins the bodies of all its PDUs into one string and searches that string
 * for a verification code. When a code is found, it calls unregister and passes the code to the
 * RGVerifySIMSMSPage given at construction. It then aborts the broadcast, so the receivers after
 * it in an ordered broadcast do not get the message.
 */
package cloud.dorralio.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.AppLog;

public class VerificationSMSBroadcastReceiver extends BroadcastReceiver
{
	int receivedCount;
	static volatile int instanceCount;
	
	private boolean registered;
	
	public VerificationSMSBroadcastReceiver(RGVerifySIMSMSPage verifyPage)
	{
		this.verifyPage = verifyPage;
	}
	
	
	@Override
	public void onReceive(Context context, Intent intent)
	{	
		AppLog.info("aropalog", "just recieved the sms from the server ["+receivedCount+"]");
		Bundle bundle = intent.getExtras();           //---get the SMS message passed in---
		if (bundle == null) AppLog.info("aropalog","Bundle was null");
		else
		{
			SmsMessage[] messages = null;
			String smsRaw = "";   
			Object pdusObj = bundle.get("pdus");
			String format = bundle.getString("format");
			if (pdusObj == null) AppLog.info("aropalog","pdus in bundle was null");
			else if (!Object[].class.isInstance(pdusObj))  AppLog.info("aropalog","pdus was not of the expected type. Got " + pdusObj.getClass().getName());
			else
			{
				Object[] pdus = (Object[])pdusObj;
				
				AppLog.info("aropalog", "pdus.length = " + pdus.length);
				
				// A long SMS arrives as several PDUs; their bodies are joined in order before the
				// code search.
				messages = new SmsMessage[pdus.length];
				//---retrieve the SMS message received---
				for (int i=0; i<pdus.length; i++)
				{
					messages[i] = SmsMessage.createFromPdu((byte[])pdus[i]);
					smsRaw += messages[i].getMessageBody();
				}
				String code = extractCode(smsRaw);
				if (code != null)
				{
					unregister();
					verifyPage.onVerificationCodeReceived(code);				
					AppLog.info("aropalog","code from broadcast reciever was received");
					this.abortBroadcast();
				}
			}
		}
	}
	
	public void unregister()
	{
		if (registered)
		{
			verifyPage.unregisterReceiver(this);
			registered = false;
		}
	}
	
	private RGVerifySIMSMSPage verifyPage;
	
	private String extractCode(String smsMessage)
	{
		// First format: because matches() must cover the whole text, the text has to end with
		// ALERT_SMS_AUTH_CODE_ followed by 4 to 15 digits and an underscore. DOTALL lets the
		// leading .* span line breaks. For example, "Code ALERT_SMS_AUTH_CODE_123456_" gives
		// 123456.
		Pattern p = Pattern.compile(".*ALERT_SMS_AUTH_CODE_([0-9]{4,15})_",Pattern.DOTALL | Pattern.MULTILINE);
		Matcher m = p.matcher(smsMessage);
		if (m.matches())
		{
			return m.group(1);
		}
		int codeStart = smsMessage.indexOf("APP-AUTH-CODE-");
		if (codeStart > -1)
		{
			int codeStop = smsMessage.indexOf('.', codeStart);
			if (codeStop > -1)
			{
				// Second format: the code is the text between the 14-character marker
				// APP-AUTH-CODE- and the next period, kept only if Long.parseLong accepts it. For
				// example, "APP-AUTH-CODE-4821." gives 4821; when neither format matches, null is
				// returned.
				String code = smsMessage.substring(codeStart+14,codeStop);
				try
				{
					Long.parseLong(code);
					return code;
				}
				catch(NumberFormatException e)
				{
					// do nothing
				}
			}
		}
		return null;
	}
}
