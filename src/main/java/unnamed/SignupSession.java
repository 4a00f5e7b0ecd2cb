package unnamed;

import java.util.Date;

/**
 * Sign-up flow contract; getSignupState reports progress as a SignupState.
 */
public interface SignupSession {

    boolean isSignedIn();

    Certificate.CertificateBuilder startAuthentication(CertId myCertId) throws CertificateException2, WrappedPacketException;

    SignupState getSignupState();

    /**
     * Gets a response for the request with the given id; failures come back as
     * WrappedPacketException.
     */
    void handleResponse(final MessagePacket conMgr, final int requestId, final byte[] messageBytes) throws
                                                                              WrappedPacketException;

    void setAccountName(String name);

    Date getExpiryDate();

    void showMessage(String s);

    void handleAuthError(String message, String title, String okLabel) throws AropaException;

    void clearSession();

    void beginSession(CertId myCertId) throws WrappedPacketException;

    void disconnect();

    public void updateProfileFields(String login, String password, String colorCodeStr, String roleStr, String name, String interests);

    public CertId getCredentials();

}
