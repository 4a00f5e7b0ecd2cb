/*
 * Protocol message carrying an auth code, rendered as one authcode description line.
 */
package unnamed;

public class AuthCodeMessage extends ProtocolMessage
{
	public String authCode;
	
	@Override
	public String toDescription()
	{
		return "authcode" + ":" + authCode + "\n";
	}
}
