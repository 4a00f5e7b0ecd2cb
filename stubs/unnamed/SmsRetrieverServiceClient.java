package unnamed;

// Stand-in for Play services' internal SMS retriever service client; no Play services to bind to here.

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;

public class SmsRetrieverServiceClient implements ApiSpec.Client {
	public SmsRetrieverServiceClient(Context context, Looper looper, ClientSettings clientSettings,
			GoogleApiClient.ConnectionCallbacks callbacks, GoogleApiClient.OnConnectionFailedListener listener) {
	}
}
