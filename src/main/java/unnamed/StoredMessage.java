package unnamed;

import java.util.Date;

/**
 * Plain record of a stored message; status is a raw int.
 */
public class StoredMessage
{
	public CertId subscriber;
	public CertId toAlias;

	public InMsg category;
	public String fromName;
	public Date sentAt;
	public Date receivedAt;
	public String content;

	public boolean read;

	public int status;
}
