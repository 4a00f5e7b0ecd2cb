/*
 * Checked exception for decode failures, with or without a message.
 */
package unnamed;

public class DecodeException extends Exception {

	public DecodeException(){}
	public DecodeException( String s )
	{
		super( s );
	}
}
