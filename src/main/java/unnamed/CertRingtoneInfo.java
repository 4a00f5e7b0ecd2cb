/*
 * Client certificate with a ringtone level; getRingtone asks for code 0, which is RingtoneLevel's
 * defaultLevel, and the caption falls back to an "unknown" resource string if the lookup yields
 * null.
 */
package unnamed;

import cloud.dorralio.app.AppMain;
import cloud.dorralio.cloudalertapp.dorralio.R;

public class CertRingtoneInfo extends ClientCertificate
{
	public CertRingtoneInfo()
	{
		super();
	}




	public RingtoneLevel getRingtone()
	{
		return RingtoneLevel.fromCode (0);
	}




	public String getRingtoneCaption()
	{
		RingtoneLevel ringtone = getRingtone();

		return ringtone == null
				? AppMain.getInstance().getString (R.string.cla_caption_ringlevel_unknown)
				: ringtone.getDisplayCaption();
	}
}
