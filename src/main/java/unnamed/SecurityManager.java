/*
 * Guards a random 32-byte database key and keeps it in memory once a PIN unlocks it. A copy
 * wrapped under the PIN is stored in Settings2.dbCrypto. tryCode unwraps that blob and caches both
 * the code and the key, and isOpen2 reports whether both are cached. initialize wraps a fresh key,
 * while changeSecurityLevel re-wraps the cached one; both persist through configureSecurityLevel.
 * At the low security level, DEFAULT_PIN stands in for a user code so the key opens without
 * prompting. The blob holds a version byte 1, a 32-byte salt, a 16-byte checksum and the key XORed
 * with an scrypt pad.
 */
package unnamed;

import cloud.dorralio.app.AppMain;

import com.lambdaworks.crypto.SCrypt;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;

public class SecurityManager {

	private static String DEFAULT_PIN = "default-pin-substitute";
	
	/**
	 * Both stay null until tryCode succeeds or configureSecurityLevel runs; isOpen2 needs both
	 * set.
	 */
	private String savedCode = null;
	private byte[] savedKey = null;

	public boolean tryCode(String code)
	{
		AppLog.debug("SECMAN", "tryCode('***')");

		if (code==null) return false;
		
		// Once a code is cached, later calls only compare strings and skip scrypt; a wrong code
		// returns false but leaves the cached key in place.
		if (savedCode!=null)
			return savedCode.equals(code); 
		
		
		byte[] key = decryptKey(
				Settings2.dbCrypto.get(),
				code);
		
		if (key==null)
			{ AppLog.info("SECMAN", "decryptKey failed for pin = ***"); return false; }
		
		savedCode = code;
		savedKey = key;
		
		// Runs only after the key is cached, so initialization can obtain it.
		AppMain.getInstance().ensureInitialized();
		
		return true;
	}
	
	public boolean isOpen() { return isOpen2(); }

	/** The key is not in memory, so the app must not go on until the PIN is entered. */
	public boolean shouldShutdown() { return !isOpen2(); }

	public boolean isOpen2()
	{
		AppLog.debug("SECMAN", 
				"isOpen() [gsavedCode!=null => "+(savedCode!=null)+"] && " +
				"[gsavedKey!=null => "+(savedKey!=null)+"] => " +
				(savedCode!=null&&savedKey!=null));
		return savedCode!=null&&savedKey!=null;
	}
	
	public void tryOpenWithoutCode()
	{
		AppLog.debug("XBOOT", "tryOpenWithoutCode() isOpen="+isOpen2()+" authenticationType="+Settings2.authenticationType.get());
		if (!isOpen2())
		{
			if (Settings2.authenticationType.valueEquals("none"))
			{
				AppLog.debug("XBOOT", "tryOpenWithoutCode() try Code");
				tryCode(DEFAULT_PIN);
				if (!isOpen2())
					AppLog.debug("XBOOT", "tryOpenWithoutCode() failed to open DB");
			}
		}
	}	
	
	public byte[] getDatabaseKey()
	{
		AppLog.debug("SECMAN", "getDBKey()");
		
		if (!isOpen2())
		{
			// A closed manager is opened with DEFAULT_PIN; if the stored blob was wrapped under a
			// user PIN, this fails and null is returned.
			if (!tryCode(DEFAULT_PIN))
			{
				AppLog.info("SECMAN", "getDBKey - fail - no key");
				return null;
			}
			
			return savedKey;
		}
		else
		{
			return savedKey;
		}
	}

