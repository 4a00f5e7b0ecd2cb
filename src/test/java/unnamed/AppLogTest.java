/*
 * Starts the RollingLogFile singleton on a temporary folder with a "diag-" prefix, a ".log" suffix
 * and "current" as the live file's name. It then logs through AppLog.d, AppLog.trace and a
 * TagLogger with an exception, and stops the log in finally. Last it reads current.log back to
 * check each line's stamps, level tag and text.
 */
package unnamed;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AppLogTest
{
  @Rule
  public TemporaryFolder dir = new TemporaryFolder();

  @Test
  public void linesLoggedWhileTheRollingLogIsOnLandInItsFileWithTheirLevel() throws Exception
  {
    RollingLogFile file = RollingLogFile.getInstance();
    file.start(dir.getRoot().getPath(), "diag-", ".log", "current");
    try {
      AppLog.d("Pager", "page shown");
      AppLog.trace("Pager", "page traced");
      new TagLogger("Connection").debug("crypto", "signing cookie", new IllegalStateException("no key"));
    }
    finally {
      file.stop();
    }

    String text = new String(Files.readAllBytes(new File(dir.getRoot(), "current.log").toPath()), "UTF-8");
    // Fits text such as 2024Jan01-123456.789: four digits, three word characters, two digits, a
    // dash, six digits, a dot and three digits.
    String stamp = "\\d{4}\\w{3}\\d{2}-\\d{6}\\.\\d{3}";
    // Each line starts after a newline with two stamps joined by a colon; the (?s) flag lets .*
    // run over the other lines of the file.
    assertTrue(text, text.matches("(?s).*\n" + stamp + ":" + stamp + " DEBG:Pager page shown\n.*"));
    assertTrue(text, text.matches("(?s).*\n" + stamp + ":" + stamp + " VERB:Pager page traced\n.*"));
    // A TagLogger writes its own tag and the sub-tag joined by a slash, and the exception's text
    // follows on the next line.
    assertTrue(text, text.contains(" DEBG:Connection/crypto signing cookie\njava.lang.IllegalStateException: no key"));
  }
}
