/*
 * Base client for the SMS Retriever API: each instance is tied to one static API descriptor built
 * from the client builder and key, and subclasses supply startSmsRetriever.
 */
package unnamed;

import android.app.Activity;

import com.google.android.gms.common.api.internal.ApiExceptionMapper;
import com.google.android.gms.tasks.Task;

public abstract class SmsRetrieverClient extends ApiClientBase<Object> {
    private static final ApiSpec.ClientKey<SmsRetrieverServiceClient> clientKey = new ApiSpec.ClientKey<>();
    private static final ApiSpec.ClientBuilder<SmsRetrieverServiceClient, Object> clientBuilder =
            new SmsRetrieverClientBuilder();
    private static final ApiSpec<Object> API;

    public SmsRetrieverClient(Activity activity) {
        super(activity, API, null, new ApiExceptionMapper());
    }

    public abstract Task<Void> startSmsRetriever();

    static {
        // Runs after clientBuilder and clientKey are set, because static initializers run in
        // source order.
        API = new ApiSpec<>("SmsRetriever.API", clientBuilder, clientKey);
    }
}
