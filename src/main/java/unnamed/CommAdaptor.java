/*
 * Connects the Communicator to the server connection and persists settings and certificates for
 * it. The constructor wires a ServerConnection and a Connection to each other and registers this
 * adaptor as the Connection's listener. Login, signup and status calls are passed to that
 * Connection, and its callbacks are passed back up to the Communicator. While the database
 * controller is closed, putString, remove and putKeyed park their writes in in-memory maps under
 * cacheLock. flushCache replays those writes once the database is open, and getString and
 * putString call it first so the store never lags behind the cache.
 */
package unnamed;

import android.content.Context;

import cloud.dorralio.app.AppMain;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Adapter between the server Connection and the Communicator. Also stores
 * configuration and certificates, caching them while the database is not open.
 */
public class CommAdaptor implements AropaCallbacks, ConfigStore {
    /**
     * Transport and Connection are created together in the constructor; activeConnection is the
     * reference every later call goes through, and it is set to connection there.
     */
    private ServerConnection transport = null;
    private Connection connection = null;
    private Connection activeConnection = null;
    private Context context = null;
    /**
     * Pending setting writes made while the database was closed; a null value marks a pending
     * removal, so containsKey rather than get tells the two apart.
     */
    private Map<String, String> configCache = new HashMap<String, String>();
    /**
     * Pending certificates, keyed by the raw cert id; certPhoneCache uses the same keys and both
     * maps are filled and emptied together.
     */
    private Map<Long, byte[]> certCache = new HashMap<Long, byte[]>();
    private Map<Long, String> certPhoneCache = new HashMap<Long, String>();
    /**
     * False while any cache holds entries not yet written; flushCache returns at once when it is
     * true.
     */
    private boolean cacheFlushed = true;
    /**
     * Guards the three cache maps and cacheFlushed, so a flush and a concurrent write cannot
     * interleave.
     */
    private Object cacheLock = new Object();
    private Communicator communicator;

    public void flushCache() {
        AppLog.d("DEBUG","trySave -- enabled = "+cacheEnabled);
        if (!cacheEnabled) return;

        synchronized (cacheLock) {
            AppLog.d("DEBUG","trySave -- saved = "+cacheFlushed);
            if (cacheFlushed) return;
            // If the database is still closed the entries stay cached and cacheFlushed stays
            // false, so a later call retries them.
            if (!AppMain.getInstance().getController().isOpen()) return;

            // The loop runs over a copy of the keys because entries are removed inside it;
            // removing through the live keySet would fail with a ConcurrentModificationException.
            for (String key : configCache.keySet().toArray(new String[0])) {
                // A null value is a removal made while the database was shut.
                String value = configCache.get(key);
                if (value == null) {
                    MessageStore.deleteSetting(key);
                } else {
                    MessageStore.putSetting(key, value);
                }
                configCache.remove(key);
            }
            for (Long certId : certCache.keySet().toArray(new Long[0])) {
                String phoneNum = certPhoneCache.get(certId);
                byte[] rawCert = certCache.get(certId);
                AppLog.info("WRITEBACK", ">> " + certId + " " + phoneNum);
                // The database was just seen open, so putKeyed normally takes its store path
                // instead of caching again; profile id 0 is the only one checkProfile lets
                // through.
                putKeyed(new UserProfileId(0),new CertId(certId),rawCert,phoneNum);
                certCache.remove(certId);
                certPhoneCache.remove(certId);
            }

            cacheFlushed = true;
        }
    }

    /**
     * When false, writes made while the database is closed are not cached: putKeyed throws, and
     * putString and remove go straight to the store.
     */
    private boolean cacheEnabled = true;
    private AtomicLong counter = new AtomicLong();

    public CommAdaptor(Communicator outer, Context context) {
        this.communicator = outer;
        this.context = context;

        // The wiring order matters: the transport exists before the Connection that wraps it, and
        // it gets the Connection as its callbacks before any login can run.
        transport = new ServerConnection(this);
        connection = new Connection(transport, this);
        transport.setCallbacks(connection);
        connection.setListener(this);
        activeConnection = connection;

        // Only a device that already finished signup logs in right away; otherwise startSignup and
        // confirmSignup must come first. A login failure is rethrown as an Error.
        if (activeConnection.getSignupState() == SignupState.COMPLETED) {
            AppLog.d("Communicator","login");
            String branchName = BankSelector.getBank().getCode();
            String deviceId = ActivityLauncher.getDeviceId();
            try {
                activeConnection.login(branchName, deviceId, "3.6.8");
            } catch (AropaException ex) {
                AppLog.d("Connector","Caught Aropaexception in login "+ex);
                throw new Error(ex);
            }
        }
    }

