package unnamed;

import android.app.Activity;

/**
 * Creates the instance of a client for the SMS Retriever API.
 */
public final class SmsRetrieverFactory {

    /**
     * Returns a new {@link SmsRetrieverClient} for the given activity.
     */
    public static SmsRetrieverClient create(Activity activity) {
        return new SmsRetrieverClientImpl(activity);
    }
}
