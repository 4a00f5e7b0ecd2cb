package unnamed;

/**
 * Communication errors are hinted from here.
 */
public class CommException extends Exception {

	/**
	 * Code given by the caller; this class assigns it no meaning.
	 */
	public int errorCode;

	public CommException(int errCode, String message) {
		super(message);
		errorCode = errCode;
	}

}
