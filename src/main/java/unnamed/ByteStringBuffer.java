package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;

/**
 * Growable byte buffer with 1-based indexing.
 */
public class ByteStringBuffer
{
	/**
	 * Rule: 0 <= contentLength <= allocLength, and bytes is null only when allocLength is 0.
	 */
	private int allocLength; // Length allocated, in bytes
	private int contentLength; // Length of data written in it
	private int growSize;	//How large to grow string when appending
	private int growPadding;	//How much greater than needed to make when growing

	private byte[] bytes;
	
	public String label;

	public ByteStringBuffer() 
	{
		reset();
	}
		
	private void reset() 
	{
		growSize = 200;
		growPadding = 2000;
		
		contentLength=0;
		allocLength=0;
		
		bytes = null;
	}
	
	protected void finalize() 
		throws Throwable
	{
		contentLength=0;
		allocLength=0;
		if (bytes!=null) bytes = null;
		super.finalize();
	}
	
	public void clear() 
	{
		contentLength = 0;
	}

	// Reallocates the buffer to paLen bytes, keeping as much content as fits
	public void setAllocLength(int paLen) 
	{
		if (paLen==0) {
			if (bytes!=null) {
				bytes = null;
				contentLength = 0;
				allocLength = 0;
			}
		}
		else if (bytes==null) {
			bytes = new byte[paLen];
			allocLength = paLen;
			contentLength = 0;
			if (bytes==null) {
				logWarning("AropaBString:Couldnt alloc mem in AropaBString.SetAllocLength, gBuffer=nil");
			}
		}
		else if (paLen<contentLength) {
			logWarning("AropaBString WARNING:Going to be reallocated to a size smaller than content length");
			byte[] oldBytes = bytes;
			int oldAllocLength = allocLength;
			bytes = new byte[paLen];
			// Shrinking below the content cuts the content to the new size, losing the bytes at
			// the end.
			contentLength = paLen;
			allocLength = paLen;
			if (bytes==null) {
				logWarning("AropaBString:Couldnt realloc mem in SetAllocLength, paLen<gContentLength");				
			}
			// Only the new length is copied when shrinking, so the copy never runs past the
			// smaller new array.
			int iLenToCopy = NetUtil.min(oldAllocLength, allocLength);
			System.arraycopy(oldBytes, 0, bytes, 0, iLenToCopy); 
		}
		else {
			// Up or Down resize to receive paLen characters
			
			byte[] oldBytes = bytes;
			int oldAllocLength = allocLength;
			
			bytes = new byte[paLen];
						
			allocLength = paLen;
			if (bytes==null) {
				logWarning("AropaBString:Couldnt realloc mem in SetAllocLength, paLen>=gContentLength");				
			}

			// The copy uses the old allocation size, not the content length, so it copies the
			// whole old array when growing.
			int iLenToCopy = NetUtil.min(oldAllocLength, allocLength);

			System.arraycopy(oldBytes, 0, bytes, 0, iLenToCopy); 			
		}
		return;
		
	}

	public void trimToContent() 
	{
		setAllocLength( length() );
	}

	/**
	 * Indexes run from 1 to length(); an index out of range is logged and gives 0, without
	 * throwing.
	 */
	public byte byteAt(int index) 
	{
		// This method accepts 1-based indexes
		byte ret = (byte) 0;
		
		if (index<1) {
			logWarning("AropaBString:Index was less than 0 in AropaBString.CharAt");
		}
		else if (index>contentLength) {
			logWarning("AropaBString("+label+"):Index too large in AropaBString.CharAt");
		}
		else { 
			ret = bytes[index-1];
		}
		
		return(ret);
		
	}
	
	public void setByteAt(int index, byte data) 
	{
		// This method works as if the string is 1-based, however
		// we internally index from 0.
		
		if (index<1) {
			logWarning("AropaBString:Index was less than 0 in AropaBString.SetCharAt");
		}
		else if (index>contentLength) {
			logWarning("AropaBString:Index too large in AropaBString.CharAt");
		}
		else {
			bytes[index-1] = data;
		}
	}
	
	public void append(byte data) 
	{
		// Append at the end
		if ( (contentLength + 1) <= allocLength ) { // Accommodate next content character
			// we are well within length, just add character in
		}
		else {
			// will have to be re-allocated. This will be expensive, so extend with padding
			setAllocLength(contentLength + 1 + this.growSize); // Room for 1 character we are adding
		}
		// The length must grow before setByteAt, which rejects any index above contentLength.
		contentLength++; // Leading to new char at place contentLength, since we use 1-based indxs
		setByteAt(contentLength, data); // Accommodate the character
	}

	public int length() 
	{
		return contentLength;
	}
	
	/**
	 * Values are clamped to the range 0 to allocLength, with a warning, and never throw.
	 */
	public void setLength(int paVal) 
	{
		if (paVal<0) {
			logWarning("AropaBString.setContentLength was called with a negative value. Setting 0");
			paVal = 0;
		}
		else if (paVal>allocLength) {
			logWarning( 
            "AropaBString.setContentLength was called with a value greater than AllocLength. Setting to AllocLength");
			paVal = allocLength;
		}
		contentLength = paVal;
	}

