/*
 * Builds a byte array in memory using the encodings ByteReader decodes: 8-byte big-endian longs,
 * base-128 varints with the low group first and 0x80 on every byte but the last, and zigzag-signed
 * varints. insertBytes places bytes before data that is already written.
 */
package unnamed;

import java.io.ByteArrayOutputStream;

public class ByteWriter extends ByteArrayOutputStream {


	/**
	 * Overridden without IOException, so callers need no catch.
	 */
	@Override
	public void			write( byte[] anWrite ) {
		this.write( anWrite, 0, anWrite.length);
	}	
	
	public void			writeBytes( byte[] anWrite ) {
		this.write( anWrite, 0, anWrite.length);
	}	
	
	public void			writeByte( byte bWrite ) {
		this.write( new byte[] { bWrite } );
	}
	
	public void			insertBytes( int nOffs, byte[] anWrite ) {
		// nRest is taken before the write grows count. Example: inserting XY at 1 into ABC appends
		// to give ABCXY, moves BC to offset 3 to give ABCBC, then writes XY at 1 to give AXYBC.
		int nRest = this.size() - nOffs;
		if ( nRest < 0 || nOffs < 0 ) 
			throw new IllegalArgumentException();
		
		this.write( anWrite );
		System.arraycopy( buf, nOffs, buf, nOffs + anWrite.length, nRest );
		System.arraycopy( anWrite, 0, buf, nOffs, anWrite.length );
	}
	

	public void			writeLong( long n ) {
	    byte[] an = {
	        (byte) (( n >> 56 ) & 0xFF),
	        (byte) (( n >> 48 ) & 0xFF),
	        (byte) (( n >> 40 ) & 0xFF),
	        (byte) (( n >> 32 ) & 0xFF),
	        (byte) (( n >> 24 ) & 0xFF),
	        (byte) (( n >> 16 ) & 0xFF),
	        (byte) (( n >> 8 ) & 0xFF),
	        (byte) ( n  & 0xFF)
	    };
	    this.write( an );
	}	


	public void		put( long n ) { writeLong( n ); }

	/**
	 * The overload chooses the encoding: put(5) writes a one-byte varint, while put(5L) writes
	 * eight bytes.
	 */
	public void		put( int n ) { writeVarInt( n ); }

	public void		put( byte[] an ) { write( an ); }

	public byte[]	getBytes() { return copyBytes(); }

	public void		writeVarInt( int nVal ) {
		byte[] anVarInt = new byte[ 5 ];
		int nCount = 0;

	    anVarInt[ nCount++ ] = (byte) ( nVal & 0x7f );

		// The mask turns the arithmetic shift into a logical one, so -1 stops after five groups
		// instead of never reaching 0.
		for ( int nVarInt = ( nVal >> 7 ) & 0x01ffffff; nVarInt != 0; nCount++, nVarInt >>= 7 )
			anVarInt[ nCount ] = (byte) ( nVarInt & 0x7f );
	
		writeVarIntBytes( anVarInt, nCount );

	}
	
	public void		writeVarLong( long nVal ) {
		byte[] anVarInt = new byte[ 10 ];
		int nCount = 0;

	    anVarInt[ nCount++ ] = (byte) ( (int) nVal & 0x7f );

		for ( long nVarInt = ( nVal >> 7 ) & 0x1ffffffffffffffL; nVarInt != 0; nCount++, nVarInt >>= 7 )
			anVarInt[ nCount ] = (byte) ( (int) nVarInt & 0x7f );

		writeVarIntBytes( anVarInt, nCount );

	}
	
	
	public void		writeSignedVarInt( int l ) {
		int nVarInt = l;
		// Zigzag encode: -2 becomes 3 and 2 becomes 4.
		nVarInt = ( ( nVarInt << 1 ) ^ ( nVarInt >> 31 ) );
		writeVarInt( nVarInt );
	}

	public void		writeSignedVarLong( long l ) {
		long nVarInt = l;
		nVarInt = ( ( nVarInt << 1 ) ^ ( nVarInt >> 63 ) );
		writeVarLong( nVarInt );
	}
		
	void			writeVarIntBytes( byte[] anVarInt, int nLen ) {
		// Sets the continuation bit on every group except the last, so 300, with groups 2C 02, is
		// written as AC 02.
		for ( int n = 0; n + 1 < nLen; n++ )
			anVarInt[ n ] |= 0x80; 

		this.write( anVarInt, 0, nLen );
	}
	
	@Override
	public int		size() {
		if ( count != super.size() )
			AppLog.error( "ByteArrayDataWriter", " OOOPS");
		
		return count;
	}
	
	public byte[]	copyBytes() {
	    byte[] an = new byte[ count ];
	    System.arraycopy( buf, 0, an, 0, an.length );
	    return an;
	}

}
