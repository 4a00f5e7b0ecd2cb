package unnamed;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Static helpers for byte arrays: copying, concatenation, XOR, big-endian ints, SHA-1 based HMAC
 * and PBKDF2, and text conversion.
 */
public class HexCodec {

	/** @see	String#getBytes() */
	public static byte[]	stringToBytes( String s ) {
		return TextCodec.encode( s.getBytes() );
	}

	public static byte[]	stringToBytesOrNull( String s ) {
		if ( s == null )	
			return null;
		return stringToBytes( s );
	}
	
	public static String	toText( byte[] ab ) {
		return new String( TextCodec.toChars( ab ) );
	}
	
	public static String	toHex( byte[] ab ) {
		return new String( ArmorCodec.toChars( ab ) );
	}
	
	public static byte[]	utf8Bytes( String s )
	{
		// Always uses UTF-8, unlike stringToBytes and bytesToDefaultString, which start from the
		// platform default charset.
		return s.getBytes( Charset.forName( "UTF-8" ) );		
	}

	/** concatenation
	 * 
	 * @param	anParts
	 * @return
	 */
	public static byte[]	concat( byte[]... anParts ) {
		int									nLen = 0;
		for ( byte[] anPart : anParts )
			nLen += anPart.length;
		
		byte[] anResult = new byte[ nLen ];
		int i = 0;
		for ( byte[] anPart : anParts ) {
			System.arraycopy( anPart, 0, anResult, i, anPart.length );
			i += anPart.length;
		}
		return anResult;
	}
	
	/**	allocate and return a new byte area with a copy of given 
	 * 
	 * @param	an
	 * @return
	 */
	public static byte[]	copy( byte[] an )
	{
		byte[] anRes = new byte[ an.length ];
		System.arraycopy( an, 0, anRes, 0, an.length );
		return anRes;		
	}

	public static byte[]	copyOf( byte[] an ) { return copy( an ); }

	/** new area of nLen bytes, zero padded if the source is shorter */
	public static byte[]	copyPrefix( byte[] an, int nLen )
	{
		// A shorter nLen truncates and a longer one pads with zeros, so 3 source bytes copied with
		// nLen 5 end in two zero bytes.
		int nCopy = nLen > an.length ? an.length : nLen;
		byte[] anRes = new byte[ nLen ];
		System.arraycopy( an, 0, anRes, 0, nCopy );
		return anRes;		
	}

	/**
	 * 
	 * @param	an				orig
	 * @param	nOffs
	 * @param	nLen
	 * @return	new area of nLen bytes with byte range nOffs .. ( nOffs + nLen - 1 ), zero padded past the source end
	 */
	public static byte[]	copyRange( byte[] an, int nOffs, int nLen )
	{
		// nOffs must not exceed an.length, or the copy count turns negative and arraycopy throws.
		int nCopy = nLen > ( an.length - nOffs ) ? ( an.length - nOffs ) : nLen;
		byte[] anRes = new byte[ nLen ];
		System.arraycopy( an, nOffs, anRes, 0, nCopy );
		return anRes;		
	}
		
	/** new area of exactly nLen bytes from nOffs; throws ArrayIndexOutOfBoundsException past the source end */
	public static byte[]	subArray( byte[] an, int nOffs, int nLen )
	{
		byte[] anRes = new byte[ nLen ];
		System.arraycopy( an, nOffs, anRes, 0, nLen );
		return anRes;
	}

	public static byte[]	xorAll(byte[] ... an) {
		int					nLenMax = 0;
		for (byte[] a : an) {
			if (a.length > nLenMax)
				nLenMax = a.length;
		}
		// The result is as long as the longest input, and shorter inputs act as if zero padded.
		// With no inputs the result is empty.
		byte[] anMax = fillBytes( 0, nLenMax );
		for (byte[] a : an) {
			for (int j = 0; j < nLenMax && j < a.length; j++)
				anMax[ j ] ^= a[ j ];				
		}
		return anMax;
	}
	
	public static byte[]	fillBytes( int nValue, int nLen )
	{
		byte[]				abRet = new byte[ nLen ];
		for (int i = 0; i < nLen; i++)
			abRet[ i ] = (byte) nValue;
		return abRet;
	}

	public static byte[]	intToBytes( int n )
	{
		byte[]				abRet = new byte[ 4 ];
		for (int i = 0; i < 4; i++) {
			// Big-endian order, so 1 becomes 00 00 00 01.
			abRet[ 3 - i ] = (byte) n;
			n >>= 8;
		}

		return abRet;
	}
	
	public static byte[]	hmac(byte[] an, byte[] a2) {
		// SHA-1 block size is 64 bytes. Longer keys are hashed first, and shorter ones are zero
		// padded by xorAll against the 64-byte pads.
		if (an.length > 64)
			an = sha1(an);
		return sha1(concat(
			xorAll(an, fillBytes( 0x5c, 64 )), 
			sha1(concat(
				xorAll(an, fillBytes( 0x36, 64 ) ), 
				a2))));
	}
	
	public static byte[]	pbkdf2(byte[] anPw, byte[] anSalt, int nIterationCount, int nKeySize) {
		// Rounds up to whole 20-byte SHA-1 blocks. For example, nKeySize 32 gives nDiv 2 and nLen
		// 40, which is then trimmed to 32.
		int nDiv = nKeySize / 20;
		if ((nDiv * 20) < nKeySize)
			nDiv++;
		int nLen = nDiv * 20;
		byte[] anRes = new byte[ nLen ];
		for (int i = 0; i < nDiv; i++) {
			// The block index is 1-based and appended to the salt as 4 big-endian bytes.
			byte[]		an = hmac(
				anPw, 
				concat(anSalt, intToBytes(i + 1)));
			// each iteration hashes the previous round's output and xors the result into the total
			byte[]		anRound = an;
			for (int j = 1; j < nIterationCount; j++) {
				anRound = hmac(anPw, anRound);
				an = xorAll(an, anRound);
			}
			System.arraycopy(an, 0, anRes, i * 20, 20);
		}
		return nLen == nKeySize ? anRes : copyPrefix( anRes, nKeySize );		
	}

	////////////////////////////////////////////////////////////////////
	//
	//	HASHES
	//
	/**
	 * SHA-1 hash of byte[] data
	 * 
	 * @param	data
	 * @return
	 */
	public static byte[]	sha1(byte[] data) {
		return digest2( "SHA-1", data );
	}

	public static byte[]	digest2( String algorithm, byte[] anData ) {
		try {
			MessageDigest				digest = MessageDigest.getInstance( algorithm );
			digest.update( anData );
			return digest.digest();
		} catch ( NoSuchAlgorithmException e ) {
			// Turns the checked exception into an unchecked Error, so callers need no try block.
			throw new Error( "OOPS: NoSuchAlgorithmException" );
		}
	}

	public static byte[]	decodeToBytes( String sHexArmored ) {
		try {
			char[]			ac = sHexArmored.toCharArray();
			return ArmorCodec.decode( ac );
		} catch ( DecodeException e ) {
			// Malformed input gives null rather than an exception.
			return null;
		}
	}
	
	public static		String	bytesToDefaultString( byte[] an )
	{
		// Decodes with the platform default charset.
		return new String( an );
	}
	
	public static void	wipe( byte[] ab )
	{
		// logBytes is empty, so this call has no effect and the array is not cleared.
		logBytes( ab, "" );
	}
	
	public static void	dump( byte[] ab ) { wipe( ab ); }

	/** does nothing */
	public static void	logBytes( byte[] ab, String s )
	{	
	}



}
