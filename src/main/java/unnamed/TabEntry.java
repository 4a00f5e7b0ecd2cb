package unnamed;

import android.app.ActionBar;

/**
 * One tab in a TabList; position is assigned by the list from its visible order.
 */
public class TabEntry
{
	public int position;
	public final MsgCategory category;
	public ActionBar.Tab tab = null;
	public boolean visible;
	public final AuthKeyId fragment;
	public final SubscriptionSetting content;
	
	public TabEntry(AuthKeyId id, MsgCategory category)
	{
		this.category = category;
		this.visible = true;
		this.fragment = id;
		this.content = null;
	}

	public TabEntry(MsgCategory category2) {
		this.category = category2;
		this.visible = true;
		this.fragment = null;
		this.content = null;
	}
}
