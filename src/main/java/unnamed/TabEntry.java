/*
 * Holds one tab's category, visibility and on-screen position, optionally tied to a subscriber.
 * Neither constructor sets settings, which stays null, and TabList assigns position.
 */
package unnamed;

import android.app.ActionBar;

public class TabEntry
{
	public int position;
	public final MsgCategory category;
	public ActionBar.Tab tab = null;
	public boolean visible;
	public final AuthKeyId subscriberId;
	public final SubscriptionSetting settings;
	
	public TabEntry(AuthKeyId id, MsgCategory category)
	{
		this.category = category;
		this.visible = true;
		this.subscriberId = id;
		this.settings = null;
	}

	public TabEntry(MsgCategory category) {
		this.category = category;
		this.visible = true;
		this.subscriberId = null;
		this.settings = null;
	}
}
