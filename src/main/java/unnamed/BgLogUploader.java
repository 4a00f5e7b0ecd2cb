package unnamed;

import java.io.File;
import java.util.Arrays;
import java.util.Properties;

/**
 * Background thread that rotates the rolling log when it is old, then uploads every file in the
 * directory whose name starts with the prefix, deleting each one only after the server reports
 * success.
 */
public class BgLogUploader implements Runnable
{
	private static BgLogUploader _sInstance = null;

	private String _DirPath;
	private String _FilePrefix;
	private long _SubOnlyId;
	private String _SubUuid;
	private long _UploadIntervalMs;

	private volatile boolean _StopRequested = false;
	private volatile boolean _ThreadDone = false;
	
	private volatile Thread _TheThread = null;

	private BgLogUploader()
	{
	}

	public static BgLogUploader getInstance()
	{
		if (_sInstance == null) {
			synchronized (BgLogUploader.class) {
				if (_sInstance == null) {
					_sInstance = new BgLogUploader();
				}
			}
		}
		return _sInstance;
	}
	
	/**
	 * Settings are stored even when a thread is already running, so a repeat call changes the
	 * directory, prefix, ids and interval that the running loop uses on its next pass. A thread
	 * that is stopping is replaced by a new one.
	 */
	public void start(String dirPath, String filePrefix, 
		long subOnlyId, String subUuid, long uploadIntervalMs)
	{
		synchronized (this) 
		{
			_DirPath = dirPath;
			_FilePrefix = filePrefix;
			_SubOnlyId = subOnlyId;
			_SubUuid = subUuid;
			_UploadIntervalMs = uploadIntervalMs;
	
			if (_TheThread != null && !_StopRequested) {
				logInfo("Ignoring call to startUploadThread - thread already running");
			}
			else {
				_StopRequested = false;
				_ThreadDone = false;
				// The thread is a daemon, so it never keeps the process alive by itself.
				_TheThread = new Thread(this);
				_TheThread.setDaemon(true);
				_TheThread.setName("Th_LogBGUploader");
				_TheThread.start();
			}
		}
	}
	
	public void run() 
	{
		try {
			// The first pass waits 15 seconds, later passes the upload interval
			boolean firstPass = true;
			while(stopRequested() == false) 
			{
				// The wait runs under this object's lock, so wakeUp and stop can cut it short with
				// notifyAll; an interrupt also just ends the wait early.
				synchronized(this) {
					try {
						if (firstPass) {
							wait(15 * 1000);
						}
						else {
							wait(_UploadIntervalMs);
						}
					}
					catch(InterruptedException ixx) {
					}
				}
	
				// The stop flag is checked after every wait and between steps, so a stop never
				// starts a new rotate or upload.
				if (stopRequested()) return;
				try { 
					// The file is rotated before the directory is scanned, so a freshly archived
					// file can be uploaded in the same pass.
					RollingLogFile.getInstance().rotateIfOld();
				} 
				catch(Throwable t1) {
					logError("Error in thread loop - switching files; ignoring", t1);
				}

				if (stopRequested()) return;
				try {
					processDirectory();
				}
				catch(Throwable t2) {
					logError("Error in thread loop - uploading; ignoring", t2);
				}
	
				firstPass = false;
			} 
		}
		finally {
			// Clearing the thread reference lets a later start call create a new thread; a thread
			// that a later start already replaced leaves the new one's reference alone.
			synchronized (this) {
				if (_TheThread == Thread.currentThread()) {
					_ThreadDone = true;
					_TheThread = null;
				}
			}
		}
	}

	/** True once stop was called, or once a later start handed the work to a new thread. */
	private boolean stopRequested()
	{
		return _StopRequested || _TheThread != Thread.currentThread();
	}

	public void wakeUp() 
	{
		synchronized(this) {
			notifyAll();
		}
	}
	
	public void stop() 
	{
		// The flag is set before notifying, so the woken loop sees it at its check right after the
		// wait.
		_StopRequested = true;
		synchronized(this) {
			notifyAll();
		}
	}

