package unnamed;

import java.nio.charset.Charset;

/**
 * UTF-8 text conversion for HexCodec.
 */
class TextCodec {

	private static final Charset UTF8 = Charset.forName( "UTF-8" );

	/** re-encodes bytes of the platform default charset as UTF-8 */
	static byte[]	encode( byte[] abDefault ) {
		// A String built without a charset decodes with the platform default, so non-ASCII input
		// can come out differently from one platform to another.
		return new String( abDefault ).getBytes( UTF8 );
	}

	static char[]	toChars( byte[] abUtf8 ) {
		// Decodes the bytes strictly as UTF-8, whatever the platform default is.
		return new String( abUtf8, UTF8 ).toCharArray();
	}
}
