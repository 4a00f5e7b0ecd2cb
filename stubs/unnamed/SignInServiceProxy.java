package unnamed;

// Stand-in for Play services' internal proxy of a remote sign-in service.

import android.os.IBinder;

public class SignInServiceProxy implements SignInService {
	private final IBinder remote;

	public SignInServiceProxy(IBinder remote) {
		this.remote = remote;
	}

	@Override
	public IBinder asBinder() {
		return remote;
	}
}
