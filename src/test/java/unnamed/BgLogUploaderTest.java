package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.net.ssl.SSLContext;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The uploader against the stand-in diagnostics receiver over TLS on this machine: the receiver's
 * name reaches it through the hosts file and its certificate through the trust store of
 * surefire's argLine.
 */
public class BgLogUploaderTest
{
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @After
  public void stopTheUploader()
  {
    // The uploader is a shared instance; its thread must not run on into other tests.
    BgLogUploader.getInstance().stop();
  }

  static void write(File f, String text) throws Exception
  {
    Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
  }

  @Test
  public void aLogIsReadWholeOrTheReadFails() throws Exception
  {
    ByteStringBuffer twice = new ByteStringBuffer();
    twice.append("ab", "UTF-8");
    // Appending a buffer to itself copies it once: "ab" becomes "abab".
    twice.append(twice);
    assertEquals("abab", twice.toString());

    // Three bytes arrive, then the stream throws; readStream must throw too rather than return the
    // three bytes.
    InputStream failing = new SequenceInputStream(new ByteArrayInputStream(new byte[] {1, 2, 3}), new InputStream() {
      public int read() throws IOException { throw new IOException("read failed"); }
    });
    try {
      ByteStringBuffer.readStream(failing, 1024, 99);
      throw new AssertionError("a failed read must not give a short buffer");
    }
    catch (IOException expected) {
    }
  }

  @Test
  public void uploadsRotatedFilesOnlyAndKeepsFailedOnes() throws Exception
  {
    File logs = tmp.newFolder("diaglogs");
    File received = tmp.newFolder("received");
    File rotated = new File(logs, "diaglog-20240101-000000.000.txt");
    // Only names starting with "diaglog-" count as rotated; the live diaglog.txt lacks the dash
    // and is never sent.
    File live = new File(logs, "diaglog.txt");
    write(rotated, "rotated lines\n");
    write(live, "live lines\n");

    // Listens on 443 with the default TLS context, trusted through the store the JVM was started
    // with.
    StandInDiagReceiver receiver = new StandInDiagReceiver(443, SSLContext.getDefault(), received);
    try {
      // a start right after a stop, while the stopped thread still ends, gets an uploader
      BgLogUploader.getInstance().start(logs.getPath(), "diaglog-", 7, "uuid-7", 200);
      BgLogUploader.getInstance().stop();
      BgLogUploader.getInstance().start(logs.getPath(), "diaglog-", 7, "uuid-7", 200);
      // Up to 200 wake-ups 100 ms apart, about 20 s, until the rotated file is gone.
      for (int i = 0; i < 200 && rotated.exists(); i++) {
        BgLogUploader.getInstance().wakeUp();
        Thread.sleep(100);
      }
      // A sent file is deleted here and arrives under its own name with the same bytes.
      assertFalse(rotated.exists());
      assertTrue(live.exists());
      assertEquals("rotated lines\n", new String(Files.readAllBytes(new File(received, rotated.getName()).toPath()), StandardCharsets.UTF_8));
      assertFalse(new File(received, live.getName()).exists());
      // The 7 and "uuid-7" given to start arrive as subonlyid and subuuid.
      assertEquals("7", receiver.uploads.get(0).getProperty("subonlyid"));
      assertEquals("uuid-7", receiver.uploads.get(0).getProperty("subuuid"));
    } finally {
      receiver.close();
    }

    // With the receiver gone every upload fails, and the file stays for a later pass.
    File failed = new File(logs, "diaglog-20240101-001500.000.txt");
    write(failed, "more lines\n");
    // Two seconds of failed passes must not delete the file.
    Thread.sleep(2000);
    assertTrue(failed.exists());
  }
}
