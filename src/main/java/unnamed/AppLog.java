package unnamed;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Main application log.
 *
 * Formats log lines and writes them to standard output (at or above the minimum level)
 * and to the rolling log file when it is logging.
 *
 * Levels: 2 verbose, 3 debug, 4 info, 5 warn, 6 error, 7 assert.
 */
public class AppLog
{


  /*------------------------------------------------------------------------------------------------------------------
   *                                            PUBLIC FUNCTIONS
   * -----------------------------------------------------------------------------------------------------------------
   */

  /*
   * Debuging
   */

  public static void debug(String tag, String msg)
  {
    log(Log.DEBUG, tag, msg);
  }

  public static void debug(String tag, String msg, Throwable error)
  {
    log(Log.DEBUG, tag, msg, error);
  }

  public static void logBytes(LogTag tag, String msg, byte[] data)
  {
    logBytes(Log.DEBUG, tag, msg, data);
  }

  public static void d(String tag, String msg) { debug(tag, msg); }

  public static void log(String tag, String msg) { debug(tag, msg); }


  /*
   * Verbose
   */

  public static void verbose(String tag, String msg)
  {
    log(Log.VERBOSE, tag, msg);
  }

  public static void v(String tag, String msg) { verbose(tag, msg); }

  public static void trace(String tag, String msg) { verbose(tag, msg); }


  /*
   * Information
   */

  public static void info(String tag, String msg)
  {
    log(Log.INFO, tag, msg);
  }

  public static void info(String tag, String msg, Throwable error)
  {
    log(Log.INFO, tag, msg, error);
  }

  public static void i(String tag, String msg) { info(tag, msg); }


  /*
   * Warning
   */


  public static void warn(String tag, String msg)
  {
    log(Log.WARN, tag, msg);
  }


  /*
   * Error
   */

  public static void error(String tag, String msg)
  {
    log(Log.ERROR, tag, msg);
  }

  public static void error(String tag, String msg, Throwable error)
  {
    log(Log.ERROR, tag, msg, error);
  }

  public static void logError(LogTag tag, String msg, Throwable error)
  {
    log(Log.ERROR, tag, msg, error);
  }

  private static Class loggerClass;


  /*-----------------------------------------------------------------------------------------------------------------
   *                                            PRIVATE FUNCTIONS
   *-----------------------------------------------------------------------------------------------------------------
   */

  /*
   * log
   */

  private static void log(int level, String tag, String msg, Throwable error)
  {
    log(level, LogTag.of(tag), msg, error, null);
  }

  private static void log(int level, String tag, String msg)
  {
    log(level, LogTag.of(tag), msg, null, null);
  }

  private static void log(int level, LogTag tag, String msg, Throwable error)
  {
    log(level, tag, msg, error, null);
  }

  private static void logBytes(int level, LogTag tag, String msg, byte[] data)
  {
    log(level, tag, msg, null, data);
  }


  /**
   * Master log function.
   *
   * Sends log output to standard output (if the level is high enough),
   * to the rolling log file (if it is logging), and to {@link #emit}.
   */
  public static void log(int level, LogTag tag, String msg, Throwable error, byte[] data)
  {
    String logMessage = null;

    // With minLevel 4, only info and above reach standard output.
    if (level >= minLevel) {

      logMessage = formatLine(level, tag, msg, error, data);

      // Print to standard output
      println(logMessage);

    }

    // The file receives every level, regardless of minLevel.
    RollingLogFile fileLoggingService = RollingLogFile.getInstance();

    if (fileLoggingService.isLogging()) {

      // The line is formatted at most once, and only when some output needs it.
      if (logMessage == null) {
        logMessage = formatLine(level, tag, msg, error, data);
      }

      fileLoggingService.writeLine(logMessage);

    }

    // emit runs on every call, whatever the level or file state.
    emit(level, tag, msg, error, data);
  }


  /**
   *  Timestamp format for log lines.
   *
   */
  private static String dateFormat = "yyyyMMMdd-HHmmss.SSS";

  // Lowest level printed to standard output
  private static int minLevel = Log.INFO;

  private static boolean enabled;


  /**
   * Hook for additional log targets; currently does nothing.
   *
   */
  private static void emit(int level, LogTag tag, String msg, Throwable error, byte[] data) {
  }


