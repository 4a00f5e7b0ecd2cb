package unnamed;

/**
 * A type of callback for the Communicator that is called on state changes.
 */
public abstract class StateCallback extends CommCallback {

	/**
	 * Called when a communication state change occurs.
	 * 
	 * @param event
	 *            State change event that has occurred.
	 * @see Communicator
	 */
	public abstract void onStateChanged(CommEvent event);

}
