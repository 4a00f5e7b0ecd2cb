package unnamed;

import android.app.Activity;

/**
 * Gives access to the hosting activity and takes the signup result.
 */
public interface ActivityHost 
{
	Activity getActivity();
	void onSignupResult(int errorCode);
}