  /**
   * Log lines are formatted here.
   *
   * @param level the log level
   * @param tag the LogTag to read tag (class) info from
   * @param msg the log message string
   * @param error the throwable object, may be null
   * @param data the raw binary data, may be null
   * @return the formatted line, starting with a timestamp and level marker
   */
  private static String formatLine(int level, LogTag tag, String msg, Throwable error, byte[] data) {

    StringBuilder logLine = new StringBuilder();

    // A new formatter per call, since SimpleDateFormat is not thread-safe.
    SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
    logLine.append(sdf.format(new Date()));

    if (level == Log.VERBOSE) {
      logLine.append(" VERB:");
    }
    else if (level == Log.DEBUG) {
      logLine.append(" DEBG:");
    }
    else if (level == Log.INFO) {
      logLine.append(" INFO:");
    }
    else if (level == Log.WARN) {
      logLine.append(" WARN:");
    }
    else if (level == Log.ERROR) {
      logLine.append(" ERRR:");
    }
    else if (level == Log.ASSERT) {
      logLine.append(" ASRT:");
    }
    else {
      logLine.append(" ????:");
    }

    // The tag follows the level marker with no space, e.g. " INFO:Tag message".
    if (tag != null) {
      logLine.append(tag.getName());
      logLine.append(" ");
    }

    if (msg != null) {
      logLine.append(msg);
    }

    String stackTrace = null;

    if (error != null) {
      logLine.append("\n");
      stackTrace = stackTraceString(error);
      logLine.append(stackTrace);
    }

    if (data != null) {
      logLine.append("\n");

      // An empty array prints a marker instead of a dump.
      if (data.length == 0) {
        logLine.append("Empty byte array");
      }
      else {
        appendHexDump(logLine, data);
      }
    }

    return (logLine.toString());
  }

  private static void appendHexDump(StringBuilder sb, byte[] buffer)
  {
    if (buffer == null) {
      sb.append("null byte array\n");
      return;
    }

    if (buffer.length <= 0) {
      sb.append("zero-length byte array\n");
      return;
    }

    StringBuilder hex_s = new StringBuilder();
    StringBuilder char_s = new StringBuilder();
    int rawpos = 0;
    // Rounds the length up to whole 16-byte rows; subtraction binds before |. Length 20 gives (19
    // | 15) + 1 = 32, and length 16 gives 16.
    int max_i = (buffer.length - 1 | 0x0f ) + 1;

    for (int index = 0; index < max_i; index++)
    {
      if ((index % 16) == 0)
      {
        hex_s = new StringBuilder();
        char_s = new StringBuilder();
        rawpos = index;
      }

      if (index < buffer.length)
      {
        hex_s.append(String.format(" %02x", ((int) buffer[index] & 0x0ff)));

        // Only printable ASCII 0x20-0x7e is shown as-is. Bytes are signed, so 0x80 and up are
        // negative and also shown as '-'.
        char_s.append( ((int) buffer[index] >= 0x20) &&
            ((int) buffer[index] < 0x7f) ? (char) buffer[index] : '-');
      }
      else
      {
        // Pads the last row so the character column lines up.
        hex_s.append(" --");
        char_s.append(" ");

      }

      // A row is written only at its 16th position, which the rounded max_i always reaches.
      if ((index % 16) == 0x0f)
      {
        // Offset of the row's first byte, at least four hex digits.
        sb.append(String.format("%04x ||", rawpos));
        sb.append(hex_s.toString());
        sb.append(" || ");
        sb.append(char_s.toString());
        sb.append("\n");
      }
    }

    return;
  }

  /**
   * Sends text to the standard output device
   * @param msg
   */
  private static void println(String msg) {
    System.out.println(msg);
  }


  /**
   * Returns the stack trace of the throwable as a string, with tabs replaced by spaces.
   *
   * @return a stack trace as a string
   */
  private static String stackTraceString(Throwable e) {

    if (e == null) {
      return ("");
    }

    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    PrintWriter pw = new PrintWriter(baos,false);

    e.printStackTrace(pw);
    // Flushes before reading, or text still held by the writer would be missed. toString uses the
    // platform default charset.
    pw.flush();
    String stackText = baos.toString();

    // Tabs are useless for logging
    stackText = stackText.replace("\t", "  ");
    return (stackText);
  }


}
