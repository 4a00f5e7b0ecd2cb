package unnamed;

import unnamed.Certificate.CertificateBuilder;

/**
 * A subscriber's certificate details: caption, phone number and logo.
 */
public class ClientCertificate
{
	public CertId subscriber;
	public String caption;
	public String telNo;
	public byte[] logo;
	
	

	public ClientCertificate()
	{
	}




	// Create a ClientCertificate from a Certificate ByteString
	public ClientCertificate(byte[] certificate, CertId subscriber)
	{
		// Create from a serialized certificate
		if (certificate == null)
		{
			// Error is unchecked, so callers need not declare it.
			throw new Error("Cert byte array was null");
		}

		try
		{

			this.subscriber = subscriber;

			// The bytes are passed through the builder and then parsed; logo holds the
			// inner certificate field, not the input.
			CertificateBuilder cb = new CertificateBuilder(certificate);
			CertRecord cr = CertRecord.parse(cb.getExtraData());

			this.caption = cr.name.getValue();
			this.telNo = cr.telNo.getValue();
			this.logo = cr.certificate.getValue();
		}
		catch (CertificateException2 ce)
		{
			throw new Error(ce);
		}
		catch (Throwable t)
		{
			throw new Error(t);
		}
	}

}
