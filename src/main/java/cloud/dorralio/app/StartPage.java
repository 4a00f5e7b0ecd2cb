/*
 * Entry activity that opens setup when the app is not configured and the main app otherwise,
 * falling back to the screen launched with code 1003 when the chosen launch returns false; it
 * finishes in both branches so it does not stay on the back stack, and a parameter exception is
 * rethrown as an Error.
 */
package cloud.dorralio.app;

import android.app.Activity;
import android.os.Bundle;

import cloud.dorralio.app.embedapi.v1.InvalidPassedParameterException;

import unnamed.ActivityLauncher;
import unnamed.Settings2;

public class StartPage extends Activity
{
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		try
			{
			if(Settings2.configured.get() == false)
				{
				if(!ActivityLauncher.launchSetup(StartPage.this,null,false))
					{
					ActivityLauncher.launchByCode(StartPage.this,1003,false);
					}
				finish();
				}
			else
				{
				if(!ActivityLauncher.launchApp(StartPage.this,0L,false))
					{
					ActivityLauncher.launchByCode(StartPage.this,1003,false);
					}
				finish();
				}
			}
		catch(InvalidPassedParameterException e)
			{
			throw new Error(e);
			}
	}
}
