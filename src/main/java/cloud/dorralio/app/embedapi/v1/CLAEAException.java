/*
 * Checked base type of this package's setup and launch exceptions, so callers can catch all three
 * together.
 */
package cloud.dorralio.app.embedapi.v1;

public class CLAEAException extends Exception {

	public CLAEAException() {
	}

	public CLAEAException(String s) {
		super(s);
	}

	public CLAEAException(String s, Throwable throwable) {
		super(s, throwable);
	}

	public CLAEAException(Throwable throwable) {
		super(throwable);
	}
}
