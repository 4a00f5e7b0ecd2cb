package unnamed;

// Stand-in for Play services' internal auth proxy service client; no Play services to bind to here.

public class AuthProxyServiceClient implements ApiSpec.Client {
}
