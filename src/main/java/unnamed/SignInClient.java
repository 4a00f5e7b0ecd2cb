/*
 * Binds to the sign-in service and keeps the sign-in options it uses, merged with any scopes
 * requested through the client settings. The constructor settles the options once; getSignInIntent
 * builds the sign-in intent from them, and createServiceInterface turns the bound binder into a
 * service interface, using the local object when one exists and a proxy otherwise.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.GmsClient;

/**
 * Client for the sign-in service.
 */
public final class SignInClient extends GmsClient<IInterface> {
	private final GoogleSignInOptions options;

	public SignInClient(Context context, Looper looper, ClientSettings clientSettings,
			GoogleSignInOptions options, GoogleApiClient.ConnectionCallbacks connectedListener,
			GoogleApiClient.OnConnectionFailedListener connectionFailedListener) {
		super(context, looper, 91, clientSettings, connectedListener, connectionFailedListener);
		// A missing options object is replaced by a default-built one, so the field is never null.
		if (options == null) {
			options = new GoogleSignInOptions.Builder().build();
		}

		// Each requested scope is added to a builder copied from the given options; with no
		// requested scopes the options are kept as passed.
		if (!clientSettings.getAllRequestedScopes().isEmpty()) {
			GoogleSignInOptions.Builder builder = new GoogleSignInOptions.Builder(options);
			for (Scope scope : clientSettings.getAllRequestedScopes()) {
				builder.requestScopes(scope);
			}
			options = builder.build();
		}

		this.options = options;
	}

	@Override
	public Intent getSignInIntent() {
		return SignInHelper.getSignInIntent(getContext(), options);
	}

	public GoogleSignInOptions getOptions() {
		return options;
	}

	@Override
	protected IInterface createServiceInterface(IBinder service) {
		// A null binder yields a null interface.
		if (service == null) {
			return null;
		}
		IInterface iface = service.queryLocalInterface(
				"com.google.android.gms.auth.api.signin.internal.ISignInService");

		// queryLocalInterface returns an object only when the service lives in the same process;
		// otherwise calls go through SignInServiceProxy over the binder.
		if (iface instanceof SignInService) {
			return (SignInService) iface;
		}
		return new SignInServiceProxy(service);
	}

	@Override
	protected String getServiceDescriptor() {
		return "com.google.android.gms.auth.api.signin.internal.ISignInService";
	}

	@Override
	protected String getStartServiceAction() {
		return "com.google.android.gms.auth.api.signin.service.START";
	}

	@Override
	public boolean requiresAccount() {
		return true;
	}

	@Override
	public int getMinApkVersion() {
		return 12451000;
	}
}
