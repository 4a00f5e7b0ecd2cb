package unnamed;

// Stand-in for Play services' internal auth proxy implementation.

public class AuthProxyImpl implements AuthProxy {
}
