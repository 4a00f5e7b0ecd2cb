package unnamed;

import java.util.Date;

/**
 * Sign-up flow contract; getSignupState reports progress as a SignupState.
 */
public interface SignupSession {

    boolean isSignedIn();

    Certificate.CertificateBuilder getCertForSubid(CertId certId) throws CertificateException2, WrappedPacketException;

    SignupState getSignupState();

    /**
     * Sends a delivery report for the given message; failures come back as
     * WrappedPacketException.
     */
    void sendDeliveryReport(final MessagePacket message, final int id, final byte[] payload) throws
                                                                              WrappedPacketException;

    void setFcmDeviceId(String deviceId);

    Date getConnectedSince();

    void confirmSignup(String challengeCode);

    void login(String username, String password, String deviceId) throws AropaException;

    void dropConnection();

    void fetchCertForSubid(CertId certId) throws WrappedPacketException;

    void disconnect();

    public void startSignup(String email, String instanceName, String username, String password, String appName, String deviceId);

    public CertId getCertId();

}
