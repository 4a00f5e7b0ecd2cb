/*
 * Background loader that asks each Google API client to sign in, then blocks until the clients
 * that accepted report back or five seconds pass. onStartLoading clears the shared semaphore and
 * starts the load; loadInBackground counts accepting clients and waits for that many permits;
 * onComplete releases one permit per finished client.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import java.util.Set;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import androidx.loader.content.AsyncTaskLoader;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.internal.SignInConnectionListener;

/**
 * Registers with each client and waits, up to five seconds, for the accepted ones to report back.
 */
public final class ClientDisconnectLoader extends AsyncTaskLoader<Object> implements SignInConnectionListener {
	private Set<GoogleApiClient> clients;
	private Semaphore semaphore = new Semaphore(0);

	public ClientDisconnectLoader(Context context, Set<GoogleApiClient> clients) {
		super(context);
		this.clients = clients;
	}

	@Override
	protected final void onStartLoading() {
		// Drained so permits released during an earlier load cannot end this load's wait early.
		semaphore.drainPermits();

		forceLoad();
	}

	@Override
	public final Object loadInBackground() {
		int count = 0;
		for (GoogleApiClient client : clients) {
			boolean result = client.maybeSignIn(this);

			if (result) {
				count++;
			}
		}

		try {
			// The result is ignored, so a timeout ends the wait without notice; with a count of
			// zero the call returns at once.
			semaphore.tryAcquire(count, 5, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			Log.i("GACSignInLoader",
					"Unexpected InterruptedException", e);
			// Restores the interrupt flag that catching the exception cleared, so code further up
			// can still see it.
			Thread.currentThread().interrupt();
		}

		return null;
	}

	@Override
	public final void onComplete() {
		semaphore.release();
	}
}
