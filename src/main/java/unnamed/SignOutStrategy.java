/*
 * Single-method contract for signing a Google API client out, returning a pending status result.
 */
package unnamed;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public interface SignOutStrategy {
	public PendingResult<Status> signOut(GoogleApiClient client);
}
