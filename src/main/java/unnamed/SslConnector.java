/*
 * Opens client TLS connections over a plain TCP socket: it connects, writes a fixed four-byte
 * preamble, then layers TLS on the same socket, runs the handshake and checks the certificate
 * name. initialize must create the single instance before getInstance or connect is used. The
 * constructor picks enabled protocols from a preference list and builds one SSL context that every
 * connection shares; the public timeout fields are read at each connect.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.apache.http.conn.ssl.StrictHostnameVerifier;

public final class SslConnector {

    /**
     * Preferred protocols, most wanted first; only those the platform supports are enabled, and
     * the first enabled one selects the SSL context.
     */
    private static String[] protocolNames = new String[]{"TLSv2", "TLSv1.4", "TLSv1.3", "TLSv1.2"};


	private static SslConnector instance = null;
	
	/**
	 * Limit for the TCP connect: 15 * 1000 = 15 000 ms.
	 */
	public int connectTimeoutMs = 15 * 1000; 
	/**
	 * Read timeout used only while the handshake runs: 2 * 60 * 1000 = 120 000 ms.
	 */
	public int readTimeoutMs = 2 * 60 * 1000;
	/**
	 * Set after the handshake; a socket timeout of 0 means reads block without limit.
	 */
	private int defaultTimeoutMs = 0;
	
	// Bytes sent on the plain socket before the TLS handshake starts
	private final byte[] preamble = new byte[4];
	{
		preamble[0] = 0x43;
		preamble[1] = 0x61;
		preamble[2] = 0x53;
		preamble[3] = 0x02;
	}

	private final StrictHostnameVerifier hostnameVerifier;
	private final SSLContext sslContext;
	private String[] enabledProtocols = null;
	
	private SslConnector() throws IOException, NoSuchAlgorithmException, KeyManagementException {
		// An unconnected socket from the default factory is used only to list supported protocols
		// and is closed at the end of the constructor.
		final SSLSocket dummySock = (SSLSocket) SSLSocketFactory.getDefault().createSocket();
		final List<String> supportProtos = Arrays.asList(dummySock.getSupportedProtocols());
		final List<String> wantedProtos = Arrays.asList(protocolNames);
		final List<String> enabledProtos = new ArrayList<String>();

		// Walking the wanted list keeps its order; e.g. if the platform supports only TLSv1.2 and
		// TLSv1.3, the result is [TLSv1.3, TLSv1.2].
		for (final String s : wantedProtos) {
			if (supportProtos.contains(s)) {
				enabledProtos.add(s);
				this.logInfo("Chose a protocol ".concat(s));
			}
		}

		// With no match, enabledProtocols stays null, the default context is used and connect
		// leaves each socket's protocols as they are.
		if (enabledProtos.size() <= 0) {
			this.enabledProtocols = null;
			this.logInfo("no protocols selected!!!");
		} else {
			this.enabledProtocols = enabledProtos.toArray(new String[enabledProtos.size()]);
		}

		this.hostnameVerifier = new StrictHostnameVerifier();

		if (this.enabledProtocols != null) {
			sslContext = SSLContext.getInstance(this.enabledProtocols[0]);
		} else {
			this.logInfo("No selected protocols, so using default ssl context");
			sslContext = SSLContext.getDefault();
		}

		// Null key and trust managers make the context use the platform defaults.
		this.sslContext.init(null, null, new SecureRandom());
		// Client and server session caches drop sessions after 60 seconds and keep at most 4096.
		this.sslContext.getClientSessionContext().setSessionTimeout(60);
		this.sslContext.getClientSessionContext().setSessionCacheSize(4096);
		this.sslContext.getServerSessionContext().setSessionTimeout(60);
		this.sslContext.getServerSessionContext().setSessionCacheSize(4096);

		try {
			dummySock.close();
		} catch (final Throwable e) {
			// A failure closing the probe socket is only logged, so construction still succeeds.
			logError("Error closing the dummy socket. Ignoring", e);
		}
		
		this.logInfo("sslconnector2 constructor ended");
	}

	/**
	 * Throws an Error, not a checked exception, when initialize has not run.
	 */
	public static SslConnector getInstance() {
		if (SslConnector.instance == null) {
			throw new Error("SSLConnector2 has not been initialized");
		}
		return SslConnector.instance;
	}	
	
	
	public static boolean isInitialized() {
		return SslConnector.instance != null;
	}

	public static void initialize() throws IOException, NoSuchAlgorithmException, KeyManagementException {
		// The class lock means concurrent first calls create exactly one instance; later calls are
		// logged and leave the instance unchanged.
		synchronized (SslConnector.class) {
			if (SslConnector.instance == null) {
				SslConnector.instance = new SslConnector();
			} else {
				logError("SSLConnector2 is being initialized twice! The 2nd one has been ignored", null);
			}
		}
	}
	
	/**
	 * Connects to the server, sends the preamble and performs the TLS handshake.
	 * 
	 * @param host host to connect to
	 * @param port port to connect to
	 * @param hostnameFromCertificate name the server certificate must match
	 * @param bindAddr local address to bind to, or null
	 * @return the connected TLS socket
	 * @throws CertificateException if the server does not authenticate as hostnameFromCertificate
	 */
	public SSLSocket connect(final String host, final int port, final String hostnameFromCertificate, final InetSocketAddress bindAddr) throws IOException, SocketException, CertificateException {
		final InetSocketAddress remoteAddress = new InetSocketAddress(host, port);

		// The plain socket is bound, if asked, and connected first, so the preamble reaches the
		// server before any TLS bytes.
		final Socket plainSock = new Socket();
		if (bindAddr != null) {
			plainSock.bind(bindAddr);
		}

		plainSock.connect(remoteAddress, SslConnector.this.connectTimeoutMs);
		logInfo("Plain sock connected");
		
		final OutputStream os = plainSock.getOutputStream();
		os.write(preamble);
		os.flush();
		
		// Wraps the already connected socket; autoClose true means closing s also closes
		// plainSock, which the failure paths below rely on.
		final SSLSocket s = (SSLSocket) this.sslContext.getSocketFactory().createSocket(plainSock, hostnameFromCertificate, port, true);
		if (this.enabledProtocols != null) {
			s.setEnabledProtocols(this.enabledProtocols);
		}

		s.setEnableSessionCreation(true);
		// Client mode is set before startHandshake, as the handshake needs it.
		s.setUseClientMode(true);

		// Both sockets get the read timeout so a stalled handshake fails after 120 000 ms instead
		// of hanging.
		plainSock.setSoTimeout(this.readTimeoutMs);
		s.setSoTimeout(this.readTimeoutMs);

		// A failed handshake closes the sockets before the error goes on.
		try {
			s.startHandshake();
		} catch (IOException e) {
			s.close();
			throw e;
		}

		plainSock.setSoTimeout(this.defaultTimeoutMs);
		s.setSoTimeout(this.defaultTimeoutMs);
		logInfo("Handshake done");

		// The name check runs after the handshake, on the negotiated session; on failure the
		// socket is closed and not returned.
		if (!this.hostnameVerifier.verify(hostnameFromCertificate, s.getSession())) {
			logError("=============== VERIFY FAILED ===========", null);
			s.close();
			throw new CertificateException("Server " + host + " failed to authenticate as " + hostnameFromCertificate);
		}
		logInfo("verify succeeded");

		return s;
	}


	/**
	 * Static so that initialize, which runs without an instance, can log.
	 */
	private static void logInfo(final String s) {
		AppLog.info("SSLConnector2", s);
	}

	private static void logError(final String s, final Throwable t) {
		AppLog.error("SSLConnector2", s, t);
	}
	
}
