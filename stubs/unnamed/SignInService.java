package unnamed;

// Stand-in for Play services' internal sign-in service interface (ISignInService).

import android.os.IInterface;

public interface SignInService extends IInterface {
}
