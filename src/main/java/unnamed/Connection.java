package unnamed;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Proxies an existing SignupSession, intercepting all inbound message and dlr packets.
 * Packets that can be loaded right away are forwarded to the listener.
 *
 * Otherwise the packet is queued under the sender's cert id and the cert is fetched for that
 * sender. When a certificate response arrives for the sender, the queued packets are loaded
 * again and forwarded to the listener; on a failure response they are dropped.
 * Waiting entries that are not filled in for a while expire.
 */
public class Connection extends Thread implements AropaCallbacks, SignupSession
{

    /**
     * A daemon thread that every retryInterval (2 min) drops entries idle longer than
     * keepAliveInterval (5 min). A queued packet can therefore live up to about 7 min.
     */
    private static final TagLogger LOG = new TagLogger("CertReconcilerInbound");
    private final UserProfileId userId = new UserProfileId(0);
    private AropaCallbacks defaultListener = new AropaCallbacks.DefaultCallbacks();

    private volatile boolean stopRequested = false;
    private volatile boolean stopped = false;

    /**
     * Maps the sender's cert id to the messages and delivery reports received
     * before its certificate is known.
     */
    private HashMap<String, CertReconcilerInboundWaitEntry> pendingEntries = new HashMap<String, CertReconcilerInboundWaitEntry>();

    private SignupSession next;
    private ConfigStore store;
    private AropaCallbacks listener;

    /**
     * Constructor.
     *
     * @param next The next signup session to forward all the signup session packets to.
     * @param store The store for storing/retrieving certificates/strings .
     */
    public Connection(SignupSession next, ConfigStore store)
    {
        this.next = next;
        this.store = store;
        // listener is never null: setListener(null) restores this default.
        this.listener = defaultListener;
        setDaemon(true);
        setName("Th_CertReconcilerInbound");
        // The purge thread runs from construction until disconnect().
        start();
    }

    /**
     * Sets the listener; null restores the default listener.
     */
    public void setListener(AropaCallbacks listener)
    {
        if (listener == null)
        {
            this.listener = this.defaultListener;
        }
        else
        {
            this.listener = listener;
        }
    }

    /**
     * Forwards the message if it can be loaded; otherwise queues it until the
     * sender's certificate arrives.
     */
    @Override
    public void onMessage(MessagePacket message)
    {
        try
        {
            // The first attempt passes no store. Only the retry after a certificate arrives
            // passes it.
            if (message.load(userId, null))
            {
                listener.onMessage(message);
            }
            else
            {
                CertId fromCertId = message.fromId;
                if (fromCertId == null)
                {
                    // A failed load must still leave fromId set, because it keys the wait entry.
                    throw new Error("Unable to find fromid in packet - has load been called on it?");
                }
                boolean foundWaitEntry = false;
                
                // The map is shared with the purge thread and the certificate callbacks, so lookup
                // and insert happen under this lock.
                synchronized(this) {
    	            CertReconcilerInboundWaitEntry waitEntry = pendingEntries.get(fromCertId.toString());
    	            if (waitEntry != null)
    	            {
    	                foundWaitEntry = true;
    	                waitEntry.addMessage(message);
    	            }
    	            else
    	            {
    	                waitEntry = new CertReconcilerInboundWaitEntry();
    	                waitEntry.addMessage(message);
    	                pendingEntries.put(fromCertId.toString(), waitEntry);
    	            }
                }
	            // Only the first queued packet for a sender asks for the certificate. Later ones join
	            // the same entry. The call runs outside the lock, and a failure is only logged,
	            // leaving the entry to expire.
	            if (!foundWaitEntry)
	            {
					try
					{
						next.fetchCertForSubid(fromCertId);
					}
					catch (WrappedPacketException e)
					{
						LOG.info(null, e);
					}
	            }
            }
        }
        catch (PacketParseException e)
        {
            LOG.warn("Error decoding packet", e);
        }
    }

    /**
     * Forwards the delivery report if it can be loaded; otherwise queues it until the
     * sender's certificate arrives.
     */
    @Override
    public void onDeliveryReport(DeliveryReport dr)
    {
        try
        {
            // Same flow as onMessage, for delivery reports.
            if (dr.parse(userId, null))
            {
                listener.onDeliveryReport(dr);
            }
            else
            {
                CertId fromCertId = dr.fromId;
                if (fromCertId == null)
                {
                    throw new Error("Unable to find fromid in packet - has load been called on it?");
                }
                boolean foundWaitEntry = false;
                
                synchronized(this) {
    	            CertReconcilerInboundWaitEntry waitEntry = pendingEntries.get(fromCertId.toString());
    	            if (waitEntry != null)
    	            {
    	                foundWaitEntry = true;
    	                waitEntry.addDeliveryReport(dr);
    	            }
    	            else
    	            {
    	                waitEntry = new CertReconcilerInboundWaitEntry();
    	                waitEntry.addDeliveryReport(dr);
    	                pendingEntries.put(fromCertId.toString(), waitEntry);
    	            }
                }
	            if (!foundWaitEntry)
	            {
	            	try {
	                	next.fetchCertForSubid(fromCertId);
	                }
	                catch (WrappedPacketException e)
	                {
	                    LOG.info(null, e);
	                }
	            }
            }
        }
        catch (PacketParseException e)
        {
            LOG.warn("Error decoding packet", e);
        }
    }