    public void stopConnection() {
        // Copied into a local so the null check and the call use the same reference.
        Connection activeConnection = this.activeConnection;
        if (activeConnection != null) activeConnection.disconnect();
    }

    /**
     * Sends the selected bank's code and this device's id; the background thread in
     * Communicator.openConnection calls this.
     */
    public void login() throws CommException {
        if (activeConnection != null) {
            String branchName = BankSelector.getBank().getCode();
            String deviceId = ActivityLauncher.getDeviceId();
            AppLog.d("Communicator","login");
            try {
                activeConnection.login(branchName, deviceId, "3.6.8");
            } catch (AropaException ex) {
                AppLog.d("connector","Caught AropaException in login "+ex);
                throw new Error(ex);
            }
        } else {
            AppLog.d("Communicator","probable internal error, Connection not instantiated");
        }
    }

    //general interface
    @Override
    public void putKeyed(UserProfileId profileId, CertId certId, byte[] rawCert, String phoneNum) {
        checkProfile(profileId);
        AppLog.log("aropalogapi","Fn rawCertSave called for certid "+certId+", phoneNum " + phoneNum);
        // With the database closed, a later put for the same cert id replaces the cached one, so
        // only the newest certificate and phone number are flushed.
        if (!AppMain.getInstance().getController().isOpen()) {
            if (cacheEnabled) {
                long suffix = certId.raw;
                synchronized (cacheLock) {
                    certCache.put(suffix, rawCert);
                    certPhoneCache.put(suffix, phoneNum);
                    cacheFlushed = false;
                }
            } else {
                throw new Error("Database not open");
            }
        } else {
            // The certificate is parsed so its caption, phone number and logo can be stored with
            // the subscriber row.
            ClientCertificate cert = new ClientCertificate(rawCert,certId);
            try {
                MessageStore.insertSub(certId,cert.caption,cert.telNo,cert.logo);
            } catch (Throwable ex) {
                // A duplicate-row failure is ignored so that saving an already known certificate
                // still updates its raw data below; any other failure becomes an Error.
                if (ActivityLauncher.isDuplicate(ex)) {
                    AppLog.d("CommAdaptor","swallowed exception as a workaround for not having insert or replace -- "+ex);
                } else {
                    throw new Error(ex);
                }
            }
            MessageStore.saveCertData(certId, rawCert);
        }
    }

    @Override
    public byte[] getKeyed(UserProfileId profileId, CertId certId) {
        checkProfile(profileId);
        AppLog.log("aropalogapi","Fn rawCertLoad called for certId "+certId.toString());
        // Reads straight from MessageStore and returns whatever it holds for this id.
        byte[] rawCert = MessageStore.getCertData(certId);
        AppLog.d("CommAdaptor"," [ " + certId + " ] => " + rawCert);
        return rawCert;
    }

    //general purpose key-value store
    @Override
    public void putString(UserProfileId profileId, String key, String value) {
        checkProfile(profileId);
        AppLog.log("aropalogapi","Fn configSave called for key '"+key+"', value " + value);
        AppLog.d("DEBUG","configSave "+key+" = "+value+"  DBCache_enabled="+cacheEnabled+"  isOpen="+AppMain.getInstance().getController().isOpen());
        // Writing the pending cache before the direct write keeps the order of writes, so an older
        // cached value cannot later overwrite this newer one.
        if (cacheEnabled && !AppMain.getInstance().getController().isOpen()) {
            synchronized (cacheLock) {
                configCache.put(key, value);
                cacheFlushed = false;
            }
        } else {
            flushCache();
            AppLog.d("DEBUG","configSave -- saving");
            MessageStore.putSetting(key, value);
        }
    }

    @Override
    public String getString(UserProfileId profileId, String key) {
        checkProfile(profileId);
        AppLog.log("aropalogapi","Fn configLoad called for key '"+key+"'");
        AppLog.d("DEBUG","configLoad "+key+"  DBCache_enabled="+cacheEnabled+"  isOpen="+AppMain.getInstance().getController().isOpen());
        // While closed, a key that was never cached and a key marked removed both read as null.
        if (cacheEnabled && !AppMain.getInstance().getController().isOpen()) {
            synchronized (cacheLock) {
                return configCache.containsKey(key) ? configCache.get(key) : null;
            }
        } else {
            // Pending writes land in the store first so this read sees them.
            flushCache();
            String val = MessageStore.getSetting(key);
            AppLog.d("DEBUG","configLoad "+key+"  loaded "+val);
            return val;
        }
    }

    //general purpose key-erase
    @Override
    public void remove(UserProfileId profileId, String key) {
        checkProfile(profileId);
        if (cacheEnabled && !AppMain.getInstance().getController().isOpen()) {
            synchronized (cacheLock) {
                // Kept as a null value, so the flush removes the stored setting too.
                configCache.put(key, null);
                cacheFlushed = false;
            }
        } else {
            MessageStore.deleteSetting(key);
        }
    }

