/*
 * Appends timestamped lines to one fixed-name active log file and moves it to a time-stamped
 * archive name when it grows past 100 KB or, on a rotateIfOld call, is older than 15 minutes.
 * start must open the file first, because writeLine, rotate, rotateIfOld and stop act only while
 * the writer is non-null; stop writes a shutdown line and closes it. Every public method except
 * isLogging locks the instance, and rotation always runs close, rename, reopen so that a fresh
 * active file starts at the same path.
 */
package unnamed;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class RollingLogFile
{
	private static RollingLogFile _sInstance = null;

	private String _DirPath;
	private String _FilePrefix;      // Archive file name starts with this prefix
	private String _FileSuffix;      // Archive file name ends with this suffix
	private String _ActiveFileBase;  // Active log file - always same name

	/**
	 * SimpleDateFormat is not thread-safe; this shared instance is reached only from methods
	 * running under the instance lock.
	 */
	private final SimpleDateFormat _DateFormat = new SimpleDateFormat("yyyyMMMdd-HHmmss.SSS");

	private final long _RotateIntervalMs = 15*60*1000;
	/**
	 * The count is in chars and is checked after each line, so a file ends past the limit by the
	 * crossing line plus the closing line.
	 */
	private final int _MaxSizeBytes = 100*1024;

	private FileWriter _Writer = null;
	private int _BytesWritten = 0;
	private long _OpenedAtMs = 0;

	private RollingLogFile()
	{
	}
	
	public static RollingLogFile getInstance()
	{
		if (_sInstance == null) {
			synchronized (RollingLogFile.class) {
				if (_sInstance == null) {
					_sInstance = new RollingLogFile();
				}
			}
		}
		return _sInstance;
	}
	
	public void start(
		String dirPath,
		String filePrefix, 
		String fileSuffix,
		String activeFileBase
	) {
		synchronized (this) {
			try {
				_DirPath = dirPath;
				_FilePrefix = filePrefix;
				_FileSuffix = fileSuffix;
				_ActiveFileBase = activeFileBase;
		
				// A repeat call still overwrites the directory and names, so the next rotation or
				// reopen uses the new paths while the open file keeps its old one.
				if (_Writer != null) {
					reportMessage("Warning: startLoggingToFile was called when already logging; ignoring call.");
				}
				else {
					openFile();
					logStarted();
				}
			}
			catch(Throwable t) {
				logError("Unable to open logging file. File logging will be disabled", t);
				closeFile();
			}
		}
	}

	public void stop()
	{
		synchronized (this) {
			if (_Writer != null) {
				logShutdown();
				closeFile();
			}
		}
	}

	public void rotateIfOld()
	{
		synchronized (this) {
			if (_Writer != null) {
				if (isRotationDue()) {
					rotate();
				}
			}
		}
	}

	public void rotate()
	{
		synchronized (this) {
			if (_Writer != null) {
				try {
					closeFile();
					renameToArchive();
					openFile();
				} 
				catch(Throwable t) {
					logError("Error switching to new file", t);
				}
			}
		}
	}

	public boolean isLogging()
	{
		return (_Writer != null) ? true : false;
	}

	public void writeLine(String s)
	{
		synchronized (this) {
			if (_Writer != null) {
				try {
					logMessage(s);
					if (_BytesWritten > _MaxSizeBytes) {
						closeFile();
						renameToArchive();
						openFile();
					}
				}
				catch(Throwable t) {
					logError("Error writing log line", t);
				}
			}
		}
	}
	
	private void openFile() 
		throws IOException 
	{
		long currLen = 0;
		String fileName = activeFilePath();
		File f = new File(fileName);
		if (f.exists()) {
			currLen = f.length();
		}
		// A file of Integer.MAX_VALUE bytes or more leaves the writer null, so logging stays off
		// and writeLine and rotate return early.
		if (currLen >= Integer.MAX_VALUE) {
			reportMessage("The curr writing file is too large. Logging halted.");
			return;
		}
		_Writer = new FileWriter(fileName, true);
		// The count resumes from the existing file length, so a restart near the limit rotates
		// after the next line.
		_BytesWritten = (int) currLen;
		_OpenedAtMs = System.currentTimeMillis();
		logFileOpened();
	}

	private void closeFile()
	{
		if (_Writer != null) {
			try { 
				logFileClosed();
			} 
			catch(Throwable t1) {
				logError("Error writing footer", t1);
			}
			try { 
				_Writer.flush();
			}
			catch(Throwable t2) {
				logError("Error flushing logging file", t2);
			}
			try { 
				_Writer.close();
			}
			catch(Throwable t3) {
				logError("Error closing logging file", t3);
			}
			_Writer = null;
		}
		_BytesWritten = 0;
	}

	private void logStarted()
	{
		logMessage("LOG: Log module started");
	}

	private void logShutdown()
	{
		logMessage("LOG: Log module shutdown");
	}

	private void logFileOpened()
	{
		logMessage("LOG: File opened");
	}

	private void logFileClosed()
	{
		logMessage("LOG: File closed");
	}

	private void logMessage(String msg)
	{
		String dt = _DateFormat.format(new Date());
		msg = dt+":"+msg;
		msg += "\n";
		writeRaw(msg);
	}
	
	private void writeRaw(String msg)
	{
		try {
			_Writer.write(msg);
			_BytesWritten += msg.length();
		}
		catch(Throwable exs) {
			logError("Unable to write to logging file.", exs);
		}
	}

	private boolean isRotationDue()
	{
		// Zero means no file was ever opened, so no rotation is reported due.
		if (_OpenedAtMs > 0) {
			long ageMs = System.currentTimeMillis() - _OpenedAtMs;
			if (ageMs > _RotateIntervalMs) {
				return true;
			}
		}
		return false;
	}
	
	private String archiveFilePath()
	{
		// Numeric months, unlike the line stamps, make archive names under one prefix sort by name
		// in time order.
		String ts = new SimpleDateFormat("yyyyMMdd-HHmmss.SSS").format(new Date());
		return _DirPath + File.separatorChar + _FilePrefix + ts + _FileSuffix;
	}

	private String activeFilePath()
	{
		return _DirPath + File.separatorChar + _ActiveFileBase + _FileSuffix;
	}
	
	private void renameToArchive()
	{
		String archiveName = archiveFilePath();
		String activeName = activeFilePath();
		File archive = new File(archiveName);
		File active = new File(activeName);
		// The active file is renamed onto the archive name unless that name is already taken.
		if (archive.exists()) {
			reportMessage("Dest file exists in rename! Not renaming");
		}
		else {
			active.renameTo(archive);
		}
	}
	
	private void reportMessage(String msg)
	{
		ConsoleLog.logError(msg);
	}

	private void logError(String msg, Throwable t)
	{
		ConsoleLog.logError(msg, t);
	}
}
