/*
 * Decodes values from a byte array through one advancing position: fixed 8-byte big-endian longs,
 * raw byte runs, and base-128 varints with the low 7-bit group first and the high bit marking
 * continuation, plus zigzag-signed variants. Fixed-size reads go through readFully and varints
 * through readVarIntBytes, and each of them advances pos only on success.
 */
package unnamed;

import java.io.ByteArrayInputStream;

public class ByteReader extends ByteArrayInputStream {

	public				ByteReader( byte[] buf ) {
		super( buf );
	}
	public 				ByteReader(byte[] anBuff, int nOffs, int nLen) {
		super( anBuff, nOffs, nLen );
	}

	/**
	 * The slice shares buf and starts at the current absolute offset, so its position() indexes
	 * the shared array. If too few bytes remain, it throws and consumes nothing.
	 */
	public ByteReader	slice( int nLen ) throws TruncatedDataException {
		if ( ( this.pos + nLen ) <= this.count ) {				
			ByteReader br = new ByteReader( this.buf, this.pos, nLen );
			this.pos += nLen;
			return br;
		}
		throw new TruncatedDataException();
	}				

	public void			readFully( byte[] anOut ) throws TruncatedDataException {
		if ( ( 0 + anOut.length + pos ) <= this.count ) {				 
			System.arraycopy( this.buf, pos, anOut, 0, anOut.length );
		    pos += anOut.length;				
		} else {
			throw new TruncatedDataException();
		}
	}	
	
	public byte[]		readBytes( int nLen ) throws TruncatedDataException {
		byte[] anRet = new byte[ nLen ];
		readFully( anRet );
		return anRet;
	}
	
	public byte			readByte() throws TruncatedDataException {
		byte[] ab = new byte[ 1 ];
		readFully( ab );
		return ab[ 0 ];
	}
	
	public long			readLong() throws TruncatedDataException {

	    byte[] an = new byte[ 8 ];
	    readFully( an );
	    return (((long) an[ 0 ] & 0xFF) << 56 |
	            ((long) an[ 1 ] & 0xFF) << 48 |
	            ((long) an[ 2 ] & 0xFF) << 40 |
	            ((long) an[ 3 ] & 0xFF) << 32 |
	            ((long) an[ 4 ] & 0xFF) << 24 |
	            ((long) an[ 5 ] & 0xFF) << 16 |
	            ((long) an[ 6 ] & 0xFF) << 8  |
	            ((long) an[ 7 ] & 0xFF) << 0 );
	}

	/**
	 * Ints are read as varints, not fixed width, which matches ByteWriter.put(int).
	 */
	public int			readInt() throws MalformedVarIntException { return readVarInt(); }

	public int			readVarInt() throws MalformedVarIntException {
		byte[] anVarInt = new byte[ 5 ];
		int nCount = readVarIntBytes( anVarInt );

		int nRet = 0;
		// Groups are stored low first, so the loop walks back from the last one. For example,
		// bytes AC 02 give groups 2C and 02, and the result is (2 << 7) | 0x2C = 300.
		while ( nCount-- != 0 )
			nRet = ( nRet << 7 ) | anVarInt[ nCount ];
		return nRet;
	}
	
	public long			readVarLong() throws MalformedVarIntException {
		byte[] anVarInt = new byte[ 10 ];
		int nCount = readVarIntBytes( anVarInt );
	
		long nRet = 0;
		while ( nCount-- != 0 )
			nRet = ( nRet << 7 ) | anVarInt[ nCount ];
		return nRet;
	
	}
	
	public int			readSignedVarInt() throws MalformedVarIntException {
		int nVarInt = readVarInt();
		// Zigzag decode: 4 gives 2 and 3 gives -2. The mask makes the right shift logical.
		nVarInt = ( - ( nVarInt & 1 ) ) ^ ( ( nVarInt >> 1 ) & 0x7fffffff );
		return nVarInt;
	}
	
	public long			readSignedVarLong() throws MalformedVarIntException {
		long nVarInt = readVarLong();
		nVarInt = ( - ( nVarInt & 1 ) ) ^ ( ( nVarInt >> 1 ) & 0x7fffffffffffffffL );
		return nVarInt;
	}
	
	/**
	 * Returns the number of groups used. It throws and leaves pos unchanged if no byte below 0x80
	 * comes within the array length (5 for ints, 10 for longs) or before the end of the data.
	 */
	int					readVarIntBytes( byte[] anVarInt ) throws MalformedVarIntException {

		int nOff = 0;
		int nOffMax = anVarInt.length;
		boolean bOk = false;
		while ( nOff < nOffMax && ( pos + nOff ) < this.count ) {
			byte b = buf[ pos + nOff ];
			anVarInt[ nOff++ ] = (byte) ( b & 0x7f );
			if ( b >= 0 ) {
				bOk = true;
				break;
			}
			// continue reading the next byte
		}
		if ( pos == this.count || ! bOk		) 
			throw new MalformedVarIntException();
		this.pos += nOff;
		return nOff;
	}

	public boolean		isEnd() {
		return pos >= this.count;
	}

	public int			position() {
		return pos;
	}




}
