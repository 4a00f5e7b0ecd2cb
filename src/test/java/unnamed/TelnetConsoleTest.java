/*
 * Starts TelnetServer on its console port with a CommandConsole and connects over the loopback
 * address. It then checks the welcome text and the answers to a known command, an unknown one and
 * one missing its argument. Last it sends quit and reads until the server closes the connection.
 */
package unnamed;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.InputStreamReader;
import java.io.Reader;
import java.io.Writer;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.Socket;

import org.junit.Test;

/**
 * The command console served by TelnetServer, driven over a loopback socket.
 */
public class TelnetConsoleTest
{
  /** Reads until the text has come, and fails if it does not. */
  static void expect(Reader in, String text) throws Exception
  {
    StringBuilder got = new StringBuilder();
    // Reads one character at a time until the text appears anywhere in what has come so far, so
    // earlier output is skipped. End of stream (-1) fails and shows everything received.
    while (got.indexOf(text) < 0) {
      int c = in.read();
      assertTrue("no '" + text + "' in '" + got + "'", c >= 0);
      got.append((char) c);
    }
  }

  @Test
  public void answersCommandsUnknownCommandsAndMissingArguments() throws Exception
  {
    TelnetServer server = TelnetServer.start(TelnetServer.COMM_CONSOLE_PORT, new CommandConsole());
    assertNotNull(server);
    try (Socket s = new Socket(InetAddress.getLoopbackAddress(), TelnetServer.COMM_CONSOLE_PORT)) {
      // A missing reply makes read throw a SocketTimeoutException after 10 seconds instead of
      // hanging the test.
      s.setSoTimeout(10000);
      Reader in = new InputStreamReader(s.getInputStream());
      Writer out = new OutputStreamWriter(s.getOutputStream());
      expect(in, "Welcome to comm console");
      // Each command ends with a carriage return and is flushed, because the writer buffers.
      out.write("gc\r");
      out.flush();
      expect(in, "GC done");
      out.write("frobnicate\r");
      out.flush();
      expect(in, "unknown command");
      out.write("memalloc\r");
      out.flush();
      expect(in, "Command parameters not sufficient");
      out.write("quit\r");
      out.flush();
      // Draining to end of stream makes the test finish only after the server has closed the
      // connection on quit.
      while (in.read() >= 0) {
      }
    } finally {
      // Stopping in finally frees the port even when an assertion fails.
      server.stopServer();
    }
  }
}
