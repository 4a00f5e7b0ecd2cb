package cloud.dorralio.app.embedapi.v2;

// can be thrown if the app has not been set up on this handset
public class InvalidSetupException extends CLAEAException {
	/**
	 * Thrown by v2 launchApp when launchApp returns false.
	 */
	public InvalidSetupException() {
	}

	public InvalidSetupException(String s) { super(s); }
	public InvalidSetupException(String s, Throwable throwable) { super(s, throwable); }
	public InvalidSetupException(Throwable throwable) { super(throwable); }
}
