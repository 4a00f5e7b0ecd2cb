/*
 * Sign-in callback stub whose three completion callbacks, sign-in, revoke and sign-out, each throw
 * UnsupportedOperationException, so any callback a subclass does not override fails at once when
 * called.
 */
package unnamed;

import android.os.RemoteException;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;

/**
 * Every method just throws UnsupportedOperationException.
 */
public class UnsupportedSignInCallbacks extends SignInCallbacksStub {
	@Override
	public void onSignInComplete(GoogleSignInAccount googleSignInAccount, Status status)
			throws RemoteException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void onRevokeComplete(Status status) throws RemoteException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void onSignOutComplete(Status status) throws RemoteException {
		throw new UnsupportedOperationException();
	}
}
