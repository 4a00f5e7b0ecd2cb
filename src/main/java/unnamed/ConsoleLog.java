package unnamed;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Writes log lines to standard output, for use where the file log itself cannot be written.
 */
public final class ConsoleLog
{
  public static void logError(String msg)
  {
    logError(msg, null);
  }

  public static void logError(String msg, Throwable serverX)
  {
    StringBuilder sb = new StringBuilder();
    // A new formatter is made on each call, because SimpleDateFormat is not thread-safe.
    sb.append(new SimpleDateFormat("yyyyMMMdd-HHmmss.SSS").format(new Date()));
    sb.append(":LOG:ERROR");

    if (msg != null) {
      sb.append(":");
      sb.append(msg);
    }
    
    if (serverX != null) {
      sb.append(":");
      sb.append(serverX.getMessage());
    }

    String console = sb.toString();
    System.out.println(console);

    if (serverX != null) {
      serverX.printStackTrace();
    }

  }

}
