package unnamed;

// Stand-in for Play services' internal Api class (an API's name with its client builder and key).

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;

public final class ApiSpec<O> {
	public interface Client {
	}

	public static final class ClientKey<C extends Client> {
	}

	public abstract static class ClientBuilder<C extends Client, O> {
		public abstract C buildClient(Context context, Looper looper, ClientSettings clientSettings, O options,
				GoogleApiClient.ConnectionCallbacks callbacks,
				GoogleApiClient.OnConnectionFailedListener listener);
	}

	public interface Options {
		interface OptionalOptions extends Options {
		}
	}

	private final String name;
	private final ClientBuilder<?, O> clientBuilder;
	private final ClientKey<?> clientKey;

	public <C extends Client> ApiSpec(String name, ClientBuilder<C, O> clientBuilder, ClientKey<C> clientKey) {
		this.name = name;
		this.clientBuilder = clientBuilder;
		this.clientKey = clientKey;
	}
}