	/**
	 * This returns the internal array itself, which can be longer than length() and is null when
	 * nothing is allocated.
	 */
	public byte[] getBytes() 
	{
		return bytes;
	}

	public char charAt(int index)
	{
		return (char) (byteAt(index) & 0xFF);
	}

	public void append(ByteStringBuffer srcBuffer) 
	{
		if ((contentLength + srcBuffer.length()) <= allocLength) {
			// we are well within length, just add character in
		}
		else {
			// will have to be re-allocated. This will be expensive, so extend with padding
			setAllocLength(contentLength + srcBuffer.length() + this.growPadding);
		}

		// The length is taken once, so appending a buffer to itself copies it once.
		for(int i=1, srcLength=srcBuffer.length(); i<=srcLength; i++) {
			append(srcBuffer.byteAt(i));
		}
	}
	
	public void append(String strAnsi, String enc) 
	{
		// The space is reserved using the char count, but the encoded bytes may be more;
		// append(byte) grows the buffer again if needed.
		if ((contentLength + strAnsi.length()) <= allocLength) {
			// we are well within length, just add character in
		}
		else {
			// will have to be re-allocated. This will be expensive, so extend with padding
			setAllocLength(contentLength + strAnsi.length() + this.growPadding);
		}

		byte[] ansiBytes;
		try { 
			ansiBytes = strAnsi.getBytes(enc);
			for(int i=0; i<ansiBytes.length; i++) {
				append(ansiBytes[i]);
			}
		} 
		catch(UnsupportedEncodingException exs) {
			logError("UnsupportedEncodingException", exs);
			// An unknown encoding is turned into an Error, so callers never need to handle a
			// checked exception.
			throw new Error(exs);
		}
	}
	
	
	public String toText() 
	{
		try {
			// A null encoding uses the platform default charset.
			return(decode(null));
		} 
		catch (UnsupportedEncodingException e) {
			return "?";
		}
	}
	public String decode(String encoding) 
		throws UnsupportedEncodingException
 	{
 		if (bytes==null) { return(""); }
 		
		int len = this.contentLength;
		if (len==0) {
			return("");
		}

		String res;
		if (encoding==null) {
			// Try to convert byte array into a string
			res = new String(bytes, 0, len);
		}
		else {
			res = new String(bytes, 0, len, encoding); 
		}
		return res;
 	}
	
	public String toString() 
	{
		// Return the entire buffer in the string-field as a string
		// For clarity, call "decode" and specify the encoding
 		return( toText() );
	}
	
	
	public boolean equals(Object obj) 
	{
		if (!(obj instanceof ByteStringBuffer)) {
			return(false);
		}
		else {
			return( contentEquals( (ByteStringBuffer) obj) );
		}
	}

	public boolean contentEquals(ByteStringBuffer obj) 
	{
		boolean result = false;
			
		if (obj.length() != length()) {
			return(false);
		}

		// The loop stops at the first difference, and result is then flipped, so true means every
		// byte matched.
		for(int i=1; ((i<=length()) && (result==false)); i++) {
			if (charAt(i) != obj.charAt(i)) {
				result=true;
			}
		}
		
		result=!result; // Since above checks if they differ
		
		return(result);
	}

	public int hashCode()
	{
		// Trim so that only the content is hashed.
		trimToContent();
		
		return( (bytes==null) ? 0 
			: Arrays.hashCode(bytes));
	}
	
	public static ByteStringBuffer readFile(File f, int blockSize, int maxSize)
		throws IOException, FileNotFoundException, DataLimitException
	{
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(f);
			return(readStream(fis, blockSize, maxSize));
		}
		finally {
			if (fis != null) {
				fis.close();
			}
		}
	}

	public static ByteStringBuffer readStream(InputStream strm, int blockSize, int maxSize)
		throws IOException, DataLimitException
	{
		int rstatus = 0;

		ByteStringBuffer resultBuf = new ByteStringBuffer();
		ByteStringBuffer nextChunk = new ByteStringBuffer();
		nextChunk.setAllocLength(blockSize);

		do {
			rstatus = -1; // In case of exception in strm.read below
			try {
				// Each read fills the chunk's whole array of blockSize bytes.
				rstatus = strm.read(nextChunk.getBytes());
			}
			catch(IOException ios) {
				// A failed read ends the read with the error, not with a short buffer.
				throw ios;
			}
			if (rstatus>0) {
				nextChunk.setLength(rstatus);
				resultBuf.append(nextChunk);
				nextChunk.clear();
				// The limit is checked after the chunk is added, so the read stops at up to
				// blockSize bytes over maxSize.
				if (resultBuf.length()>maxSize) {
					throw new DataLimitException("Data loaded was larger than "+maxSize+" bytes");
				}
			}
		} while(rstatus != -1); // -1 means end of stream

		return(resultBuf);
	}

	private void logWarning(String msg) {
		AppLog.warn("Aropa AropaBString", msg);
	}

	private void logError(String msg, Throwable t) {
		AppLog.error("Aropa AropaBString", msg, t);
	}


}