    @Override
    public void onCertResponse(CertId subcert, byte[] certificate, String phone)
    {
        try
        {
            // Queued packets are dispatched before the listener hears of the certificate. finally
            // still informs the listener if dispatch throws.
            handleCertificateResponse(true, subcert, certificate, phone, 0, null);
        }
        finally
        {
            listener.onCertResponse(subcert, certificate, phone);
        }
    }

    @Override
    public void onError(String phone, int errorCode, String errorDesc)
    {
        try
        {
            handleCertificateResponse(false, null, null, phone, errorCode, errorDesc);
        }
        finally
        {
            listener.onError(phone, errorCode, errorDesc);
        }
    }

    private void handleCertificateResponse(boolean succeeded, CertId subcert, byte[] certificate, String phone, int errorCode, String errorDesc)
    {
        // Entries are keyed by the cert id's toString(). A null subcert returns before the map is
        // touched.
        if (subcert == null)
        {
            LOG.warn("Got a null subcertid in onCertificateRsponse. Ignoring");
            return;
        }

        CertReconcilerInboundWaitEntry waitEntry;
        synchronized(this) {
	        // Removing under the lock lets exactly one response take the entry. Later packets from
	        // this sender start a new entry.
	        waitEntry = pendingEntries.remove(subcert.toString());
        }
        if (waitEntry == null)
        {
            return;
        }

        // The entry is already removed, so returning here discards its packets.
        if (!succeeded)
        {
            LOG.warn("Received a failure response from server for subcertid " + subcert + " with error code " + errorCode + " (" +
                     errorDesc + "). Dropping all inbound messages and dlrs from this subscriber.");
            return;
        }

        if (certificate == null)
        {
            LOG.warn("Received a null cert from server for subcertid " + subcert +
                     ". Dropping all inbound messages and dlrs from this subscriber.");
            return;
        }

        dispatchWaiting(waitEntry, certificate);
    }

    /**
     * @param waitEntry The entry to dispatch
     * @param certificate The received certificate.
     */
    private void dispatchWaiting(CertReconcilerInboundWaitEntry waitEntry, byte[] certificate)
    {
        // The entry is out of the map, so no callback can add to this list during the loop.
        // Packets dispatch in arrival order, and one failing packet does not stop the rest.
        ArrayList<Packet> packets = waitEntry.getPending();
        for (Packet pkt : packets)
        {
            if (pkt instanceof MessagePacket)
            {
                MessagePacket pktMessage = (MessagePacket) pkt;
                try
                {
                    boolean success = pktMessage.load(userId, store);
                    if (success)
                    {
                        listener.onMessage(pktMessage);
                    }
                    else
                    {
                        LOG.error("PktMessage.load fails even after certdata is received. Dropping packet " + pktMessage.getConcatId());
                    }
                }
                catch (PacketParseException e)
                {
                    LOG.warn("Error decoding packet", e);
                }
            }
            else if (pkt instanceof DeliveryReport)
            {
                DeliveryReport pktDlr = (DeliveryReport) pkt;
                try
                {
                    boolean success = pktDlr.parse(userId, store);
                    if (success)
                    {
                        listener.onDeliveryReport(pktDlr);
                    }
                    else
                    {
                        LOG.error("PktDeliveryReport.load fails even after certdata is received. Dropping packet " + pktDlr.summary());
                    }
                }
                catch (PacketParseException e)
                {
                    LOG.warn("Error decoding packet", e);
                }
            }
            else
            {
                throw new Error("Found a pkt that wasnt a message or a delivery report");
            }
        }
    }

    // ----------------------
    // Rest of the signupsession implementation: forward these through to the next session.

    @Override
    public boolean isSignedIn()
    {
        // SignupSession calls go straight to next. AropaCallbacks events further down go to
        // listener.
        return next.isSignedIn();
    }

    @Override
    public void login(String username, String password, String deviceId) throws AropaException
    {
        next.login(username, password, deviceId);
    }

    @Override
    public void startSignup(String email, String instanceName, String username, String password, String appName, String deviceId)
    {
        next.startSignup(email, instanceName, username, password, appName, deviceId);
    }