	public boolean changeSecurityLevel(SecurityLevel newsl, String oldcode, String newcode)
	{
		
		AppLog.debug("SECMAN", "setSecurityLevel("+newsl+",'***','***')");

		// At the low level the stored blob was wrapped with DEFAULT_PIN, so any supplied old code
		// is replaced.
		if (Settings2.securityLevel.get()==SecurityLevel.low) oldcode = DEFAULT_PIN;
		if (oldcode==null) oldcode = DEFAULT_PIN;

		if (newsl==SecurityLevel.low) newcode = DEFAULT_PIN;
		if (newcode==null) newcode = DEFAULT_PIN;
		
		if (!isOpen2() && !tryCode(oldcode))
		{
			AppLog.info("SECMAN", "setSecurityLevel - fail - decode fail");
			return false;
		}

		// Even when already open, the caller must know the current code before the level changes,
		// unless the current level is low.
		if (Settings2.securityLevel.get() != SecurityLevel.low)
		{
			if (!savedCode.equals(oldcode))
			{
				AppLog.info("SECMAN", "setSecurityLevel - fail - code mismatch");
				return false;
			}
		}
		
		// Reuses the cached key, so only its wrapping and the stored settings change.
		configureSecurityLevel(newsl, newcode, savedKey);
		
		return true;
	}
	
	public void initialize(SecurityLevel newsl, String newcode)
	{
		AppLog.debug("SECMAN", "initialize("+newsl+",'***')");
		// Replaces any cached key with a newly generated one.
		configureSecurityLevel(newsl, newcode, generateKey());
	}

	private void configureSecurityLevel(SecurityLevel newsl, String newcode, byte[] newkey)
	{
		AppLog.debug("SECMAN", "configureSecurityLevel("+newsl+",'***',"+
		  (newkey==null?"null":"***")+")");
		
		String authType = "pin";
		
		// The low level forces auth type "none" and DEFAULT_PIN, whatever code was passed.
		if (newsl==SecurityLevel.low)
		{
			authType = "none";
			newcode = DEFAULT_PIN;
		}

		if (newsl==SecurityLevel.low)
		{
			AppMain.getInstance().appState.disableLock();
		}
		else
		{
			AppMain.getInstance().appState.enableLock();
		}

		// The new state is cached before saving, so the manager is open as soon as this returns.
		savedCode = newcode;
		savedKey = newkey;
		
		Settings2.dbCrypto.set(encryptKey(newkey, newcode));
		Settings2.securityLevel.set(newsl);
		Settings2.authenticationType.set(authType);
		Settings2.saveAll();
	}
	
	private byte[] generateKey()
	{
		SecureRandom random = new SecureRandom();
		// 256 bits gives a 32-byte key.
		byte[] key = new byte[256/8];
		random.nextBytes(key);
		return key;
	}

