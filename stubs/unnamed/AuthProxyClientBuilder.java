package unnamed;

// Stand-in for Play services' internal builder of the auth proxy client.

import android.content.Context;
import android.os.Looper;

public class AuthProxyClientBuilder extends ApiSpec.ClientBuilder<AuthProxyServiceClient, AuthProxyOptions> {
	@Override
	public AuthProxyServiceClient buildClient(Context context, Looper looper, ClientConfig clientSettings,
			AuthProxyOptions options, ApiConnection.ConnectedListener callbacks,
			ApiConnection.FailedListener listener) {
		return new AuthProxyServiceClient();
	}
}
