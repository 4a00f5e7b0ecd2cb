/*
 * Creates the service client for the SMS Retriever API descriptor, handing it the context, looper,
 * client settings and connection callbacks.
 */
package unnamed;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;

final class SmsRetrieverClientBuilder extends ApiSpec.ClientBuilder {
    SmsRetrieverClientBuilder() {
    }

    @Override
    public final ApiSpec.Client buildClient(Context context, Looper looper, ClientSettings clientSettings, Object options, GoogleApiClient.ConnectionCallbacks callbacks, GoogleApiClient.OnConnectionFailedListener listener) {
        // Each call builds a new client.
        return new SmsRetrieverServiceClient(context, looper, clientSettings, callbacks, listener);
    }
}
