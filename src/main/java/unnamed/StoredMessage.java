package unnamed;

import java.util.Date;

/**
 * Plain record of a stored message; the category is a raw int code.
 */
public class StoredMessage
{
	public CertId fromCertId;
	public CertId toCertId;

	public InMsg msgId;
	public String divisionName;
	public Date sentAt;
	public Date receivedAt;
	public String content;

	public boolean read;

	public int categoryCode;
}
