package unnamed;

/**
 * This class provides a mechanism for the calling thread to sleep, and to be woken up either when a
 * timeout has elapsed or when someone else wakes it.
 */
public class Sleeper {
	//
	// States.
	//
	private int state = 1;

	private static final int AWAKE = 1;

	private static final int ASLEEP = 2;

	private static final int WOKEN = 3;

	//
	// Lock.
	//
	private Object lock = new Object();

	public void sleep() throws InterruptedException {
		this.sleepMillis( getDefaultSleepMillis() );
	}
	
	/**
	 * Get the default number of milliseconds to wait for sleep, in case the sleep() variant with no
	 * parameters is used.
	 * 
	 * @return
	 */
	public long getDefaultSleepMillis(){
		return 1;
	}
	
	/**
	 * Only one thread may sleep at a time, and a second sleep throws. A value of 0 or less returns
	 * at once.
	 */
	public void sleepMillis(long milliseconds) throws InterruptedException {
		long waitTill = System.currentTimeMillis() + milliseconds;
	
		synchronized ( lock ) {
			if ( this.state != Sleeper.AWAKE ) {
				throw new IllegalStateException( "Trying to sleep while not awake" );
			}
	
			this.state = Sleeper.ASLEEP;
	
			try {
				for ( ;; ) {
					if ( this.state == Sleeper.WOKEN ) {
						break;
					}
	
					long timeout = waitTill - System.currentTimeMillis();
	
					if ( timeout <= 0 ) {
						break;
					}
	
					// wait can return early or spuriously, so the loop checks WOKEN and the
					// deadline again.
					this.lock.wait( timeout );
				}
			} finally {
				// The state is reset even on interrupt, so the next sleep is allowed.
				this.state = Sleeper.AWAKE;
			}
		}
	}

	public void wake() {
		synchronized ( this.lock ) {
			// A wake with no sleeper is dropped, not remembered for the next sleep.
			if ( this.state != Sleeper.ASLEEP ) {
				return;
			}

			this.state = Sleeper.WOKEN;
			this.lock.notify();
		}
	}

}
