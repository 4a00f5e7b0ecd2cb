/*
 * Holds the static descriptor for the auth proxy API under the name "Auth.PROXY_API", pairing its
 * client builder with the key for its service client, plus one shared AuthProxy implementation.
 */
package unnamed;

public final class AuthProxyApi {
	private static final ApiSpec.ClientKey<AuthProxyServiceClient> clientKey = new ApiSpec.ClientKey<AuthProxyServiceClient>();

	private static final ApiSpec.ClientBuilder<AuthProxyServiceClient, AuthProxyOptions> clientBuilder = new AuthProxyClientBuilder();

	public static final ApiSpec<AuthProxyOptions> proxyApi = new ApiSpec<AuthProxyOptions>("Auth.PROXY_API", clientBuilder, clientKey);

	public static final AuthProxy proxy = new AuthProxyImpl();
}
