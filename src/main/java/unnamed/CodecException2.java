package unnamed;

/**
 * A checked exception. The no-argument form has a null message.
 */
public class CodecException2 extends Exception {

	public CodecException2(){}
	public CodecException2( String s )
	{
		super( s );
	}
}
