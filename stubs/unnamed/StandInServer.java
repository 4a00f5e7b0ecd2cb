package unnamed;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import javax.crypto.Cipher;
import javax.imageio.ImageIO;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import unnamed.Certificate.CertificateBuilder;

/**
 * Stand-in for the alert server (gateway.example and s<N>.m2.service.example) that cannot be had
 * here. It speaks the app's protocol with the app's own packet and crypto classes: takes the clear
 * preamble, then TLS with the key store of the JSSE properties (javax.net.ssl.keyStore), sends the
 * welcome with a fresh cookie, answers signup with a request cookie and a random code that it
 * prints, issues a certificate for the signed-up key on the right code, checks the signed cookie
 * on login, serves certificates, sends alerts encrypted and signed by its own sender identity,
 * checks delivery reports, pings, and can drop or redirect its clients.
 */
public class StandInServer implements ConfigStore {

    private static final byte[] PREAMBLE = {0x43, 0x61, 0x53, 0x02};

    private final SecureRandom random = new SecureRandom();
    private final AtomicLong nextId = new AtomicLong(1);
    private final AtomicLong nextMsgId = new AtomicLong(1);
    private final ServerSocket listener;
    private final List<Client> clients = new CopyOnWriteArrayList<Client>();
    private final Map<CertId, byte[]> certs = new ConcurrentHashMap<CertId, byte[]>();
    private final Map<String, Signup> signups = new ConcurrentHashMap<String, Signup>();

    /** Push tokens registered by each subscriber. */
    public final Map<CertId, String> tokens = new ConcurrentHashMap<CertId, String>();
    /** Every code sent "by SMS", in order. */
    public final BlockingQueue<String> codes = new LinkedBlockingQueue<String>();
    /** Delivery reports whose signature checked out. */
    public final BlockingQueue<DeliveryReport> reports = new LinkedBlockingQueue<DeliveryReport>();
    /** Pings answered by clients. */
    public final AtomicInteger pongs = new AtomicInteger();
    /** Sends a ping when a client has been silent this long. */
    public volatile int pingMillis = 60 * 1000;

    final CertificateBuilder senderKey;
    public final CertId senderId;

    private static class Signup {
        byte[] publicKey;
        String code;
        String phone;
        String name;
    }

    public StandInServer(int port) throws Exception {
        senderKey = CertificateBuilder.generate();
        senderId = newCertId(2);
        certs.put(senderId, issue(senderKey.getPublicKey(), senderId, "Stand-in Bank", "", logo()));
        listener = new ServerSocket(port);
        Thread t = new Thread(this::acceptLoop, "StandInServer");
        t.setDaemon(true);
        t.start();
    }

    /** IntField has no setter, as the app only reads these fields. */
    private static void setInt(BaseField.IntField field, int value) {
        field.value = value;
        field.present = true;
    }

    private CertId newCertId(long type) {
        return new CertId((type << 58) | (nextId.getAndIncrement() << 23));
    }