	private void processDirectory() 
	{
		File dirObj = new File(_DirPath);
	
		if (dirObj.exists() == false) {
			logInfo("Dir " + _DirPath + " does not exist");
			return;
		}
		if (dirObj.isDirectory() == false) {
			logInfo("Dir " + _DirPath + " is not a directory");
			return;
		}
	
		File[] files = dirObj.listFiles();
	
		if (files == null) {
			logInfo("listfiles returned null - not a directory");
			return;
		}
		
		// Sorting by name makes uploads run in name order; with timestamped archive names that is
		// usually oldest first.
		Arrays.sort(files, new FileNameComparator());
		
		for (File entry : files) {
			if (stopRequested()) return;
			if (entry.isFile() == false) {
				continue;
			}
			try {
				// A failure on one file is logged and the loop moves on to the next file.
				processFile(entry); 
			}
			catch(Throwable t) {
				logError("Error in processAFile", t);
			}
		}
	}

	private void processFile(File f)
	{
		String fullName = NetUtil.emptyIfNull(f.getName());
		if (fullName.startsWith(_FilePrefix) == false) {
			return;
		}
		// The file is deleted only after a confirmed upload, so a failed upload is retried on a
		// later pass.
		if (uploadFile(f)) {
			deleteFile(f);
		}
	}

	private boolean uploadFile(File logFile)
	{
		boolean success = false;
		try {
			// A file over 99 MB throws a DataLimitException, which the outer catch logs, so that
			// file is never uploaded or deleted.
			ByteStringBuffer fileContents =
					ByteStringBuffer.readFile(logFile, 1024, 99*1024*1024);
					// 99 MB limit
	
			if (fileContents.length()<=0) {
				logInfo("Log file seems blank");
			}
	
			String fileName = logFile.getName();

			// Form body of POST request
			ByteStringBuffer requestBuffer = new ByteStringBuffer();
			// The header is plain key=value lines ending with a marker line, and the raw file
			// bytes follow straight after it.
			String postStr = "";
			postStr += "version=1\n";
			postStr += "filename="+fileName+"\n";
			
			postStr += "subonlyid="+_SubOnlyId+"\n";
			postStr += "subuuid="+_SubUuid+"\n";
			postStr += "---AROPALOGSTART---\n";
				
			requestBuffer.append(postStr, "UTF-8");
			requestBuffer.append(fileContents);
	
			// Call server to upload and get result
			ByteStringBuffer postResultBuf = null;
			ChannelImportance responseCode = new ChannelImportance();
			AppLog.trace("Log Uploader", "Going to call http post fn");
			try {
				postResultBuf = NetUtil.httpPost(
					"https://diagnostics.example/AWEDiagReceiverServlet",
					1024, 
					10*1000,
					10*1000,
					"application/cladata", // Content-type of POST
					requestBuffer, 
					null,
					null,
					responseCode // Result code from server
				);
			} 
			catch (Throwable httpX) {
				logError("Error uploading file (1)", httpX);
				// A failed call is treated as result code 0 with an empty body, which falls into
				// the error branch below.
				responseCode.value = 0;
				postResultBuf = new ByteStringBuffer(); // Empty
			}
	
			AppLog.trace("Log Uploader", "done with http post fn:"+responseCode.value);

			// Check result
			if (responseCode.value != 200) {
				logInfo("Error uploading log (2):" + responseCode.value);
			}
			else {
				String postResultString = postResultBuf.decode("UTF-8");
				Properties resultProps = NetUtil.parseProperties(postResultString);
				String uploadStatus = NetUtil.emptyIfNull(resultProps.getProperty("uploadstatus")).trim();
				if (uploadStatus.equalsIgnoreCase("success")) {
					success = true;
				}
				else {
					logInfo("Error uploading log (3):" + NetUtil.emptyIfNull(resultProps.getProperty("errmsg")).trim());
				}
			}
		} 
		catch (Throwable threwAnExceptionX) {
			logError("Error uploading file (4)", threwAnExceptionX);
		}
		return success;
	}

	private void deleteFile(File f)
	{
		f.delete();
	}

	private void logInfo(String msg) {
		AppLog.warn("Aropa LogBGUploader", msg);
	}
	
	private void logError(String msg, Throwable t) {
		AppLog.error("Aropa LogBGUploader", msg, t);
	}
}
