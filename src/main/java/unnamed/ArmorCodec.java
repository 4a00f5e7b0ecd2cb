/*
 * Converts bytes to lower-case hex characters, high nibble first, and back again. Decoding accepts
 * upper-case digits as well, because Character.digit with radix 16 does.
 */
package unnamed;

/**
 * Lower-case hex armoring of bytes, two characters a byte, for HexCodec.
 */
class ArmorCodec {

	private static final char[] DIGITS = "0123456789abcdef".toCharArray();

	static char[]	toChars( byte[] ab ) {
		char[] ac = new char[ ab.length * 2 ];
		for ( int i = 0; i < ab.length; i++ ) {
			// The shift sign-extends a negative byte, so the mask is needed to keep only the high
			// nibble: the byte 0xA5 gives 'a' and then '5'.
			ac[ 2 * i ] = DIGITS[ ( ab[ i ] >> 4 ) & 0x0f ];
			ac[ 2 * i + 1 ] = DIGITS[ ab[ i ] & 0x0f ];
		}
		return ac;
	}

	static byte[]	decode( char[] ac ) throws DecodeException {
		if ( ac.length % 2 != 0 )
			throw new DecodeException( "odd number of hex digits" );
		byte[] ab = new byte[ ac.length / 2 ];
		for ( int i = 0; i < ab.length; i++ )
			ab[ i ] = (byte) ( ( digit( ac[ 2 * i ] ) << 4 ) | digit( ac[ 2 * i + 1 ] ) );
		return ab;
	}

	private static int	digit( char c ) throws DecodeException {
		int n = Character.digit( c, 16 );
		if ( n < 0 )
			throw new DecodeException( "not a hex digit: " + c );
		return n;
	}
}
