/*
 * Message carrying a numeric response code, described as one responsecode line.
 */
package unnamed;

public class ResponseCodeMessage extends ProtocolMessage
{
	public int responseCode;
	
	@Override
	public String toDescription()
	{
		return "responsecode" + ":" + responseCode + "\n";
	}
	
}
