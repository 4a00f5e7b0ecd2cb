/*
 * Fills output with outputLength bytes, one macLength block at a time. Block i starts as the MAC
 * of info followed by i as 4 big-endian bytes. The MAC is then applied iterations - 1 more times
 * to the previous result, and each result is xored in. The caller must pass a Mac already
 * initialized with its key, and output must hold outputLength bytes.
 */
package unnamed;

import java.security.GeneralSecurityException;

import javax.crypto.Mac;

public class HkdfUtil {

    public static void hkdfExpand( Mac mac, byte[] info, int iterations, byte[] output, int outputLength) throws GeneralSecurityException {

    	final int		macLength = mac.getMacLength();
        // The block counter is 4 bytes, which caps the output at 2^32 - 1 blocks.
        if ( outputLength > ( Math.pow( 2.0, 32.0 ) - 1 ) * macLength ) {
            throw new GeneralSecurityException(
            		"Requested key length too long" 
                    );
        }
        
        byte[]			output_T = new byte[ macLength ];
        byte[]			output_T_1 = new byte[ macLength ];

        byte[]			input = new byte[ info.length + 4 ];

        // Example: 50 bytes with a 20-byte MAC gives 3 rounds, and the last round copies 10 bytes.
        int				N = (int) Math.ceil( ((double)outputLength) / ((double)macLength) );
        final int		remainderLength = outputLength - ( N - 1 ) * macLength;
        
        System.arraycopy(info, 0, input, 0, info.length);
        
        for (int round=1; round <= N ; round++) {
            input[info.length + 0 ] = (byte) (( round >> 24) & 0xFF );
            input[info.length + 1 ] = (byte) (( round >> 16) & 0xFF );
            input[info.length + 2 ] = (byte) (( round >> 8) & 0xFF );
            input[info.length + 3 ] = (byte) (( round >> 0) & 0xFF );

            mac.update(input);
            mac.doFinal(output_T,0);
            System.arraycopy(output_T, 0, output_T_1, 0, macLength);

            for (int i=1; i<iterations; i++) {
                mac.update(output_T);
                mac.doFinal(output_T,0);
                for ( int j = 0; j < macLength; j++) {
                    output_T_1[j] ^= output_T[j];
                }
            }

            System.arraycopy(
                    output_T_1, 
                    0, 
                    output, 
                    (round-1)*macLength, 
                    (round==N) ? remainderLength : macLength
                );
        }
    }
    

    

}