    @Override
    public void confirmSignup(String challengeCode)
    {
        next.confirmSignup(challengeCode);
    }

    @Override
    public Certificate.CertificateBuilder getCertForSubid(CertId certId) throws CertificateException2, WrappedPacketException
    {
        return next.getCertForSubid(certId);
    }

    @Override
    public void fetchCertForSubid(CertId certId) throws WrappedPacketException
    {
        next.fetchCertForSubid(certId);
    }

    @Override
    public void sendDeliveryReport(MessagePacket message, int id, byte[] payload) throws WrappedPacketException
    {
        next.sendDeliveryReport(message, id, payload);
    }

    @Override
    public SignupState getSignupState()
    {
        return next.getSignupState();
    }

    @Override
    public Date getConnectedSince()
    {
        return next.getConnectedSince();
    }

    @Override
    public void dropConnection()
    {
        next.dropConnection();
    }

    @Override
    public void setFcmDeviceId(String deviceId)
    {
        next.setFcmDeviceId(deviceId);
    }
    
    @Override
    public CertId getCertId()
    {
    	return next.getCertId();
    }

    @Override
    public void onConnected()
    {
        listener.onConnected();
    }

    @Override
    public void onPresenceResp(AuthKeyId authKeyId, CertId certId, PresenceState state, String statusMessage, String smsStatusMessage, int lastActiveSecs)
    {
        listener.onPresenceResp(authKeyId, certId, state, statusMessage, smsStatusMessage, lastActiveSecs);
    }

    @Override
    public void onDeliveryReportAck(CounterRecord counterRecord)
    {
        listener.onDeliveryReportAck(counterRecord);
    }

    @Override
    public void onDisconnected(ConnectionError error)
    {
        listener.onDisconnected(error);
    }

    @Override
    public void onSignupComplete()
    {
        listener.onSignupComplete();
    }

    @Override
    public void onAuthError(int type, String status)
    {
        listener.onAuthError(type, status);
    }

    @Override
    public void onConnectError(Throwable ex)
    {
        listener.onConnectError(ex);
    }

    @Override
    public void onDataReceived()
    {
        listener.onDataReceived();
    }

    @Override
    public void onSignupError(int errorCode, int errorClass, String errorMesage)
    {
        listener.onSignupError(errorCode, errorClass, errorMesage);
    }

    @Override
    public void onAuthenticated()
    {
        listener.onAuthenticated();
    }

    @Override
    public void onSignupNeedPin()
    {
        listener.onSignupNeedPin();
    }

    @Override
    public void onSendMessageResp(SendMessageResponse response)
    {
    	listener.onSendMessageResp(response);
    }

    
    // -----------------
    // Thread loop


    @Override
    public void run()
    {
        try
        {
            while (!stopRequested)
            {
                try
                {
                    // Any throwable is caught so one bad purge does not end the thread.
                    purgeExpired();
                }
                catch (Throwable e)
                {
                    // Keep the loop alive on unexpected errors and try again later.
                    LOG.warn("Error in thread loop; restarting", e);
                }

                if (!stopRequested)
                {
                    // Only wait if we're still running after everything finishes.
                    long wait = Strings.retryInterval;
                    synchronized (this)
                    {
                        try
                        {
                            // wait releases the monitor, so callbacks can use the map meanwhile.
                            // disconnect()'s notifyAll ends the wait early.
                            wait(wait);
                        }
                        catch (InterruptedException e)
                        {

                        }
                    }
                }
            }
        }
        finally
        {
            // Set however the loop ends, including by an escaping Error.
            stopped = true;
        }
    }

    /**
     * Checks and expires waiting packets that haven't been filled in.
     */
    private void purgeExpired()
    {
        synchronized(this) {
	        // Keys are collected first, because removing while iterating a HashMap would throw
	        // ConcurrentModificationException.
	        ArrayList<String> removeKeys = new ArrayList<String>();
	        for (Map.Entry<String, CertReconcilerInboundWaitEntry> entry : pendingEntries.entrySet())
	        {
	            if (entry.getValue().isExpired())
	            {
	                removeKeys.add(entry.getKey());
	            }
	        }
	
	        // Delete all waiting messages for this waiting entry
	        for (String key : removeKeys)
	        {
	            CertReconcilerInboundWaitEntry waitEntry = pendingEntries.remove(key);
	            if (waitEntry == null)
	            {
	                LOG.error("Error removing CertReconcilerInboundWaitEntry entry");
	            }
	        }
        }
    }
    
    /**
     * Stops the thread loop and disconnects the next session.
     */
    @Override
    public void disconnect()
    {
        // The flag is set before notifyAll, so the woken loop sees it and exits.
        stopRequested = true;
        synchronized (this)
        {
            notifyAll();
        }

        next.disconnect();
    }

}
