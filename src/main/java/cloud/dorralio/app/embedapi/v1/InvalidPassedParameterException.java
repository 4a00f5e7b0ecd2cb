package cloud.dorralio.app.embedapi.v1;

// can be thrown if passed in setup info contains invalid or not required info
public class InvalidPassedParameterException extends CLAEAException {
	/**
	 * Part of the declared throws of v1 startSetup.
	 */
	public InvalidPassedParameterException() {
	}

	public InvalidPassedParameterException(String s) { super(s); }
	public InvalidPassedParameterException(String s, Throwable throwable) { super(s, throwable); }
	public InvalidPassedParameterException(Throwable throwable) { super(throwable); }
}
