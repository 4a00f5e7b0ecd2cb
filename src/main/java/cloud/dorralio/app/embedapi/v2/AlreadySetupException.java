package cloud.dorralio.app.embedapi.v2;

// can be thrown if setup is already run on this handset
public class AlreadySetupException extends CLAEAException {
	/**
	 * Thrown by v2 startSetup when launchSetup returns false.
	 */
	public AlreadySetupException() {}
	public AlreadySetupException(String s) { super (s); }
	public AlreadySetupException(String s, Throwable throwable) { super(s, throwable); }
	public AlreadySetupException(Throwable throwable) { super (throwable); }
}
