/*
 * Server error reply tied to one subscriber; toClientCertificate copies its fields into a new
 * ClientCertificate, and toDescription renders four key lines without the certificate bytes.
 */
package unnamed;

public class ErrorMessage extends ProtocolMessage
{
	public int errorCode;
	public CertId subscriber;
	public String nickname;
	public String telNo;
	public byte[] certificate;
	
	
	
	public ClientCertificate toClientCertificate()
	{
		ClientCertificate clientCert = new ClientCertificate();
		clientCert.subscriber = subscriber;
		clientCert.caption = nickname;
		clientCert.telNo = telNo;
		// The array reference is shared, not copied.
		clientCert.logo = certificate;
		return clientCert;
	}
	
	@Override
	public String toDescription()
	{
		return "errorcode" + ":" + errorCode + "\n"
				+ "subid" + ":" + subscriber.raw + "\n"
				+ "nickname" + ":" + nickname + "\n"
				+ "telno" + ":" + telNo + "\n";
	}
	
}
