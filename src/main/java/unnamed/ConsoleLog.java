/*
 * Prints timestamped error lines to standard output, appending the throwable's message and then
 * its stack trace when one is given.
 */
package unnamed;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class ConsoleLog
{
  public static void logError(String msg)
  {
    logError(msg, null);
  }

  public static void logError(String msg, Throwable error)
  {
    StringBuilder sb = new StringBuilder();
    sb.append(new SimpleDateFormat("yyyyMMMdd-HHmmss.SSS").format(new Date()));
    sb.append(":LOG:ERROR");

    // A null message or error only drops its colon-separated field from the line.
    if (msg != null) {
      sb.append(":");
      sb.append(msg);
    }
    
    if (error != null) {
      sb.append(":");
      sb.append(error.getMessage());
    }

    String console = sb.toString();
    System.out.println(console);

    if (error != null) {
      error.printStackTrace();
    }

  }

}
