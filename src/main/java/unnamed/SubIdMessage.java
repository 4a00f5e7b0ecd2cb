/*
 * Message carrying one subscriber id, described by its raw value on a subid line.
 */
package unnamed;

public class SubIdMessage extends ProtocolMessage
{
	public CertId subscriber;
	
	@Override
	public String toDescription()
	{
		return "subid" + ":" + subscriber.raw + "\n";
	}
	
}
