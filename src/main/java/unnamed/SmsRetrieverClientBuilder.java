package unnamed;

import android.content.Context;
import android.os.Looper;

final class SmsRetrieverClientBuilder extends ApiSpec.ClientBuilder {
    SmsRetrieverClientBuilder() {
    }

    @Override
    public final ApiSpec.Client buildClient(Context context, Looper looper, ClientConfig clientSettings, Object options, ApiConnection.ConnectedListener callbacks, ApiConnection.FailedListener listener) {
        return new SmsRetrieverServiceClient(context, looper, clientSettings, callbacks, listener);
    }
}
