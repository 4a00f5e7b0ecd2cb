package unnamed;

// Stand-in for Play services' internal sign-in callbacks stub (ISignInCallbacks).

import android.os.RemoteException;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;

public abstract class SignInCallbacksStub {
	public abstract void onSignInComplete(GoogleSignInAccount googleSignInAccount, Status status)
			throws RemoteException;

	public abstract void onRevokeComplete(Status status) throws RemoteException;

	public abstract void onSignOutComplete(Status status) throws RemoteException;
}
