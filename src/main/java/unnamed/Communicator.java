package unnamed;

import android.content.Context;

import cloud.dorralio.app.AropaService;

import java.util.Date;
import java.util.HashSet;

/**
 * Singleton class providing the fundamental communication API to the rest of
 * the app.
 */
public class Communicator {

	/**
	 * Guarded by this. Loops iterate over copies, so a callback may register or deregister while
	 * it is being called.
	 */
	private HashSet<CommCallback> callbacks = new HashSet<CommCallback>();
	private CommAdaptor connection;

	/**
	 * Volatile, so the double-checked init publishes a fully built instance to other threads.
	 */
	private static volatile Communicator instance = null;
	private TelnetServer telnetServer = null;
	private CommandConsole console = null;
	private AropaService service = null;
	private Context context = null;

	private AropaCallbacks listener = new AropaCallbacks.DefaultCallbacks();

	private Communicator(Context ctx) {
		this.context = ctx;
		AppLog.d("Communicator","constructor");

		connection = new CommAdaptor(this, ctx);
		console = new CommandConsole();
		telnetServer = TelnetServer.start(TelnetServer.COMM_CONSOLE_PORT, console);
	}

	public void flushCache() {
		connection.flushCache();
	}

	/**
	 * Only the first call builds the instance; later calls ignore their context.
	 */
	public static void init(Context ctx) {
		if (instance == null) {
			synchronized (Communicator.class) {
				if (instance == null)
					instance = new Communicator(ctx);
			}
		}
	}

	public static boolean isInitialized() {
		return instance != null;
	}

	/** Gets instance without blocking, if instance is not yet initialized, a null value will be returned. Instance must be first initialized, using {@link #init(Context)}. */
	public static Communicator peek() {
		return instance;
	}
	
	/** Gets instance, throws if instance was not initialized. */
	public static Communicator get() {
		Communicator current = instance;
		if (current == null)
			throw new Error("Communicator not initialized");
		return current;
	}

	public static void shutdown() {
		synchronized (Communicator.class) {
			// Runs under the class lock, so it cannot interleave with init. Afterwards get()
			// throws until init is called again.
			if (instance != null) {
				instance.clearService();
				instance.closeConnection();
				instance.cleanup();
			}
		}
	}

	private void cleanup() {
		// The console server is stopped only when no service is set and no callbacks remain.
		// clearService runs just before, so in practice the callbacks decide.
		if (service == null && callbacks.size() == 0) {
			TelnetServer telnetServer = this.telnetServer;
			if (telnetServer != null) {
				telnetServer.stopServer();
				this.telnetServer = null;
			}
		}
		CommAdaptor connection = this.connection;
		if (connection != null){
			connection.stopConnection();
		}
		// Clearing the instance lets a later init build a new Communicator.
		instance = null;
	}

	/**
	 * Reports a packet to the debug console, if one is attached.
	 */
	public void sendPacket(ProtocolMessage msg) throws CommException {
		// Only echoes the packet to the console; nothing here sends it.
		CommandConsole console = this.console;
		if (console != null) {
			console.writeLine("Comm sending packet to server:"
					+ msg.getClass().getName() + ":" + msg.toDescription());
			if (msg instanceof AuthCodeMessage) {
				this.console.writeLine("Reply with 'authreply 0' to simulate success");
			}
		}
	}

	/**
	 * Broadcasts message to the message callbacks registered on this
	 * Communicator object. The message is relayed to the next callback only
	 * while {@link MessageCallback#onPacketReceived(ProtocolMessage)} of the
	 * previous callbacks returned false.
	 * <p>
	 * An {@link IncomingMessage} accepted by no callback is passed to the
	 * service, if one is set.
	 */
	public void dispatch(final ProtocolMessage message) {
		boolean acceptedByAnyCallbacks = false;
		synchronized (this) {
			// HashSet order is undefined, so when several callbacks would accept, which one gets
			// the message is not fixed.
			for (CommCallback callback : new HashSet<CommCallback>(callbacks)) {
				if (callback instanceof MessageCallback) {
					// Stop at the first callback that accepts the message
					MessageCallback tmpMsgCallback = (MessageCallback) callback;
					AppLog.d("aropa", "callback::: " + tmpMsgCallback);
					if (tmpMsgCallback.onPacketReceived(message)) {
						acceptedByAnyCallbacks = true;
						break;
					}
				}
			}
		}
		// An unaccepted IncomingMessage is handled by the service on a new thread, so dispatch
		// returns without waiting. Other unaccepted messages are dropped.
		if (!acceptedByAnyCallbacks) { // Automatically process
			// IncomingMessage type
			// messages
			if (message instanceof IncomingMessage && service != null) {
				final IncomingMessage m = (IncomingMessage) message;
				// The service is captured once, so a later clearService does not affect this run.
				final AropaService target = service;
				Thread t = new Thread() {
					@Override
					public void run() {
						target.handleIncomingMessage(m.fromSubId,
								m.inMsgId, m.toAliasId, m.divisionName,
								m.content, m.sentAt, m.category);
					}
				};
				t.start();
			}
		}
	}