	public static byte[] decryptKey(byte[] blob, String code)
	{
		// Only version-1 blobs are understood; any other first byte yields null.
		if (blob[0]!=1) { AppLog.info("SECMAN", "decryptKey - fail - version mismatch"); return null; }

		byte[] salt = null, cksum0 = null;
		byte[] cksum1 = null;
		byte[] key_enc = null;
		byte[] pad = null, key_dec = null;

		int SALT_SZ = 256/8;
		int CHECKSUM_SZ = 128/8;

		try
		{
			salt = HexCodec.subArray(blob, 1, SALT_SZ);
			cksum1 = HexCodec.subArray(blob, 1+SALT_SZ, CHECKSUM_SZ);
			// The encrypted key is whatever follows the 49-byte header; an 81-byte blob from
			// encryptKey with a 32-byte key gives 32 bytes here.
			key_enc = HexCodec.subArray(blob, 1+SALT_SZ+CHECKSUM_SZ, blob.length-1-SALT_SZ-CHECKSUM_SZ);

			int N = 16384, r = 8, p = 1;
			AppLog.debug("SECMAN", "decryptKey(): N="+N+" r="+r+" p="+p);
			AppLog.debug("SECMAN", "decryptKey(): cksum1="+HexCodec.toHex(cksum1));
			AppLog.debug("SECMAN", "decryptKey(): key_enc="+HexCodec.toHex(key_enc));
			AppLog.debug("SECMAN", "decryptKey(): salt="+HexCodec.toHex(salt));

			long t0 = System.currentTimeMillis();
			// scrypt with N=16384, r=8, p=1 derives a pad as long as the encrypted key; these must
			// match encryptKey or no blob decrypts.
			pad = SCrypt.scrypt(
					code.getBytes(), salt, N, r, p, key_enc.length);
			long tdelta = System.currentTimeMillis()-t0;
			
			AppLog.debug("SECMAN", "decryptKey(): tdelta="+tdelta);
			AppLog.debug("SECMAN", "decryptKey(): pad=***");

			// The checksum is taken over the pad, not the key, so a wrong code produces a
			// different pad and a mismatch.
			cksum0 = HexCodec.copyPrefix(HexCodec.sha1(pad), CHECKSUM_SZ);

			AppLog.debug("SECMAN", "decryptKey(): cksum0="+HexCodec.toHex(cksum0));

			// The XOR is computed before the check, but the result is only returned when the
			// checksums match.
			key_dec = HexCodec.xorAll(pad, key_enc);

			AppLog.debug("SECMAN", "decryptKey(): key_dec=***");

			if (!Arrays.equals(cksum0, cksum1))
			{
				AppLog.info("SECMAN", "decryptKey - fail - checksum mismatch"); 
				return null;
			}
			
			return key_dec;
		}
		catch (ArrayIndexOutOfBoundsException ex)
		{
			AppLog.info("SECMAN", "decryptKey - fail - Array index out of bounds"); 
			return null;
		}
		catch (GeneralSecurityException ex)
		{
			ex.printStackTrace();
			return null;
		}
	}

	
	public static byte[] encryptKey(byte[] plainkey, String code)
	{
		AppLog.debug("SECMAN", "encryptKey(***,'***')");

		byte[] salt = null, cksum0 = null;
		byte[] pad = null, encryptedkey = null;

		int SALT_SZ = 256/8;
		int CHECKSUM_SZ = 128/8;

		// A fresh random salt on each call means the same key and code give a different blob every
		// time.
		SecureRandom random = new SecureRandom();
		salt = new byte[SALT_SZ];
		random.nextBytes(salt);

		try
		{
			int N = 16384, r = 8, p = 1;
			pad = SCrypt.scrypt(
					code.getBytes(), salt, N, r, p, plainkey.length);
		}
		catch (GeneralSecurityException ex)
		{
			return null;
		}
		
		cksum0 = HexCodec.copyPrefix(HexCodec.sha1(pad), CHECKSUM_SZ);

		encryptedkey = HexCodec.xorAll(pad, plainkey);

		// The version byte must be 1 to pass decryptKey's check.
		byte[] ver = new byte[1]; ver[0] = 0x01;
		byte[] encryptedblob = HexCodec.concat(new byte[][] { ver, salt, cksum0, encryptedkey });
		
		// These are redeclared here only for the log line; the derivation uses the copy inside the
		// try.
		int N = 16384, r = 8, p = 1;
		AppLog.debug("SECMAN", "encryptKey(): N="+N+" r="+r+" p="+p);
		AppLog.debug("SECMAN", "encryptKey(): cksum="+HexCodec.toHex(cksum0));
		AppLog.debug("SECMAN", "encryptKey(): salt="+HexCodec.toHex(salt));
		AppLog.debug("SECMAN", "encryptKey(): ver="+HexCodec.toHex(ver));
		AppLog.debug("SECMAN", "encryptKey(): pad=***");
		AppLog.debug("SECMAN", "encryptKey(): out="+HexCodec.toHex(encryptedblob));

		
		return encryptedblob;
	}

	/**
	 * Returns true only when the key cannot be opened without user input, first trying DEFAULT_PIN
	 * when the auth type is "none".
	 */
	public boolean needAuthCodeForDB() {
        AppLog.debug("SECMAN", "needAuthCodeForDB()");
        if (isOpen2()) {
        	AppLog.debug("SECMAN", "needAuthCodeForDB() => isOpen --> false");
        	return false;
        }
        if (Settings2.authenticationType.get().equals("none")) {
        	AppLog.debug("SECMAN", "needAuthCodeForDB() => tryOpenWithoutCode");
	        tryOpenWithoutCode();
        }
        if (isOpen2()) {
        	AppLog.debug("SECMAN", "needAuthCodeForDB() => isOpen --> false");
        	return false;
        }
    	AppLog.debug("SECMAN", "needAuthCodeForDB() => fallback --> true");
        return true;
    }

}
