package unnamed;

import android.app.Activity;

/**
 * Gives access to the hosting activity and lets callers switch its tab.
 */
public interface ActivityHost 
{
	Activity getActivity();
	void selectTab(int position);
}
