/*
 * Options type for the auth proxy API; it holds no settings.
 */
package unnamed;

public final class AuthProxyOptions implements ApiSpec.Options.OptionalOptions {

}
