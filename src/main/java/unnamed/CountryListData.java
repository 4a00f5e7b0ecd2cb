package unnamed;

import java.util.List;

/**
 * The countries in display order; index 0 is the "select a country" placeholder.
 */
public class CountryListData
{
	private final List<CountryEntry> entries;

	CountryListData(List<CountryEntry> entries)
	{
		this.entries = entries;
	}

	public String[] getCountryNames()
	{
		String[] names = new String[entries.size()];
		for (int i = 0; i < names.length; i++)
			names[i] = entries.get(i).name;
		return names;
	}

	public CountryEntry get(int index)
	{
		return entries.get(index);
	}

	public int indexOf(CountryEntry entry)
	{
		return entries.indexOf(entry);
	}

	public int indexOfIso(String iso)
	{
		// Starts at 1 to skip the placeholder; no match gives -1.
		for (int i = 1; i < entries.size(); i++)
			if (entries.get(i).iso.equalsIgnoreCase(iso))
				return i;
		return -1;
	}

	/** The country whose dial code starts the full number (the longest such code), or null. */
	public CountryEntry findByPhoneNumber(String number)
	{
		CountryEntry best = null;
		for (int i = 1; i < entries.size(); i++)
		{
			CountryEntry e = entries.get(i);
			// Strict > keeps the first of equal codes: Canada and the United States both use 1,
			// and Canada comes first. The number must be digits, dial code first.
			if (number.startsWith(e.dialCode) && (best == null || e.dialCode.length() > best.dialCode.length()))
				best = e;
		}
		return best;
	}
}