    @Override
    public void erase(UserProfileId profileId, String key) {
        checkProfile(profileId);
        MessageStore.reserved(key);
    }

    /**
     * Only profile id 0 is accepted; any other id throws an Error, whatever the operation.
     */
    private void checkProfile(UserProfileId id) {
        if (id.raw == 0)
            return;
        else
            throw new Error("UserProfileId nonzero is not supported");
    }

    /**
     * The caller supplies the phone number, language and SIM numbers; the bank code and device id
     * are added here, as in login.
     */
    public void startSignup(String phoneNumber, String language,String simNumbers) {
        String bankName = BankSelector.getBank().getCode();
        String androidId = ActivityLauncher.getDeviceId();
        activeConnection.startSignup(phoneNumber, language, bankName,
                androidId,simNumbers,"3.6.8");
    }

    public void confirmSignup(String challengeCode) {
        activeConnection.confirmSignup(challengeCode);
    }

    public Date getConnectedSince() {
        Connection activeConnection = this.activeConnection;
        if (activeConnection != null)
            return activeConnection.getConnectedSince();
        else
            return null;
    }

    public void dropConnection() {
        activeConnection.dropConnection();
    }

    public boolean isConnected() {
        // Reports whether the session is signed in, not merely whether the socket is open.
        return activeConnection.isSignedIn();
    }

    public void setFcmDeviceId(String deviceId) {
        activeConnection.setFcmDeviceId(deviceId);
    }

    public CertId getCertId() {
        return activeConnection.getCertId();
    }

    //CALLBACKS
    @Override
    public void onSignupComplete() {
        // Except onMessage, these connection callbacks pass their arguments unchanged to the
        // Communicator, which relays them to its listener.
        communicator.onSignupComplete();
    }

    @Override
    public void onDisconnected(ConnectionError arg0) {
        communicator.onDisconnected(arg0);
    }

    @Override
    public void onDataReceived() {
        communicator.onDataReceived();
    }

    @Override
    public void onAuthError(int arg0, String arg1) {
        communicator.onAuthError(arg0, arg1);
    }

    @Override
    public void onConnectError(Throwable arg0) {
        communicator.onConnectError(arg0);
    }

    @Override
    public void onSignupNeedPin() {
        communicator.onSignupNeedPin();
    }

    @Override
    public void onError(String arg0, int arg1, String arg2) {
        communicator.onError(arg0, arg1, arg2);
    }

    @Override
    public void onSignupError(int arg0, int arg1, String arg2) {
        communicator.onSignupError(arg0, arg1, arg2);
    }

    @Override
    public void onAuthenticated() {
        communicator.onAuthenticated();
    }

    @Override
    public void onConnected() {
        communicator.onConnected();
    }

    @Override
    public void onSendMessageResp(SendMessageResponse arg0) {
        communicator.onSendMessageResp(arg0);
    }

    @Override
    public void onMessage(MessagePacket arg0) {
        try {
            // The packet reaches the app twice: first as an IncomingMessage through dispatch to
            // the registered callbacks or the service, then raw through onMessage to the listener.
            IncomingMessage grandMsg = new IncomingMessage(activeConnection,arg0);
            communicator.dispatch(grandMsg);
            AppLog.d("CommAdaptor", "received message");
            byte[] attachmentKey = new byte[0];
            communicator.onMessage(arg0);
            // The delivery report is sent only after both hand-offs return; if building the
            // message throws, it becomes an Error and no report is sent.
            activeConnection.sendDeliveryReport(arg0, 1, attachmentKey);
        } catch (CertificateException2 e) {
            AppLog.d("CommAdaptor.onMessage", "PMessage() thrown " + e);
            throw new Error(e);
        } catch (PacketParseException e) {
            AppLog.d("CommAdaptor.onMessage", "PMessage() thrown " + e);
            throw new Error(e);
        } catch (WrappedPacketException e) {
            AppLog.d("CommAdaptor.onMessage", "PMessage() thrown " + e);
            throw new Error(e);
        }
    }

    @Override
    public void onDeliveryReport(DeliveryReport arg0) {
        communicator.onDeliveryReport(arg0);
    }

    @Override
    public void onDeliveryReportAck(CounterRecord arg0) {
        communicator.onDeliveryReportAck(arg0);
    }

    @Override
    public void onCertResponse(CertId arg0, byte[] arg1, String arg2) {
        communicator.onCertResponse(arg0, arg1, arg2);
    }

    @Override
    public void onPresenceResp(AuthKeyId arg0, CertId arg1, PresenceState arg2,
                             String arg3, String arg4, int arg5) {
        communicator.onPresenceResp(arg0,arg1,arg2,arg3,arg4,arg5);
    }
}
