package unnamed;

// Stand-in for Play services' internal API connection (GoogleApiClient) and its connection listeners.

import android.content.Context;

public interface ApiConnection {
	interface ConnectedListener {
	}

	interface FailedListener {
	}

	Context getContext();

	boolean addSignInListener(SignInCompletionListener listener);
}
