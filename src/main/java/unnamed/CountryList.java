/*
 * Parses a fixed table of comma-separated country rows into CountryEntry objects and wraps them,
 * in table order, in a CountryListData.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the country list for the phone number page.
 */
public class CountryList
{
	/** name, ISO code, dial code, shortest and longest national number */
	private static final String[] COUNTRIES = {
		"Select your country,,0,0,0",
		"Australia,AU,61,9,9",
		"Brazil,BR,55,10,11",
		"Canada,CA,1,10,10",
		"France,FR,33,9,9",
		"Germany,DE,49,10,11",
		"India,IN,91,10,10",
		"Ireland,IE,353,9,9",
		"Italy,IT,39,9,10",
		"Mexico,MX,52,10,10",
		"Netherlands,NL,31,9,9",
		"New Zealand,NZ,64,8,10",
		"Nigeria,NG,234,10,10",
		"Singapore,SG,65,8,8",
		"South Africa,ZA,27,9,9",
		"Spain,ES,34,9,9",
		"United Arab Emirates,AE,971,9,9",
		"United Kingdom,GB,44,10,10",
		"United States,US,1,10,10",
	};

	public static CountryListData create()
	{
		List<CountryEntry> entries = new ArrayList<CountryEntry>();
		for (String line : COUNTRIES)
		{
			String[] f = line.split(",");
			// Each row needs five fields, and the last two must be integers, or this line throws.
			// A name that contains a comma would shift every later field.
			entries.add(new CountryEntry(f[0], f[1], f[2], Integer.parseInt(f[3]), Integer.parseInt(f[4])));
		}
		return new CountryListData(entries);
	}
}
