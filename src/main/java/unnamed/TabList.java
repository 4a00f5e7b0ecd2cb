/*
 * Keeps an ordered list of tab entries and maps between categories and positions among the visible
 * ones. Each add copies the array into one a slot larger. Hidden entries stay in the array, but
 * iteration, getVisible, find and position numbering skip them. parseCategories and parseTabs
 * build a list from colon-separated numeric category codes, and toString writes the visible codes
 * back in that form.
 */
package unnamed;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

public class TabList implements Iterable<TabEntry>
{
	private TabEntry[] entries;
	private int count;

	public TabList()
	{
		this.count = 0;
		this.entries = new TabEntry[0];
	}
	
	public boolean containsCategory(MsgCategory cat)
	{
		for (int i=0; i<entries.length; i++)
		{
			if (entries[i].category == cat)
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Side effect: each visible entry's position is renumbered from 0 in array order. The returned
	 * iterator walks a copy, so adding entries during iteration does not affect it.
	 */
	@Override
	public Iterator<TabEntry> iterator() {
		Set<TabEntry> copy = new LinkedHashSet<TabEntry>();
		int pos;
		int i;
		for (pos=0, i=0; i<entries.length; i++)
		{
			if (entries[i].visible)
			{
				entries[i].position = pos;
				copy.add(entries[i]);
				pos++;
			}
		}
		return copy.iterator();
	}
	
	/**
	 * index counts visible entries only: for entries [A visible, B hidden, C visible],
	 * getVisible(1) returns C and getVisible(2) returns null.
	 */
	public TabEntry getVisible(int  index)
	{
		int pos;
		int i;
		for (i=0, pos=0; i<entries.length; i++)
		{
			if (entries[i].visible)
			{
				if (pos == index )
				{
					return entries[i];
				}
				pos++;
			}
		}
		return null;
	}

	/**
	 * A hidden entry with the category is skipped, so this can return null while containsCategory
	 * returns true.
	 */
	public TabEntry find(MsgCategory category)
	{
		for (int i=0; i<entries.length; i++)
		{
			if (entries[i].visible)
			{
				if (category == entries[i].category)
				{
					return entries[i];
				}
			}
		}
		return null;
	}

	/**
	 * Hidden entries get -1; the return value is the number of visible entries.
	 */
	public int refreshPositions()
	{
		int pos = 0;
		for (int i = 0; i<entries.length; i++)
		{
			if (entries[i].visible) {
				entries[i].position = pos;
				pos++;
			}
			else
				entries[i].position = -1;
		}
		return pos;
	}

	/**
	 * Returns the count of visible entries before the first entry with the category, whether or
	 * not that entry is visible: with [A visible, B hidden, C visible], indexOf(B) and indexOf(C)
	 * both give 1.
	 */
	public int indexOf(MsgCategory category) {
		int pos = 0;
		for (int i = 0; i<entries.length; i++)
		{
			if (entries[i].category == category)
				return pos;
			if (entries[i].visible)
				pos++;
		}
		return -1;
	}
	
	public void addCategory(MsgCategory cat)
	{
		TabEntry[] copy = new TabEntry[entries.length+1];
		System.arraycopy(entries, 0, copy, 0, entries.length);
		copy[entries.length] = new TabEntry(cat);
		entries = copy;
	}

	public void addFragmentTab(AuthKeyId subscriberId, MsgCategory cat)
	{
		TabEntry[] copy = new TabEntry[entries.length+1];
		System.arraycopy(entries, 0, copy, 0, entries.length);
		copy[entries.length] = new TabEntry(subscriberId, cat );
		entries = copy;
	}
	
	/**
	 * Iterates with the iterator, so only visible entries are listed and positions are renumbered
	 * as a side effect.
	 */
	@Override
	public String toString()
	{
		String ret = "";
		for (TabEntry entry : this)
		{
			if (ret == ""){
				ret += entry.category.getCodeString();
			}
			else
				ret += ":" + entry.category.getCodeString();
		}
		return ret;
	}
	
	/**
	 * For "1:3" this adds two visible entries for codes 1 and 3; a non-numeric field makes
	 * Integer.parseInt throw NumberFormatException.
	 */
	public static TabList parseCategories(String categories)
	{
		String[] fields = categories.split(":");
		TabList tabs = new TabList();
		for (String item : fields)
		{
			tabs.addCategory(MsgCategory.fromCode(
					Integer.parseInt(item)));
		}
		return tabs;
	}

	/**
	 * Parses the same way as parseCategories, but ties each entry to selectedID.
	 */
	public static TabList parseTabs(AuthKeyId selectedID, String categories) 
	{
		String[] fields = categories.split(":");
		TabList items = new TabList();
		for (String item : fields)
		{
			items.addFragmentTab(selectedID, 
						MsgCategory.fromCode(
						Integer.parseInt(item)));
		}
		return items;
	}

}
