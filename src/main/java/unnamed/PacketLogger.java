/*
 * Writes hex dumps of byte arrays, led by a message, to an optional packet log file and optionally
 * to the normal log through AppLog. dumpPacket holds the instance lock while it checks both
 * outputs, builds the dump once and writes it, so dumps from several threads do not interleave in
 * the file. Both outputs start disabled, with the writer null and the switch false, and the line
 * ending defaults to a bare newline.
 */
package unnamed;

import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PacketLogger
{
  private volatile FileWriter _LogPacketsFile = null;
  private volatile boolean _LogPacketsToNormalLog = false;
  private volatile boolean _UsesCRLF = false;

  private static PacketLogger _sInstance = null;
 
  private PacketLogger()
  {
    // Singleton
  }

  public static PacketLogger getInstance()
  {
    if (_sInstance == null) {
      synchronized (PacketLogger.class) {
        if (_sInstance == null) {
          _sInstance = new PacketLogger();
        }
      }
    }
    return _sInstance;
  }

  /**
   * Writes a hex dump of the data, led by the message, to the packet log file
   * and/or the normal log.
   */
  public void dumpPacket(LogTag logTag, String msgToLeadOff, byte[] data)
  {
    synchronized (this) {
      if (_LogPacketsFile == null && (_LogPacketsToNormalLog == false)) {
        return;  
      }
      
      StringBuilder tmp = new StringBuilder();
      appendHexDump(tmp, data);
      String dumpString = tmp.toString();
      
      if (_LogPacketsFile != null) {
	// Only the file copy gets the timestamp header; the normal log receives the message and raw
	// bytes through AppLog.
	String nowStr = new SimpleDateFormat("yyyyMMMdd-HHmmss.SSS").format(new Date());
	tmp = new StringBuilder();
	tmp.append(nowStr);
	tmp.append(" ");
	tmp.append(msgToLeadOff);
	appendNewline(tmp);
        
        try {
          _LogPacketsFile.write(tmp.toString());
          _LogPacketsFile.write(dumpString);
          _LogPacketsFile.flush();
        } catch(IOException iox) {
          AppLog.logError(logTag, "Error logging packet to file. Ignoring.", iox);
        }
      }      
      
      if (_LogPacketsToNormalLog) {
        AppLog.logBytes(logTag, msgToLeadOff, data);
      }

    }    
  }
  
  private void appendHexDump(StringBuilder b, byte[] data)
  {
    if (data == null) {
      b.append("null byte array");
      appendNewline(b);
      return;
    }
    
    if (data.length<=0) {
      b.append("zero-length byte array");
      appendNewline(b);
      return;
    }
    
    StringBuilder lhs = new StringBuilder();
    StringBuilder rhs = new StringBuilder();
  
    // Pads the length up to a multiple of 16 so the last row is full: 20 bytes gives (19|15)+1 =
    // 32, two rows, and 16 bytes gives exactly 16.
    int stop = (((data.length-1) | 0xF)+1); // Round up to the next 16: (x | 0xF)+1
    
    int doffset = 0;
    for (int i=0; i<stop; i++) {
      int icol = i % 16; 
      if (icol == 0) { // First char going into the next line?
        lhs = new StringBuilder();
        rhs = new StringBuilder();
        doffset = i;
      }
      
      if (i < data.length) {
        lhs.append(String.format(" %02x", (data[i]&0xFF)));
        // Printable ASCII 0x20 to 0x7E is shown as is and other bytes as a dash; bytes of 0x80 and
        // above are negative as signed bytes and so fail the first test.
        rhs.append( (((data[i] >= 0x20) && (data[i] < 0x7F)) ? (char) data[i] : '-' ));
      }
      else {
        lhs.append(" --");
        rhs.append(" ");
      }
      
      // A row is written only after its sixteenth cell, which the padded stop guarantees for the
      // last row too.
      if (icol == (16-1)) { // Last char going into a line?
        // Insert the line we have already accumulated into the output 
        b.append(String.format("%04x ||", doffset));
        b.append(lhs.toString());
        b.append(" || ");
        b.append(rhs.toString());
        appendNewline(b);
      }
        
    }
  }

  private void appendNewline(StringBuilder b)
  {
    if (_UsesCRLF) {
      b.append("\r\n");
    }
    else {
      b.append("\n");
    }
  }

}
