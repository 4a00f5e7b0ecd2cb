/*
 * Hands one state change to a message handler on the activity's UI thread, detaching itself when
 * the first event arrives, before the handler runs.
 */
package unnamed;

import android.app.Activity;

public class UiMessageDispatcher extends StateCallback
{
	Activity activity;
	private MessageCallback2 messageHandler;

	public UiMessageDispatcher (Activity activity, MessageCallback2 messageHandler)
	{
		this.activity = activity;
		this.messageHandler = messageHandler;
	}
	

	@Override
	public void onStateChanged (final CommEvent event)
	{
		detach();
		
		activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				messageHandler.onMessage(event);
			}
		});
	}
}
