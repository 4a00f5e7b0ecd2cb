package unnamed;

// Stand-in for Play services' internal SMS retriever client: starting the retriever succeeds at once;
// the code then arrives by the SMS_RETRIEVED broadcast, as on a device.

import android.app.Activity;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class SmsRetrieverClientImpl extends SmsRetrieverClient {
	public SmsRetrieverClientImpl(Activity activity) {
		super(activity);
	}

	@Override
	public Task<Void> startSmsRetriever() {
		// Never fails and never waits, unlike Play services, whose task can fail.
		return Tasks.forResult(null);
	}
}
