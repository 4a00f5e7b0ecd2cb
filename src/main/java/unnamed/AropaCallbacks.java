package unnamed;

/**
 * Events delivered by a connection. Connection treats onCertificate as a successful certificate
 * response and onCertificateResponse as a failed one.
 */
public interface AropaCallbacks
{
    
    void onStart();
    
    void onFailure(int errorCode, int errorClass, String errorMesage);
    
    void onStatus(int type, String status);
    
    void onCertificate(CertId subcert, byte[] zcert, String token);
    
    void onMessage(AuthKeyId authorName, CertId fromCertId, PresenceState what, String message, String token, int accoutType);

    void onCertificateResponse(String token, int errorCode, String errorDesc);

    void onException(Throwable ex);

    void onNotification(ConnectionError error);

    void onDeliveryReport(DeliveryReport report);

    void onAck(CounterRecord counterRecord);

    void onMessagePacket(MessagePacket message);

    void onSubscribe(SendMessageResponse response);
    
    void onStop();
    
    void onComplete();

    void onReset();

    void onClose();

    /**
     * Implements every callback as a no-op, so a subclass overrides only the events it needs.
     * Connection falls back to one of these, so its forwarding never targets null.
     */
    public static class DefaultCallbacks implements AropaCallbacks
    {

        @Override
        public void onStart()
        {
        }

        @Override
        public void onFailure(int errorCode, int errorClass, String errorMesage)
        {

        }

        @Override
        public void onStatus(int type, String status)
        {

        }

        @Override
        public void onCertificate(CertId subcert, byte[] zcert, String token)
        {

        }

        @Override
        public void onMessage(AuthKeyId authorName, CertId fromCertId, PresenceState what, String message, String token, int accoutType)
        {

        }

        @Override
        public void onCertificateResponse(String token, int errorCode, String errorDesc)
        {

        }

        @Override
        public void onException(Throwable ex)
        {

        }

        @Override
        public void onNotification(ConnectionError error)
        {

        }

        @Override
        public void onDeliveryReport(DeliveryReport report)
        {

        }

        @Override
        public void onAck(CounterRecord counterRecord)
        {
        	
        }

        @Override
        public void onMessagePacket(MessagePacket message)
        {
        	
        }

        @Override
        public void onSubscribe(SendMessageResponse response)
        {
        	
        }

        @Override
        public void onStop()
        {
            
        }

        @Override
        public void onComplete()
        {
            
        }

        @Override
        public void onReset()
        {
            
        }

        @Override
        public void onClose()
        {
            
        }
        
    }
    
}
