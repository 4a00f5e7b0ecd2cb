/*
 * Message giving a preferred language and a phone number, described as two key lines.
 */
package unnamed;

public class PrefLanguageMessage extends ProtocolMessage
{
	public String language;
	public String phoneNo;
	
	@Override
	public String toDescription()
	{
		return "preflanguage" + ":" + language + "\n"
				+ "phoneno" + ":" + phoneNo + "\n";
	}

}
