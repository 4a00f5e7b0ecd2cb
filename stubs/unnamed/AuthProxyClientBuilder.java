package unnamed;

// Stand-in for Play services' internal builder of the auth proxy client.

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;

/**
 * Ignores every argument, unlike Play services, which builds a connected client from them.
 */
public class AuthProxyClientBuilder extends ApiSpec.ClientBuilder<AuthProxyServiceClient, AuthProxyOptions> {
	@Override
	public AuthProxyServiceClient buildClient(Context context, Looper looper, ClientSettings clientSettings,
			AuthProxyOptions options, GoogleApiClient.ConnectionCallbacks callbacks,
			GoogleApiClient.OnConnectionFailedListener listener) {
		return new AuthProxyServiceClient();
	}
}
