package unnamed;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.SSLContext;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

/**
 * Stand-in for the diagnostics receiver (https://diagnostics.example/AWEDiagReceiverServlet) that
 * cannot be had here. It takes the uploader's POST body (version, filename, subonlyid and subuuid
 * lines, the ---AROPALOGSTART--- marker line, then the file's bytes), keeps the file in its
 * directory and answers uploadstatus=success, or uploadstatus=error with an errmsg when the body
 * is malformed. It serves HTTPS on the loopback address with the given SSLContext.
 */
public class StandInDiagReceiver {

    private static final byte[] MARKER = "---AROPALOGSTART---\n".getBytes(StandardCharsets.UTF_8);

    private final HttpsServer server;
    private final File dir;
    /** Header lines of every upload that was kept, in order. */
    public final List<Properties> uploads = new CopyOnWriteArrayList<Properties>();

    public StandInDiagReceiver(int port, SSLContext ssl, File dir) throws IOException {
        this.dir = dir;
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/AWEDiagReceiverServlet", this::handle);
        server.start();
    }

    public void close() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] body;
        try (InputStream in = exchange.getRequestBody()) {
            body = in.readAllBytes();
        }
        String reply;
        int at = indexOf(body, MARKER);
        Properties header = new Properties();
        if (at >= 0) {
            header.load(new StringReader(new String(body, 0, at, StandardCharsets.UTF_8)));
        }
        String name = header.getProperty("filename", "");
        if (at < 0 || !"1".equals(header.getProperty("version")) || name.isEmpty() || name.contains("/")
                || header.getProperty("subonlyid") == null || header.getProperty("subuuid") == null) {
            reply = "uploadstatus=error\nerrmsg=malformed upload\n";
        } else {
            Files.write(new File(dir, name).toPath(), Arrays.copyOfRange(body, at + MARKER.length, body.length));
            uploads.add(header);
            reply = "uploadstatus=success\n";
        }
        byte[] out = reply.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, out.length);
        exchange.getResponseBody().write(out);
        exchange.close();
    }

    private static int indexOf(byte[] data, byte[] part) {
        for (int i = 0; i + part.length <= data.length; i++) {
            if (Arrays.equals(data, i, i + part.length, part, 0, part.length)) {
                return i;
            }
        }
        return -1;
    }
}
