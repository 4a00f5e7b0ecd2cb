/*
 * Checked exception for crypto, parsing and key-state failures in certificate code.
 */
package unnamed;

public class CertificateException2
  extends Exception
{
  public CertificateException2(Throwable throwable)
  {
    super(throwable);
  }

  public CertificateException2(String message)
  {
    super(message);
  }
  
  public CertificateException2() {}
}
