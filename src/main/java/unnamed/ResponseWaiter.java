/*
 * Waits for the error reply addressed to one subscriber: onPacketReceived stores the first
 * matching ErrorMessage, detaches and wakes the waiter, while waitForResponse blocks up to the
 * timeout and throws CommException 1001 when nothing arrived.
 */
package unnamed;

public class ResponseWaiter extends MessageCallback
{
	private ErrorMessage response = null;
	private CertId subscriber;
	
	
	public ResponseWaiter (CertId subscriber)
	{
		this.subscriber = subscriber;
	}
	
	
	
	@Override
	public boolean onPacketReceived (ProtocolMessage message)
	{
		if (message instanceof ErrorMessage)
		{
			ErrorMessage mgsg = (ErrorMessage) message;
			
			if (mgsg.subscriber.raw == subscriber.raw)
			{
				detach();
				
				synchronized (this)
				{
					this.response = (ErrorMessage) message;
					notifyAll();
				}
				
				return true;
			}
		}
		
		return false;
	}
	
	
	public ErrorMessage waitForResponse (long timeout) throws CommException
	{
		// First block for the response.
		
		ErrorMessage result;
		
		synchronized (this)
		{
			// Checking under the lock before waiting means a reply stored earlier is not missed; a
			// timeout or an interrupt both fall through to the null check.
			if (this.response == null) {
				try
				{
					this.wait (timeout);
				} catch (InterruptedException e)
				{
				}
			}
			
			result = this.response;
		}

		if (result == null)
		{
			detach();
			throw new CommException (1001, "Server did not respond");
		}
		
		return result;
	}
}
