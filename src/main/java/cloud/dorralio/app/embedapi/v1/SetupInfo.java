/*
 * Setup input; the phone number stays null unless the caller sets it.
 */
package cloud.dorralio.app.embedapi.v1;

public class SetupInfo {
	public String HandsetPhoneNumber = null;
}
