package unnamed;

/**
 * A country with its dial code (digits, no "+") and the lengths its national numbers have.
 */
public class CountryEntry
{
	final String name;
	final String iso;
	final String dialCode;
	final int minDigits;
	final int maxDigits;

	CountryEntry(String name, String iso, String dialCode, int minDigits, int maxDigits)
	{
		this.name = name;
		this.iso = iso;
		this.dialCode = dialCode;
		this.minDigits = minDigits;
		this.maxDigits = maxDigits;
	}

	public String getDialCode()
	{
		return dialCode;
	}

	/** A national number: digits only, of a length this country uses. */
	public boolean isValidNumber(String number)
	{
		// AU's 9,9 takes exactly nine digits, and the placeholder's 0,0 accepts only the empty
		// string. A null number throws.
		return number.matches("[0-9]{" + minDigits + "," + maxDigits + "}");
	}
}
