/*
 * Checked base type of the v2 setup and launch exceptions, kept apart from the v1 types.
 */
package cloud.dorralio.app.embedapi.v2;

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
