package unnamed;

// Stand-in for Play services' internal service client base (GmsClient); only the members the sign-in
// client calls or overrides.

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

public abstract class ServiceClientBase implements ApiSpec.Client {
	private final Context context;

	public ServiceClientBase(Context context, Looper looper, int clientId, ClientConfig clientSettings,
			GoogleApiClient.ConnectionCallbacks connectedListener,
			GoogleApiClient.OnConnectionFailedListener failedListener) {
		this.context = context;
	}

	public Context getContext() {
		return context;
	}

	public abstract Intent getSignInIntent();

	protected abstract IInterface createServiceInterface(IBinder service);

	protected abstract String getServiceDescriptor();

	protected abstract String getStartServiceAction();

	public abstract boolean requiresAccount();

	public abstract int getMinApkVersion();
}
