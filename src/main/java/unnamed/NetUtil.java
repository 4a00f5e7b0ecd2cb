/*
 * Sends one HTTP POST with a fixed-length body and returns the response body. The body comes from
 * the input stream on 2xx or the error stream otherwise, and the status code is written into the
 * caller's ChannelImportance. Streams and the connection are closed in finally on every path.
 * Helpers for parsing properties text and small value utilities sit alongside.
 */
package unnamed;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public final class NetUtil {


	
	/*****************************************
	 * 
	 * HTTP POST
	 *
	 *****************************************/
	
	public static ByteStringBuffer httpPost(
		String urlString,
		int readBufferSize,
		int connectionTimeoutMillis,
		int readTimeoutMillis,
		String contentType,
		ByteStringBuffer anToPost,
		HashMap<String,String>	httpProperties,
		HashMap<String,String>	httpHeaders,
		ChannelImportance	resultResponseCode
	) throws MalformedURLException, IOException, ProtocolException {

		AppLog.debug("HUComn", "Going to run LogComn http post on '" + urlString + "'");

		long				timestamp;

		ByteStringBuffer	responseBody = new ByteStringBuffer();
		HttpURLConnection	con = null;
		OutputStream		oStream = null;
		InputStream			iStream = null;
		try {
			timestamp = System.currentTimeMillis();
			URL url = new URL( urlString );
			con = (HttpURLConnection) url.openConnection();
			AppLog.debug("HUComn", "type of connection object is " + con.getClass().getName() );
			con.setRequestMethod( "POST");

			// Negative timeouts leave the connection defaults in place; zero means wait
			// indefinitely.
			if ( connectionTimeoutMillis >= 0 )
				con.setConnectTimeout( connectionTimeoutMillis );
			if ( readTimeoutMillis >= 0 )
				con.setReadTimeout( readTimeoutMillis );
			con.setUseCaches( false );
			con.setAllowUserInteraction( false );
			
			con.setRequestProperty("Content-Type", contentType );
			
			// Must be set before connect, and the body written later has to be exactly this many
			// bytes.
			con.setFixedLengthStreamingMode( anToPost.length() );
			con.setDoOutput( true );

			// setRequestProperty replaces a value while the headers below are added, so a key
			// present in both maps is sent with both values.
			if ( httpProperties != null ) {
				for ( Map.Entry<String, String> e : httpProperties.entrySet() ) {
					con.setRequestProperty( e.getKey(), e.getValue() );
				}
			}

			if ( httpHeaders != null ) {
				for ( Map.Entry<String, String> e : httpHeaders.entrySet() ) {
					con.addRequestProperty( e.getKey(), e.getValue() );
				}
			}

			con.connect();
			oStream = con.getOutputStream();			
			oStream.write( anToPost.getBytes(), 0, anToPost.length() );
			oStream.flush();
			oStream.close();
			// Set to null so finally does not close it a second time.
			oStream = null;

			final int responseCode = con.getResponseCode();
			// Stored before any check, so the caller sees it even when an exception follows.
			resultResponseCode.value = responseCode;
			AppLog.debug("HUComn", "HTTP Response code is " + responseCode + ", message is " +  con.getResponseMessage() ) ;

			// getResponseCode returns -1 when the reply is not valid HTTP.
			if ( responseCode == ( -1) ) {
				throw new IOException( "Server did not return a valid http response code" );
			}
			// These response codes are cool
			if ( responseCode >= 200 && responseCode <= 299 ) {
				iStream = new BufferedInputStream( con.getInputStream() );
			} 
			else
			if ( responseCode >= 300 && responseCode <= 399 ) {
				iStream = con.getErrorStream();
				if ( iStream != null ) { 
					iStream = new BufferedInputStream( iStream );
				} else {
					iStream = null;
				}
			} 
			else {
				// getInputStream throws for error statuses, so the error stream is read instead.
				// It is null when there is no body, which leaves responseBody empty.
				iStream = con.getErrorStream();
				if ( iStream != null ) {
					iStream = new BufferedInputStream( iStream );
				} else {
					iStream = null;
				}
			}

			if ( iStream != null ) {
				boolean bEnd = false;
				
				ByteStringBuffer bb = new ByteStringBuffer();
				
				// Each pass resizes bb to readBufferSize, reads into its array, trims its length
				// to the count read and appends it. Only end of stream (-1) stops the loop.
				while ( ! bEnd ) {
					bb.setAllocLength( readBufferSize );
					bb.setLength( 0 );
					final int nDatRead = iStream.read( bb.getBytes() );
					if ( nDatRead == (-1) ) {
						bEnd = true;
						break;
					}
					bb.setLength( nDatRead );
					responseBody.append( bb );
				}
			}			

			// timestamp now holds the elapsed milliseconds.
			timestamp = System.currentTimeMillis() - timestamp;
			AppLog.debug("HUComn", "HTTP Call took " + timestamp + " MS" );
			
			return responseBody;

		} catch ( Throwable e ) {
			throw e;
		} finally {

			// oStream is still set only if writing failed before it was closed.
			if ( oStream != null ) {
				try {
					oStream.close();
				} catch ( Throwable e ) {
					AppLog.error("HUComn", "Error closing outputstream of http posting connection", e );
				}
			}

			if ( iStream != null ) {
				try {
					iStream.close();
				} catch ( IOException e ) {
					AppLog.debug("HUComn", "Error closing BufferedInputStream",	e );
				}
			}

			if ( con != null )
				con.disconnect();
		}
	}


	/*****************************************
	 * 
	 * properties impl
	 *
	 *****************************************/

	public static Properties	parseProperties( String sProp ) throws IOException {
		// Properties.load reads key=value lines; a null string makes StringReader throw
		// NullPointerException.
		Properties p = null;
		StringReader sReader = null;
		try {
			sReader = new StringReader( sProp );
			p = new Properties();
			p.load( sReader );
		} finally {
			if ( sReader != null )
				sReader.close();
		}
		return p;
	}

	/*****************************************
	 * 
	 * Misc
	 *
	 *****************************************/

	public static int			min( int n1, int n2 )
	{
		return ( n1 < n2 ) ? n1 : n2;
	}

	public static String		emptyIfNull( String s )
	{
		return ( s == null ) ? "" : s;
	}

	
}
