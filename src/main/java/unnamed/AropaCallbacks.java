/*
 * Callback interface for connection and signup events, plus DefaultCallbacks, whose methods all
 * have empty bodies. Connection implements the interface to sit between a session and a listener.
 * It forwards most events unchanged, holds back messages and delivery reports that cannot load
 * yet, and falls back to a DefaultCallbacks instance when given a null listener.
 */
package unnamed;

/**
 * Events delivered by a connection. Connection treats onCertResponse as a successful certificate
 * response and onError as a failed one.
 */
public interface AropaCallbacks
{
    
    void onConnected();
    
    void onSignupError(int errorCode, int errorClass, String errorMesage);
    
    void onAuthError(int type, String status);
    
    /**
     * In Connection, a non-null certificate here removes the packets queued under subcert and
     * retries loading them with the store. The listener is still called afterwards, from a finally
     * block, even if that handling throws.
     */
    void onCertResponse(CertId subcert, byte[] certificate, String phone);
    
    void onPresenceResp(AuthKeyId authKeyId, CertId certId, PresenceState state, String statusMessage, String smsStatusMessage, int lastActiveSecs);

    /**
     * Connection passes no cert id for this event, so the packets queued for that sender are not
     * touched here and wait for expiry instead.
     */
    void onError(String phone, int errorCode, String errorDesc);

    void onConnectError(Throwable ex);

    void onDisconnected(ConnectionError error);

    void onDeliveryReport(DeliveryReport report);

    void onDeliveryReportAck(CounterRecord counterRecord);

    /**
     * Connection calls this only once the packet has loaded, either at once or after its sender's
     * certificate arrives.
     */
    void onMessage(MessagePacket message);

    void onSendMessageResp(SendMessageResponse response);
    
    void onAuthenticated();
    
    void onSignupNeedPin();

    void onSignupComplete();

    void onDataReceived();

    /**
     * Subclass this to override only the events of interest; every other event is ignored.
     */
    public static class DefaultCallbacks implements AropaCallbacks
    {

        @Override
        public void onConnected()
        {
        }

        @Override
        public void onSignupError(int errorCode, int errorClass, String errorMesage)
        {

        }

        @Override
        public void onAuthError(int type, String status)
        {

        }

        @Override
        public void onCertResponse(CertId subcert, byte[] certificate, String phone)
        {

        }

        @Override
        public void onPresenceResp(AuthKeyId authKeyId, CertId certId, PresenceState state, String statusMessage, String smsStatusMessage, int lastActiveSecs)
        {

        }

        @Override
        public void onError(String phone, int errorCode, String errorDesc)
        {

        }

        @Override
        public void onConnectError(Throwable ex)
        {

        }

        @Override
        public void onDisconnected(ConnectionError error)
        {

        }

        @Override
        public void onDeliveryReport(DeliveryReport report)
        {

        }

        @Override
        public void onDeliveryReportAck(CounterRecord counterRecord)
        {
        	
        }

        @Override
        public void onMessage(MessagePacket message)
        {
        	
        }

        @Override
        public void onSendMessageResp(SendMessageResponse response)
        {
        	
        }

        @Override
        public void onAuthenticated()
        {
            
        }

        @Override
        public void onSignupNeedPin()
        {
            
        }

        @Override
        public void onSignupComplete()
        {
            
        }

        @Override
        public void onDataReceived()
        {
            
        }
        
    }
    
}
