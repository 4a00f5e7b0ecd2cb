/*
 * Signs a client out by passing it and its own context to SignInHelper.signOut with the flag set
 * to false.
 */
package unnamed;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public final class DefaultSignOutStrategy implements SignOutStrategy {
	@Override
	public PendingResult<Status> signOut(GoogleApiClient client){
		return SignInHelper.signOut(client, client.getContext(), false);
	}
}
