package unnamed;

// Stand-in for Play services' internal sign-in helper: builds the sign-in intent and signs out
// locally (no account is kept here, so sign-out always succeeds).

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;

final class SignInHelper {
	static Intent getSignInIntent(Context context, GoogleSignInOptions options) {
		Intent intent = new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
		intent.putExtra("config", options);
		return intent;
	}

	static PendingResult<Status> signOut(GoogleApiClient client, Context context, boolean silent) {
		return PendingResults.immediatePendingResult(Status.RESULT_SUCCESS);
	}
}
