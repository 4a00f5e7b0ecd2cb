package unnamed;

/**
 * attach replaces the owner; detach removes this callback from it and clears it.
 */
public abstract class CommCallback {

	private Communicator owner;
	
	/**
	 * Disconnects from the Communicator, from where this callback was
	 * registered. 
	 */
	protected void detach() {
		Communicator owner = this.owner;
		if (owner != null)
			owner.removeCallback(this);
		this.owner = null;
	}
	
	/** 
	 * Sets the Communicator this callback is registered on. It is no longer
	 * attached after detach() is called.
	 */
	public void attach(Communicator owner) {
		this.owner = owner;
	}

}
