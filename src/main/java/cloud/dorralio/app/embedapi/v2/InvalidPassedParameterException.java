package cloud.dorralio.app.embedapi.v2;

// can be thrown if passed in setup info contains invalid or not required info
public class InvalidPassedParameterException extends CLAEAException {
	/**
	 * Thrown by v2 for a null activity or blank id, or wrapping the v1 parameter exception.
	 */
	public InvalidPassedParameterException() {
	}

	public InvalidPassedParameterException(String s) { super(s); }
	public InvalidPassedParameterException(String s, Throwable throwable) { super(s, throwable); }
	public InvalidPassedParameterException(Throwable throwable) { super(throwable); }
}