	public void register(CommCallback callback) {
		synchronized (this) {
			callback.attach(this);
			// Registering the same callback twice keeps one entry, since callbacks is a set.
			callbacks.add(callback);
		}
	}

	/**
	 * Removes CommCallback data structures maintained by this class. This
	 * function is for internal use only, and will be invoked by
	 * {@link CommCallback#detach()}.
	 */
	public void removeCallback(CommCallback commCallback) {
		boolean removed;
		synchronized (this) {
			// Removing a callback that is not registered only logs.
			removed = callbacks.remove(commCallback);
		}
		if (!removed) {
			AppLog.d("aropalog","internalChildDeregister found that callback wasnt registered anyway");
		}
	}

	/**
	 * Removes a registered callback.
	 * @param commCallback
	 */
	public void deregister(CommCallback commCallback) {
		boolean removed;
		synchronized (this) {
			removed = callbacks.remove(commCallback);
		}
		if (!removed) {
			AppLog.d("aropalog","deregisterCallback found that callback wasnt registered anyway");
		}
	}

	public void setService(AropaService svc) {
		service = svc;
	}

	public void clearService() {
		service = null;
	}

	/** Opens connection to the server on a background thread. */
	public void openConnection() throws CommException {
		// Start in a different thread
		Thread t = new Thread() {
			@Override
			public void run() {
				// Login failures, including the Error it raises, are only logged on this thread
				// and never reach the caller of openConnection.
				try {
					connection.login();
				} catch (Throwable e) {
					AppLog.debug("Communicator","Error during opening connection to server", e);
				}
			}
		};
		t.start();
		CommandConsole console = this.console;
		if (console != null) {
			console.writeLine("Comm opening connection to server. Type 'connected' ");
		}
	}

	public void closeConnection() {
		CommandConsole console = this.console;
		if (console != null) {
			console.writeLine("Comm closing connection to server");
		}
	}

	/** Notifies the registered state callbacks of a state change, such as
	 * being connected, disconnected, authenticated, etc. to the server.
	 */
	public void notifyStateChange(CommEvent event) {
		// State callbacks run while this lock is held, so a slow callback delays dispatch and
		// registration on other threads.
		synchronized (this) {
			for (CommCallback callback : new HashSet<CommCallback>(callbacks)) {
				if (callback instanceof StateCallback) {
					((StateCallback) callback).onStateChanged(event);
				}
			}
		}
	}

	/**Starts with a signup request.
	 *
	 * @param phoneNumber The subscriber's phone number.
	 * @param language The preferred language.
	 * @param simNumbers The SIM numbers, passed on with the signup.
	 */
	public void startSignup(String phoneNumber, String language, String simNumbers) {
		connection.startSignup(phoneNumber, language, simNumbers);
	}

	public void confirmSignup(String challengeCode) {
		connection.confirmSignup(challengeCode);
	}

	public Context getContext() {
		return context;
	}

	public Date getConnectedSince() {
		return connection.getConnectedSince();
	}

	public void disconnect() {
		connection.dropConnection();
	}

	public boolean isConnected() {
		return connection.isConnected();
	}

	public void setFcmDeviceId(String deviceId) {
		connection.setFcmDeviceId(deviceId);
	}

	public CertId getCertId() {
		return connection.getCertId();
	}

	public void setListener(AropaCallbacks arg0) {
		// A null is replaced by the default callbacks, so the forwarding methods below never see a
		// null listener.
		listener = arg0 == null ? new AropaCallbacks.DefaultCallbacks() : arg0;
	}

	public void onSignupComplete() {
		listener.onSignupComplete();
	}

	public void onDisconnected(ConnectionError arg0) {
		listener.onDisconnected(arg0);
	}

	public void onDataReceived() {
		listener.onDataReceived();
	}

	public void onAuthError(int arg0, String arg1) {
		listener.onAuthError(arg0, arg1);
	}

	public void onConnectError(Throwable arg0) {
		listener.onConnectError(arg0);
	}

	public void onSignupNeedPin() {
		listener.onSignupNeedPin();
	}

	public void onError(String arg0, int arg1, String arg2) {
		listener.onError(arg0, arg1, arg2);
	}

	public void onSignupError(int arg0, int arg1, String arg2) {
		listener.onSignupError(arg0, arg1, arg2);
	}

	public void onAuthenticated() {
		listener.onAuthenticated();
	}

	public void onConnected() {
		listener.onConnected();
	}

	public void onSendMessageResp(SendMessageResponse arg0) {
		listener.onSendMessageResp(arg0);
	}

	public void onMessage(MessagePacket arg0) {
		listener.onMessage(arg0);
	}

	public void onDeliveryReport(DeliveryReport arg0) {
		listener.onDeliveryReport(arg0);
	}

	public void onDeliveryReportAck(CounterRecord arg0) {
		listener.onDeliveryReportAck(arg0);
	}

	public void onCertResponse(CertId arg0, byte[] arg1, String arg2) {
		listener.onCertResponse(arg0, arg1, arg2);
	}

	public void onPresenceResp(AuthKeyId arg0, CertId arg1, PresenceState arg2,
			String arg3, String arg4, int arg5) {
		listener.onPresenceResp(arg0, arg1, arg2, arg3, arg4, arg5);
	}
}
