package unnamed;

// Stand-in for Play services' internal client settings; here they ask for no extra scopes.

import com.google.android.gms.common.api.Scope;

import java.util.HashSet;
import java.util.Set;

public class ClientConfig {
	private final Set<Scope> scopes = new HashSet<>();

	public Set<Scope> getScopes() {
		return scopes;
	}
}