    /** The sender's logo: a PNG of one solid blue disc. */
    private static byte[] logo() throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0x1565C0));
        g.fillOval(0, 0, 64, 64);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    /** A certificate for the key: type, key, id, expiry, CertRecord, signed by the sender key. */
    private byte[] issue(byte[] publicKey, CertId id, String name, String telNo, byte[] logo) throws CertificateException2 {
        CertRecord record = new CertRecord();
        record.name.setString(name);
        record.telNo.setString(telNo);
        record.certificate.set(logo);
        byte[] extra = record.encode();
        ByteWriter w = new ByteWriter();
        w.writeVarInt(Certificate.KeyTypes.KEY_TYPE_EVENT);
        w.write(publicKey);
        w.writeLong(id.raw);
        w.writeLong(System.currentTimeMillis() + 365L * 24 * 3600 * 1000);
        w.writeVarInt(extra.length);
        w.write(extra);
        byte[] signed = w.copyBytes();
        byte[] checksum = new byte[64];
        senderKey.sign(signed, 0, signed.length, checksum, 0);
        return HexCodec.concat(signed, checksum);
    }

    public void close() throws IOException {
        listener.close();
        dropAll();
    }

    /** Closes every client link. */
    public void dropAll() {
        for (Client c : clients) {
            c.close();
        }
    }

    public void pingAll() {
        for (Client c : clients) {
            c.send(new PingPacket().encode());
        }
    }

    /** Sends every client a redirect (45) to the given host and port. */
    public void redirectAll(String host, int port) {
        VerifyResponse redirect = new VerifyResponse();
        redirect.host.setString(host);
        redirect.port.value = port;
        redirect.port.present = true;
        for (Client c : clients) {
            c.send(redirect.encode());
        }
    }

    /**
     * Sends an alert from the sender identity to a logged-in subscriber, encrypted for its
     * certificate and signed as MessagePacket expects. Returns the message id, or -1 if the
     * subscriber is not connected.
     */
    public long sendAlert(CertId to, int category, String text) throws Exception {
        SubscriptionRecord header = new SubscriptionRecord();
        header.timestamp.set(new Date());
        header.sequence.set((long) category);
        byte[] innerHdr = header.encode();
        SubCertEntry entry = new SubCertEntry();
        entry.label.setString(text);
        SubscriptionRecord body = new SubscriptionRecord();
        body.entries.set(entry);
        byte[] plain = body.encode();

        byte[] salt = new byte[8];
        random.nextBytes(salt);
        long msgId = nextMsgId.getAndIncrement();
        byte[] packet = alertPacket(senderKey, new CertificateBuilder(certs.get(to)), senderId, to, msgId, salt, innerHdr, plain);

        boolean sent = false;
        for (Client c : clients) {
            if (to.equals(c.subid)) {
                sent = c.send(packet);
            }
        }
        return sent ? msgId : -1;
    }

    /**
     * An alert packet (64): the body encrypted for the recipient with the sender's key (X25519,
     * PBKDF2 of the salt, AES-256-CBC), and the inner part signed by the sender.
     */
    static byte[] alertPacket(CertificateBuilder senderKey, CertificateBuilder recipient, CertId from, CertId to,
            long msgId, byte[] salt, byte[] innerHdr, byte[] plain) throws CertificateException2 {
        byte[] keys = HexCodec.pbkdf2(salt, senderKey.sharedSecret(recipient), 16, 48);
        byte[] encrypted = new byte[plain.length + 16];
        int size = AesCbc.crypt(encrypted, 0, plain, 0, plain.length, keys, Cipher.ENCRYPT_MODE, "AES/CBC/PKCS5Padding");

        ByteWriter inner = new ByteWriter();
        inner.writeLong(from.raw);
        inner.writeLong(to.raw);
        inner.writeLong(msgId);
        inner.writeVarInt(salt.length);
        inner.write(salt);
        inner.writeVarInt(innerHdr.length);
        inner.write(innerHdr);
        inner.write(HexCodec.copyPrefix(encrypted, size));
        byte[] signed = inner.copyBytes();
        byte[] signature = new byte[64];
        senderKey.sign(signed, 0, signed.length, signature, 0);

        ByteWriter section = new ByteWriter();
        section.writeVarInt(0);
        section.write(signed);
        section.write(signature);
        ByteWriter packet = new ByteWriter();
        packet.writeVarInt(64);
        packet.writeVarInt(0x18);
        packet.writeVarInt(section.size());
        packet.write(section.copyBytes());
        return packet.copyBytes();
    }

    private void acceptLoop() {
        while (!listener.isClosed()) {
            try {
                Client c = new Client(listener.accept());
                Thread t = new Thread(c, "StandInClient");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                if (!listener.isClosed()) {
                    System.out.println("stand-in: accept failed: " + e);
                }
            }
        }
    }

    private class Client implements Runnable {
        private final Socket plain;
        private volatile SSLSocket socket;
        private final byte[] cookie = new byte[32];
        volatile CertId subid;

        Client(Socket plain) {
            this.plain = plain;
        }

        boolean send(byte[] packet) {
            try {
                synchronized (this) {
                    socket.getOutputStream().write(packet);
                    socket.getOutputStream().flush();
                }
                return true;
            } catch (IOException | RuntimeException e) {
                System.out.println("stand-in: send failed: " + e);
                return false;
            }
        }

        void close() {
            try {
                plain.close();
            } catch (IOException ignore) {
            }
        }

        @Override
        public void run() {
            try {
                byte[] preamble = new byte[4];
                new DataInputStream(plain.getInputStream()).readFully(preamble);
                if (!Arrays.equals(preamble, PREAMBLE)) {
                    throw new IOException("bad preamble");
                }
                socket = (SSLSocket) SSLContext.getInstance("Default", "SunJSSE").getSocketFactory().createSocket(plain, null, true);
                socket.startHandshake();
                clients.add(this);

                random.nextBytes(cookie);
                ServerInfoPacket welcome = new ServerInfoPacket();
                setInt(welcome.version, 1);
                welcome.cookie.set(cookie);
                welcome.pubkey.set(senderKey.getPublicKey());
                welcome.certHash.set(HexCodec.digest2("SHA-512", certs.get(senderId)));
                welcome.nsecTime.set(System.currentTimeMillis() * 1000000L);
                send(welcome.encode());

                InputStream in = socket.getInputStream();
                byte[] buf = new byte[4096];
                int len = 0;
                while (true) {
                    if (len == buf.length) {
                        buf = Arrays.copyOf(buf, buf.length * 2);
                    }
                    socket.setSoTimeout(pingMillis);
                    int n;
                    try {
                        n = in.read(buf, len, buf.length - len);
                    } catch (SocketTimeoutException idle) {
                        send(new PingPacket().encode());
                        continue;
                    }
                    if (n < 0) {
                        break;
                    }
                    len += n;
                    int end;
                    while ((end = PacketIds.findPacketEnd(buf, len)) > 0 && end <= len) {
                        handle(Arrays.copyOf(buf, end));
                        System.arraycopy(buf, end, buf, 0, len - end);
                        len -= end;
                    }
                    if (end == -2) {
                        throw new IOException("malformed packet");
                    }
                }
            } catch (Exception e) {
                System.out.println("stand-in: client link ended: " + e);
            } finally {
                clients.remove(this);
                close();
            }
        }

        private void handle(byte[] bytes) throws Exception {
            long id = PacketIds.decodeVarint64(bytes);
            if (id == 5) {
                pongs.incrementAndGet();
            } else if (id == 10) {
                signup(SignupRequest.parse(bytes));
            } else if (id == 14) {
                confirm(SignupCancelRequest.parse(bytes));
            } else if (id == 6) {
                login(Record.parse(AuthAppRequest.class, bytes));
            } else if (id == 34) {
                GetCertSubidRequest request = Record.parse(GetCertSubidRequest.class, bytes);
                TimedPacket reply = new TimedPacket();
                byte[] cert = certs.get(new CertId(request.subid.get()));
                reply.responseCode.set((long) (cert == null ? ErrorCodes.SUBCERT_NOT_FOUND : ErrorCodes.OK).code);
                reply.errorMessage.setString(cert == null ? ErrorCodes.SUBCERT_NOT_FOUND.description : "OK");
                reply.subid.set(request.subid.get());
                reply.certificate.set(cert);
                send(reply.encode());
            } else if (id == 66) {
                DeliveryReport report = DeliveryReport.fromBytes(null, StandInServer.this, bytes);
                System.out.println("stand-in: delivery report " + report + " verified: " + report.isComplete());
                if (report.isComplete()) {
                    reports.add(report);
                    CounterRecord ack = new CounterRecord();
                    ack.fromId.set(report.getFromId().raw);
                    ack.toId.set(report.getToId().raw);
                    ack.messageId.set(report.getMsgId().raw);
                    send(ack.encode());
                }
            } else if (id == 132) {
                RegisterFcmRequest request = RegisterFcmRequest.parse(bytes);
                if (subid != null) {
                    tokens.put(subid, request.deviceId.get());
                }
            } else {
                System.out.println("stand-in: ignored packet " + id);
            }
        }

        private void signup(SignupRequest request) {
            Signup s = new Signup();
            s.publicKey = request.publicKey.get();
            s.phone = request.email.isPresent() ? request.email.get() : "";
            s.name = request.username.isPresent() ? request.username.get() : "";
            s.code = String.format("%06d", random.nextInt(1000000));
            byte[] requestCookie = new byte[16];
            random.nextBytes(requestCookie);
            signups.put(HexCodec.toHex(requestCookie), s);
            System.out.println("stand-in: SMS code for " + s.phone + ": " + s.code);
            codes.add(s.code);

            SignupAppResponse reply = new SignupAppResponse();
            setInt(reply.responseCode, ErrorCodes.OK.code);
            reply.errorMessage.setString("OK");
            reply.requestCookie.set(requestCookie);
            send(reply.encode());
        }

        private void confirm(SignupCancelRequest request) throws CertificateException2 {
            String key = HexCodec.toHex(request.requestCookie.get());
            Signup s = signups.get(key);
            ErrorCode result = ErrorCodes.OK;
            if (s == null) {
                result = ErrorCodes.NONEXISTENT_SIGNUP_REQUEST;
            } else if (!s.code.equals(request.challengeCode.get())) {
                result = ErrorCodes.BAD_AUTH_CODE;
            }
            SignupAppConfirmResponse reply = new SignupAppConfirmResponse();
            setInt(reply.responseCode, result.code);
            reply.errorMessage.setString(result.description);
            if (result == ErrorCodes.OK) {
                signups.remove(key);
                CertId certId = newCertId(1);
                byte[] cert = issue(s.publicKey, certId, s.name, s.phone, new byte[0]);
                certs.put(certId, cert);
                reply.subid.set(certId.raw);
                reply.certificate.set(cert);
            }
            send(reply.encode());
        }

        private void login(AuthAppRequest request) throws CertificateException2 {
            CertId certId = new CertId(request.subid.get());
            byte[] cert = certs.get(certId);
            ErrorCode result = ErrorCodes.OK;
            if (cert == null) {
                result = ErrorCodes.SUBCERT_NOT_FOUND;
            } else if (!new CertificateBuilder(cert).verify(cookie, 0, cookie.length, request.signedCookie.get(), 0)) {
                result = ErrorCodes.AUTH_FAILED;
            } else {
                subid = certId;
            }
            StatusResponse reply = new StatusResponse();
            reply.responseCode.set((long) result.code);
            reply.errorMessage.setString(result.description);
            send(reply.encode());
        }
    }

    // The certificates it issued, for checking delivery reports.

    @Override
    public byte[] getKeyed(UserProfileId userid, CertId id) {
        return certs.get(id);
    }

    @Override
    public void putKeyed(UserProfileId userid, CertId id, byte[] value, String key) {
        certs.put(id, value);
    }

    @Override
    public String getString(UserProfileId userid, String key) {
        return null;
    }

    @Override
    public void putString(UserProfileId userid, String key, String value) {
    }

    @Override
    public void remove(UserProfileId user, String key) {
    }

    @Override
    public void erase(UserProfileId user, String key) {
    }

    /**
     * Runs the stand-in on the given port (443 by default) and reads commands from standard input:
     * alert SUBID CATEGORY TEXT, ping, drop, redirect HOST PORT.
     */
    public static void main(String[] args) throws Exception {
        CertificateHasher.init(null);
        StandInServer server = new StandInServer(args.length > 0 ? Integer.parseInt(args[0]) : 443);
        System.out.println("stand-in: listening on " + server.listener.getLocalPort());
        BufferedReader console = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = console.readLine()) != null) {
            String[] w = line.trim().split(" +", 4);
            try {
                if (w[0].equals("alert") && w.length == 4) {
                    System.out.println("stand-in: message id " + server.sendAlert(new CertId(Long.parseLong(w[1])), Integer.parseInt(w[2]), w[3]));
                } else if (w[0].equals("ping")) {
                    server.pingAll();
                } else if (w[0].equals("drop")) {
                    server.dropAll();
                } else if (w[0].equals("redirect") && w.length == 3) {
                    server.redirectAll(w[1], Integer.parseInt(w[2]));
                } else if (!w[0].isEmpty()) {
                    System.out.println("stand-in: alert SUBID CATEGORY TEXT | ping | drop | redirect HOST PORT");
                }
            } catch (Exception e) {
                System.out.println("stand-in: " + e);
            }
        }
        // Without a console (input closed) it serves until the process is stopped.
        Thread.currentThread().join();
    }
}
