/*
 * Message carrying a delivery status, described by the status key on one line.
 */
package unnamed;

public class DeliveryStatusMessage extends ProtocolMessage
{
	public DeliveryStatus deliveryStatus;
	
	@Override
	public String toDescription()
	{
		return "msgdeliverystatus" + ":" + deliveryStatus.getKey() + "\n";
	}
	
}
