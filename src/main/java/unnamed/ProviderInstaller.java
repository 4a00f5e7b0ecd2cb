package unnamed;

import java.security.Security;

import org.spongycastle.jce.provider.BouncyCastleProvider;

/**
 * Registers the Spongy Castle provider ("SC") at top priority once per process.
 */
public final class ProviderInstaller {

  private static boolean installed = false;
  
  public static void install() {
    synchronized (ProviderInstaller.class) {
      if (!installed) {
        // Any existing provider named "SC" is removed before the insert; the synchronized flag
        // makes repeat calls do nothing.
        Security.removeProvider("SC");
        Security.insertProviderAt(new BouncyCastleProvider(), 1);
        installed = true;
      }
    }
  }

}
